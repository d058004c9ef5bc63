// Stand-in for the Microblink barcode SDK: draws the points a detector found.
package com.microblink.view.viewfinder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import com.microblink.detectors.points.PointsDetectorResult;
import com.microblink.hardware.orientation.Orientation;

public class PointSetView extends View {
    private final Paint paint;
    private float[] points;

    /** paint may be null for white dots. */
    public PointSetView(Context context, Paint paint, Orientation hostOrientation) {
        super(context);
        if (paint == null) {
            paint = new Paint();
            paint.setColor(Color.WHITE);
        }
        this.paint = paint;
    }

    /** Points are in view coordinates, so the host's orientation changes nothing. */
    public void setHostActivityOrientation(Orientation orientation) {
    }

    /** Shows the result's points; null clears them. */
    public void setPointsDetectionResult(PointsDetectorResult result) {
        points = result == null ? null : result.getPoints();
        invalidate();
    }

    /** Points are drawn at once, without animation. */
    public boolean isAnimationInProgress() {
        return false;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (points == null) {
            return;
        }
        for (int i = 0; i + 1 < points.length; i += 2) {
            canvas.drawCircle(points[i] * getWidth(), points[i + 1] * getHeight(), 6, paint);
        }
    }
}
