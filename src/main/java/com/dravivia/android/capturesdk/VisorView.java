/*
 * Draws the camera overlay: the screen dimmed by a half-transparent black layer, a transparent
 * window (the visor) cut out of it, and a coloured border around that window. Drawing happens
 * first in a private full-screen bitmap, because the CLEAR paint can only punch a hole in that
 * bitmap. The finished bitmap is then copied onto the view. configure must run before anything is
 * drawn, since onDraw skips drawing while visorRatio is null. setState then swaps the border
 * colour and triggers a redraw.
 */
package com.dravivia.android.capturesdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Size;
import android.util.SizeF;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.dravivia.android.capturesdk.extensions.RectF_UtilsKt;
import com.dravivia.android.capturesdk.graphics.DisplayUtilsKt;
import com.dravivia.android.capturesdk.model.IdDocumentSize;

public class VisorView extends View {
    /**
     * Selects which of the three border paints setState assigns to linePaint.
     */
    enum DetectionState {
        NORMAL,
        FEATURED,
        ERROR
    }

    /**
     * Canvas over the private bitmap; the clear paint's CLEAR mode must act on this layer, since
     * on the view canvas it would erase the window content instead.
     */
    private Canvas myCanvas;

    /**
     * Taken from the app's usable screen size in commonInit, not from the view's measured size, so
     * the bitmap and visor layout ignore the view's actual bounds.
     */
    private Size fullViewSize = null;
    private float minimumPadding = 0;
    /**
     * Null until configure runs; onDraw draws nothing while it is null.
     */
    private SizeF visorRatio = null;
    /**
     * Computed on the first draw after configure and then cached; later configure calls do not
     * reset it, so a new ratio or padding is not applied to an already computed rectangle.
     */
    private RectF visorRect;

    private Bitmap bitmap;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backgroundPaint = new Paint();

    /**
     * Always points at one of the three paints below; configure and setState only swap the
     * reference.
     */
    private Paint linePaint = new Paint();
    private final Paint lineNormalPaint = new Paint();
    private final Paint lineErrorPaint = new Paint();
    private final Paint lineFeaturedPaint = new Paint();

    private final Paint clearPaint = new Paint();

    /**
     * Both sizes are in pixels; the width is the amount lineRect is resized by around the visor,
     * and the corner is the inner radius for ID-1 documents.
     */
    private static final float VISOR_LINE_WIDTH = 20f;
    private static final float VISOR_LINE_CORNER = 60f;


    public static float getVisorLineWidth() {
        return VISOR_LINE_WIDTH;
    }

    public static float getVisorLineCorner() {
        return VISOR_LINE_CORNER;
    }

    public RectF getVisorRect() {
        return visorRect;
    }


    /* Static functions */

    public static RectF largestVisorRect(SizeF visorSize, Size fullSize, float margin) {
        // Finds the biggest rectangle that fits inside fullSize minus margin on each side, with
        // width to height equal to visorSize's height to width. The rectangle is then centred on
        // the full size, not the reduced one. For example, visorSize 3x2, fullSize 1080x1920 and
        // margin 40 give an available area of 1000x1840 and the result (40, 210, 1040, 1710).
        SizeF availableSize = new SizeF(fullSize.getWidth() - (margin * 2), fullSize.getHeight() - (margin * 2));
        // The visor is laid out with the ratio's width and height swapped
        float width;
        float height;
        // Decides which side limits the visor. In the example, 1000/2 = 500 is not above 1840/3 ≈
        // 613, so the width is the tight side: width becomes 1000 and height 1000 * 3/2 = 1500.
        if (availableSize.getWidth() / visorSize.getHeight() <= availableSize.getHeight() / visorSize.getWidth()) {
            // Fill the whole available width
            width = availableSize.getWidth();
            height = width * (visorSize.getWidth() / visorSize.getHeight());
        } else {
            // Fill the whole available height
            height = availableSize.getHeight();
            width = height * (visorSize.getHeight() / visorSize.getWidth());
        }

        // Position the visor in the middle
        float left = (fullSize.getWidth() - width) / 2;
        float top = (fullSize.getHeight() - height) / 2;

        return new RectF(left, top, left + width, top + height);
    }


