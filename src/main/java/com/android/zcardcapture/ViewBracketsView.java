/*
 * Draws a dimmed screen around a centred rectangle of fixed width-to-height ratio, with light-gray
 * L-shaped brackets on its four corners. The rectangle is computed on the first draw from the
 * canvas size and then cached. Later size changes therefore do not move it. The background is a
 * darker tint when a bitmap is held.
 */
package com.android.zcardcapture;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public final class ViewBracketsView extends View {
    private static final String className = "com.android.zcardcapture.ViewBracketsView";
    private static final int OFFSET = 40;
    private static final int EXTENSION = 10;
    private static final int THICK = 20;
    private static final int RIM_SIZE = 55;
    /**
     * The ratio is width divided by height and is replaced by the constructor argument. It must be
     * non-zero, because computeBracketRect divides by it.
     */
    private float aspectRatio = 0.677f;

    private final int defaultBackgroundColor = 0x99000000;
    private final int bitmapBackgroundColor = 0xb0000000;
    private final int bracketColor = Color.LTGRAY;

    private final Paint paint;
    private Rect bracketRect;
    private Bitmap bitmap;

    /**
     * This constructor takes the aspect ratio as a third argument, so the view is built in code
     * with that ratio rather than relying on the two-argument form alone.
     */
    public ViewBracketsView(Context context, AttributeSet attrs , float aspectRatio) {
        super(context, attrs);
        paint = new Paint();
        this.aspectRatio = aspectRatio;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = canvas.getWidth();
        int height = canvas.getHeight();
        // The cached rectangle is never recomputed, so the first canvas size decides the bracket
        // position for the life of the view.
        if (bracketRect == null) {
            bracketRect = computeBracketRect(width, height);
        }

        paint.setColor(bitmap != null ? bitmapBackgroundColor : defaultBackgroundColor);
        // These four rectangles tile everything outside bracketRect. The top and bottom bands span
        // the full width, and the left and right strips fill only the height between them, so no
        // area is dimmed twice.
        canvas.drawRect(0, 0, width, bracketRect.top, paint);
        canvas.drawRect(0, bracketRect.bottom, width, height, paint);
        canvas.drawRect(bracketRect.right, bracketRect.top, width, bracketRect.bottom, paint);
        canvas.drawRect(0, bracketRect.top, bracketRect.left, bracketRect.bottom, paint);

        paint.setColor(bracketColor);
        paint.setStrokeWidth(THICK);
        // Each corner is two THICK lines that run RIM_SIZE along each edge. One of the two is
        // stretched by EXTENSION, half of THICK, past the corner. That fills the square the
        // centred strokes would otherwise leave open, for example from left-10 to left along the
        // top edge.
        canvas.drawLine(bracketRect.left - EXTENSION, bracketRect.top, bracketRect.left + RIM_SIZE, bracketRect.top, paint);
        canvas.drawLine(bracketRect.left, bracketRect.top, bracketRect.left, bracketRect.top + RIM_SIZE, paint);

        canvas.drawLine(bracketRect.right - RIM_SIZE, bracketRect.top, bracketRect.right + EXTENSION, bracketRect.top, paint);
        canvas.drawLine(bracketRect.right, bracketRect.top, bracketRect.right, bracketRect.top + RIM_SIZE, paint);

        canvas.drawLine(bracketRect.right, bracketRect.bottom - RIM_SIZE, bracketRect.right, bracketRect.bottom + EXTENSION, paint);
        canvas.drawLine(bracketRect.right - RIM_SIZE, bracketRect.bottom, bracketRect.right, bracketRect.bottom, paint);

        canvas.drawLine(bracketRect.left - EXTENSION, bracketRect.bottom, bracketRect.left + RIM_SIZE, bracketRect.bottom, paint);
        canvas.drawLine(bracketRect.left, bracketRect.bottom, bracketRect.left, bracketRect.bottom - RIM_SIZE, paint);
    }

    /**
     * Fits the largest rectangle of the set ratio inside the canvas minus an OFFSET margin on each
     * side, then centres it. For 1080x1920 at 0.677: padding 1000x1840, height for full width 1477
     * fits, so the rectangle is left 40, top 221, right 1040, bottom 1698.
     */
    private Rect computeBracketRect(int width, int height) {
        int heightPadding = height - OFFSET * 2;
        int widthPadding = width - OFFSET  * 2;

        int availableWidth = widthPadding;
        int availableHeight = heightPadding;

        int availableHeightForWidth = (int) (availableWidth / aspectRatio);

        // If the full width would need more height than is available, height becomes the limit and
        // the width is shrunk to match. Otherwise the width is kept and the height is trimmed to
        // the ratio.
        if (availableHeightForWidth > availableHeight) {
            availableWidth = (int) (availableHeight * aspectRatio);
        } else {
            availableHeight = availableHeightForWidth;
        }

        int left       = (widthPadding  - availableWidth ) / 2 + OFFSET;
        int right      = (widthPadding  + availableWidth ) / 2 + OFFSET;
        int top        = (heightPadding - availableHeight) / 2 + OFFSET;
        int bottom     = (heightPadding + availableHeight) / 2 + OFFSET;

        return new Rect(left, top, right, bottom);
    }
}
