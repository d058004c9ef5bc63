/*
 * Draws the capture overlay: a visor view plus a hint box holding an icon and a status text, whose
 * content follows the detection state. configure() must store the UI configuration, card size and
 * padding before the first layout, because onLayout() uses them once to set up the visor, size the
 * hint box and look up the icon and text views. setState() then swaps icon and text per state. A
 * FEATURED state starts a 500 ms timer, and while it runs every further state change is kept off
 * the screen, so the featured look stays visible for at least that long.
 */
package com.dravivia.android.capturesdk;

import android.content.Context;
import android.graphics.RectF;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.util.SizeF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.dravivia.android.capturesdk.graphics.DisplayUtilsKt;

/**
 * Overlay during camera capture which includes a visor (for idCard alignment guidance) and a banner-like text box (for feedback/status text).
 * The location of the visor and the banner adjusts automatically (i.e. we have a landscape or portrait orientation).
 * The state of the visor changes based on detected state etc.
 */
class CameraOverlayView extends RelativeLayout {

    private ImageView imageView;
    private TextView textView;
    /**
     * Stays null until the first onLayout(); that null check is what makes the setup block run
     * only once.
     */
    private VisorView visor;
    private CaptureSdkUiConfiguration visorUiConfig;
    private SizeF visorIdCardSize;
    private float visorMinimumPadding;
    /**
     * True while detectedFrameDisplayTimer runs; setState() skips every view update while it is
     * set.
     */
    private boolean isTimerRunning = false;

    public CameraOverlayView(Context context) {
        super(context);
    }

    public CameraOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CameraOverlayView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CameraOverlayView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (visor == null) {
            // At this point the visorOverlay should be laid out the final size.
            // (Note: This configuration can/will only execute once per capture session.)
            visor = findViewById(R.id.camera_overlay_visor);
            // Uses the values stored by configure(), so configure() has to be called before the
            // view is first laid out.
            visor.configure(visorUiConfig, visorIdCardSize, visorMinimumPadding);

            RectF largestVisorRect = VisorView.largestVisorRect(visorIdCardSize, DisplayUtilsKt.getAppUsableScreenSize(getContext()), visorMinimumPadding);

            // The hint box width is the space left of the visor's largest possible rectangle,
            // minus one visor line width, so the text ends before the visor frame; e.g. a left
            // edge at 300 and a line width of 8 gives a width of 292.
            RelativeLayout hintBox = findViewById(R.id.camera_overlay_hintbox);
            ((LayoutParams) hintBox.getLayoutParams()).width = (int) (largestVisorRect.left - VisorView.getVisorLineWidth());
            hintBox.setVisibility(View.VISIBLE);
            imageView = findViewById(R.id.camera_overlay_icon);
            textView = findViewById(R.id.camera_overlay_text);
            // Shows the initial NORMAL icon and text; it must come after the lookups above, since
            // setState() writes to visor, imageView and textView.
            setState(VisorView.DetectionState.NORMAL);
        }
    }

    /**
     * Configuration values from the Java consumer API are supplied here. This configuration can/will be set only once.
     */
    void configure(CaptureSdkUiConfiguration visorUiConfig, SizeF visorIdCardSize, float visorMinimumPadding) {
        this.visorUiConfig = visorUiConfig;
        this.visorIdCardSize = visorIdCardSize;
        this.visorMinimumPadding = visorMinimumPadding;
    }

    /**
     * Relies on onLayout() having already assigned visor, imageView and textView.
     */
    void setState(@NonNull VisorView.DetectionState detectionState) {
        if (!isTimerRunning) {
            visor.setState(detectionState);

            int imageId;
            String messageTxt;

            switch (detectionState) {
                case NORMAL:
                    imageId = R.drawable.visor_icon_normal;
                    messageTxt = visorUiConfig.cardmarkerTitle;
                    break;

                case FEATURED:
                    imageId = R.drawable.visor_icon_featured;
                    messageTxt = visorUiConfig.cardmarkerFeaturedTitle;
                    break;

                // Any state other than NORMAL and FEATURED shows the error icon and the error
                // title.
                default:
                    imageId = R.drawable.visor_icon_error;
                    messageTxt = visorUiConfig.cardmarkerErrorTitle;
            }

            imageView.setImageResource(imageId);
            textView.setText(messageTxt);
            requestLayout();
        }

        // Checked outside the timer guard, so a repeated FEATURED restarts the 500 ms window even
        // while the views are held, extending the featured display.
        if (detectionState == VisorView.DetectionState.FEATURED) {
            resetAndStartTimer();
        }
    }

    RectF getVisorRect() {
        return visor.getVisorRect();
    }

    private static final long DETECTED_FRAME_INDICATION_TIME_MILLIS = 500;

    /**
     * Duration and tick interval are both 500 ms and onTick does nothing, so only onFinish
     * matters: it clears the flag so that the next setState() call redraws. Nothing is redrawn at
     * the moment the timer ends.
     */
    private final CountDownTimer detectedFrameDisplayTimer =
            new CountDownTimer(DETECTED_FRAME_INDICATION_TIME_MILLIS, DETECTED_FRAME_INDICATION_TIME_MILLIS) {
                @Override
                public void onTick(long millisUntilFinished) {
                }

                @Override
                public void onFinish() {
                    isTimerRunning = false;
                }
            };

    /**
     * Cancels any running featured window, so later state changes show at once.
     */
    void cleanUpAfterImageCapture() {
        stopTimer();
    }

    private void resetAndStartTimer() {
        stopTimer();
        startTimer();
    }

    private void stopTimer() {
        detectedFrameDisplayTimer.cancel();
        isTimerRunning = false;
    }

    private void startTimer() {
        isTimerRunning = true;
        detectedFrameDisplayTimer.start();
    }
}