    /* Constructors */

    public VisorView(Context context) {
        super(context);
        // Allocates the full-screen ARGB bitmap at construction, so each instance holds about
        // width * height * 4 bytes.
        commonInit();
    }

    public VisorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        commonInit();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Each frame is redrawn from scratch: clear the bitmap, dim the whole screen, draw the
        // border, punch the transparent window, then copy the bitmap to the view.
        super.onDraw(canvas);

        if ((fullViewSize != null) && (visorRatio != null)) {
            // Calculates the size and position of the visor
            if (visorRect == null) {
                this.visorRect = largestVisorRect(visorRatio, fullViewSize, minimumPadding);
            }

            // Cleans the previous bitmap content
            myCanvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

            // Draw the outside dark rectangle
            myCanvas.drawRect(0, 0, fullViewSize.getWidth(), fullViewSize.getHeight(), backgroundPaint);

            // Draw the line rectangle (borders)
            RectF lineRect = RectF_UtilsKt.resizedCenteredBy(visorRect, VISOR_LINE_WIDTH);
            // This is a reference comparison, so the rounded branch is taken only when visorRatio
            // is the very object getId1Size returns; an equal but separate SizeF draws square
            // corners.
            if (visorRatio == IdDocumentSize.Companion.getId1Size()) {
                // ID-1 size draws rounded corners rectangles
                myCanvas.drawRoundRect(lineRect, 76f, 76f, linePaint);
                myCanvas.drawRoundRect(visorRect, VISOR_LINE_CORNER, VISOR_LINE_CORNER, clearPaint);
            } else {
                myCanvas.drawRect(lineRect, linePaint);
                // Draw the transparent rectangle (inside)
                myCanvas.drawRect(visorRect, clearPaint);
            }

            // The bitmap is drawn at the origin at its full screen size, whatever the view's own
            // size is.
            canvas.drawBitmap(bitmap, 0, 0, paint);
        }
    }


    /* Internal common initialization */

    private void commonInit() {
        this.fullViewSize = DisplayUtilsKt.getAppUsableScreenSize(getContext());
        this.bitmap = Bitmap.createBitmap(this.fullViewSize.getWidth(), this.fullViewSize.getHeight(), Bitmap.Config.ARGB_8888);
        this.myCanvas = new Canvas(bitmap);

        clearPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.transparent));
        // CLEAR mode sets the covered pixels to fully transparent no matter what colour is set,
        // which is what makes the visor see-through.
        clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));

        backgroundPaint.setColor(ContextCompat.getColor(getContext(), android.R.color.black));
        // Alpha 128 out of 255 dims the area outside the visor to about half.
        backgroundPaint.setAlpha(128);
    }


    /* Setup functions */

    void configure(CaptureSdkUiConfiguration uiConfiguration,
                   SizeF aspectRatio,
                   float minimumPadding) {
        // Color.parseColor throws IllegalArgumentException for an invalid hex string, so bad
        // configuration fails here, before any state is changed.
        lineNormalPaint.setColor(Color.parseColor(uiConfiguration.cardmarkerColorHex));
        lineFeaturedPaint.setColor(Color.parseColor(uiConfiguration.cardmarkerFeaturedColorHex));
        lineErrorPaint.setColor(Color.parseColor(uiConfiguration.cardmarkerErrorColorHex));

        // Resets the border to the normal colour each time configure is called.
        linePaint = lineNormalPaint;
        this.visorRatio = aspectRatio;
        this.minimumPadding = minimumPadding;
    }

    void setState(DetectionState state) {
        // A null state throws NullPointerException from the switch on the enum.
        switch (state) {
            case NORMAL: {
                linePaint = lineNormalPaint;
                break;
            }
            case FEATURED: {
                linePaint = lineFeaturedPaint;
                break;
            }
            case ERROR: {
                linePaint = lineErrorPaint;
                break;
            }
        }
        // Request a new layout pass and a redraw in the changed state's colour
        requestLayout();
        invalidate();
    }
}
