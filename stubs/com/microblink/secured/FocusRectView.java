// Stand-in for the Microblink barcode SDK: draws the camera's focus areas over the preview.
package com.microblink.secured;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class FocusRectView extends View {
    private final Paint paint = new Paint();
    private Rect[] rectangles;

    public FocusRectView(Context context) {
        super(context);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
    }

    /** Focus areas in the camera's area space, -1000..1000 on both axes; null clears them. */
    public void setRectangles(Rect[] rectangles) {
        this.rectangles = rectangles;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (rectangles == null) {
            return;
        }
        float sx = getWidth() / 2000f;
        float sy = getHeight() / 2000f;
        for (Rect r : rectangles) {
            canvas.drawRect((r.left + 1000) * sx, (r.top + 1000) * sy, (r.right + 1000) * sx, (r.bottom + 1000) * sy, paint);
        }
    }
}
