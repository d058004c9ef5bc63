/*
 * A TextView shown rotated a quarter turn, so white text runs from bottom to top. Measuring swaps
 * the width and height specs and then swaps the result. setFrame swaps the extents the parent
 * assigns, and draw rotates the canvas to match. All three overrides rely on each other, so
 * changing one breaks the layout of the other two.
 */
package com.norrilin.mobilesdk.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Region;
import android.os.Build;
import android.widget.TextView;

public class WatermarkTextView extends TextView {

    public WatermarkTextView(Context context) {
        super(context);
        setTextColor(Color.WHITE);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The text is measured as if horizontal using swapped specs, and the swapped size is
        // reported. Example: text that measures 300 wide and 50 tall reports 50 wide and 300 tall.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    @Override
    protected boolean setFrame(int leftFrame, int topFrame, int rightFrame,
                               int bottomFrame) {
        int leftFrameTemp;
        int topFrameTemp;
        int rightFrameTemp;
        int bottomFrameTemp;
        leftFrameTemp = leftFrame;
        topFrameTemp = topFrame;
        bottomFrameTemp = bottomFrame;
        rightFrameTemp = rightFrame;
        int width = rightFrameTemp - leftFrameTemp;
        int height = bottomFrameTemp - topFrameTemp;
        // The left and top are kept, but width and height are swapped. A view laid out as 50x300
        // therefore holds a 300x50 frame, matching the horizontal text the rotated canvas draws.
        return super.setFrame(leftFrameTemp, topFrameTemp, leftFrameTemp
                + height, topFrameTemp + width);
    }

    @Override
    public void draw(Canvas canvas) {
        // Translating by the width and then rotating by -90 maps a point (x, y) to (y, width - x).
        // Text that starts at x = 0 therefore begins at the bottom and runs upward.
        canvas.translate(0, getWidth());
        canvas.rotate(-90);
        // From Android P, apps that target it have clip operations other than intersect and
        // difference rejected. The plain intersecting clipRect is used there, and REPLACE only on
        // older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            canvas.clipRect(0, 0, getWidth(), getHeight());
        } else {
            canvas.clipRect(0, 0, getWidth(), getHeight(), Region.Op.REPLACE);
        }
        super.draw(canvas);
    }
}
