/*
 * Draws a face-capture overlay. The whole view is darkened except for a clear oval in the centre,
 * with an optional red rectangle and instruction text on top. The instruction strings, paints and
 * margins are read once from the SDK controller singleton when the view is constructed. setFrame
 * stores the rectangle that onDraw reads, and refresh schedules a redraw. The oval is recomputed
 * from the canvas size on every pass, so it follows size and orientation changes without extra
 * calls.
 */
package com.android.zcardcapture;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;

public final class FaceCaptureView extends View {

    private static final String className = FaceCaptureView.class.toString();

    private Paint ovalPaint;
    private Paint overlayPaint;

    private Paint redStrokePaint;
    private Paint blackStrokePaint;

    private Path path = new Path();

    private Rect frameRect;
    private Rect drawnFrame;

    // Instruction Capture field
    private String instructionText;
    private Paint instructionPaint;
    private float instructionMarginTop;
    private float instructionMarginLeft;

    // Instruction SubCapture field
    private String subInstructionText;
    private Paint subInstructionPaint;
    private float subInstructionMarginTop;
    private float subInstructionMarginLeft;

    public FaceCaptureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Values are copied from the controller only here, so later changes to the controller's
     * instruction settings reach only views created after them.
     */
    private void initialize() {

        ovalPaint = new Paint();
        ovalPaint.setColor(Color.TRANSPARENT);
        ovalPaint.setStrokeWidth(1000.0f);

        overlayPaint = new Paint();
        overlayPaint.setColor(Color.TRANSPARENT);
        overlayPaint.setStrokeWidth(1000.0f);

        redStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redStrokePaint.setColor(Color.RED);
        redStrokePaint.setStyle(Paint.Style.STROKE);
        redStrokePaint.setStrokeWidth(30);

        blackStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        blackStrokePaint.setColor(Color.TRANSPARENT);
        blackStrokePaint.setStyle(Paint.Style.STROKE);
        blackStrokePaint.setStrokeWidth(30);

        NorrilinAndroidMobileSDKController controller = NorrilinAndroidMobileSDKController.getInstance();

        // Set Instruction texts and paint from the SDK controller
        instructionMarginLeft = controller.getInstructionMarginLeft();
        instructionMarginTop = controller.getInstructionMarginTop();
        instructionPaint = controller.getInstructionPaint();
        instructionText = controller.getInstructionText();


        // Set subInstruction texts and paint from the SDK controller
        subInstructionMarginLeft = controller.getSubInstructionMarginLeft();
        subInstructionMarginTop = controller.getSubInstructionMarginTop();
        subInstructionPaint = controller.getSubInstructionPaint();
        subInstructionText = controller.getSubInstructionText();
    }

    /**
     * The rectangle is kept by reference and shown only after the next draw, so callers follow
     * this with refresh. A null or empty rectangle hides both the red frame and the
     * sub-instruction.
     */
    public void setFrame(Rect frameRect) {
        this.frameRect = frameRect;
    }

    @Override
    public void onDraw(Canvas canvas) {

        // Any exception thrown while drawing is caught and discarded below, so a failing pass just
        // leaves whatever was drawn up to that point.
        try {
            if (frameRect != null && !frameRect.isEmpty()) {
                drawnFrame = frameRect;
                canvas.drawRect(frameRect, redStrokePaint);
            }

            int width = canvas.getWidth();
            int height = canvas.getHeight();

            // The oval width is 90% of the shorter side and its height is 1.5 times that, or 1.2
            // times on large screens. For a 1080x1920 canvas: dimension 972, left 54, height 1458,
            // top 231, right 1026, bottom 1689.
            float dimension = (float) (Math.min(width, height) * 0.9);
            float ovalLeft = (width - dimension) / 2;
            float ovalHeight = (float) (dimension * 1.5);
            if (isLargeScreen(getContext())) {
                ovalHeight = (float) (dimension * 1.2);
            }
            float ovalTop = (height - ovalHeight) / 2;
            float ovalRight = ovalLeft + dimension;
            float ovalBottom = ovalTop + ovalHeight;
            RectF rect = new RectF(ovalLeft, ovalTop, ovalRight, ovalBottom);
            path.reset();
            path.addOval(rect, Path.Direction.CW);
            // INVERSE_EVEN_ODD makes the path cover everything outside the oval. Clipping to it
            // before drawColor darkens only the surroundings and leaves the oval clear. The clip
            // stays in force for the text drawn after it, so any text placed inside the oval is
            // not visible.
            path.setFillType(Path.FillType.INVERSE_EVEN_ODD);
            canvas.drawOval(rect, ovalPaint);
            canvas.clipPath(path);
            canvas.drawColor(Color.parseColor("#A6000000"));

            if (instructionText != null && instructionPaint != null) {
                String[] textLines = instructionText.split("\\n");
                float currentTopMargin = instructionMarginTop;
                for (int i = 0; i < textLines.length; i++) {
                    if (textLines[i] != null && !textLines[i].trim().equals("")) {
                        canvas.drawText(textLines[i], instructionMarginLeft, currentTopMargin, instructionPaint);
                        Rect bounds = new Rect();
                        instructionPaint.getTextBounds(textLines[i], 0, textLines[i].length(), bounds);
                        currentTopMargin += bounds.height() + 5.0f;
                    }
                }
            }

            // The sub-instruction needs a non-empty frame as well as its text and paint, and is
            // drawn as a single line with no newline splitting.
            if (frameRect != null && !frameRect.isEmpty() && subInstructionText != null && subInstructionPaint != null) {
                canvas.drawText(subInstructionText, subInstructionMarginLeft, subInstructionMarginTop, subInstructionPaint);
            }
        } catch (Exception e) {
        }
    }

    /**
     * invalidate only queues a later onDraw. Any exception it throws is swallowed, so a failed
     * refresh leaves the overlay unchanged without notice.
     */
    public void refresh() {
        try {
            invalidate();
        } catch (Exception e) {
        }
    }

    /**
     * The size bits of screenLayout are compared against LARGE, so both large and xlarge screens
     * match; onDraw then uses the shorter 1.2 ratio for the oval.
     */
    public static boolean isLargeScreen(Context paramContext) {
        return (paramContext.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
