// Stand-in for the Microblink barcode SDK: the quad overlay, moved (animated) to where a quad was detected or back to its resting place.
package com.microblink.view.viewfinder.quadview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import com.microblink.detectors.quad.QuadDetectorResult;
import com.microblink.view.recognition.RecognizerView;

public class QuadViewManager {
    final QuadView view;
    private final float[] defaultCorners;
    private long animationDuration = 200;
    private ValueAnimator animator;

    QuadViewManager(Context context, QuadViewPreset preset) {
        defaultCorners = new float[]{preset.left, preset.top, preset.right, preset.top,
                preset.right, preset.bottom, preset.left, preset.bottom};
        view = new QuadView(context, defaultCorners.clone());
    }

    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }

    public boolean isAnimationInProgress() {
        return animator != null && animator.isRunning();
    }

    public void animateQuadToDetectionPosition(QuadDetectorResult result) {
        animateTo(result.getCorners());
    }

    public void animateQuadToDefaultPosition() {
        animateTo(defaultCorners);
    }

    /** The corners are kept scaled to the view, so the quad only needs drawing again. */
    public void configurationChanged(RecognizerView recognizerView, Configuration configuration) {
        view.invalidate();
    }

    private void animateTo(float[] target) {
        if (animator != null) {
            animator.cancel();
        }
        final float[] from = view.corners.clone();
        final float[] to = target.clone();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(animationDuration);
        animator.addUpdateListener(animation -> {
            float f = (float) animation.getAnimatedValue();
            for (int i = 0; i < to.length; i++) {
                view.corners[i] = from[i] + (to[i] - from[i]) * f;
            }
            view.invalidate();
        });
        animator.start();
    }

    static class QuadView extends View {
        final float[] corners;
        private final Paint paint = new Paint();
        private final Path path = new Path();

        QuadView(Context context, float[] corners) {
            super(context);
            this.corners = corners;
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            path.reset();
            path.moveTo(corners[0] * getWidth(), corners[1] * getHeight());
            for (int i = 2; i < corners.length; i += 2) {
                path.lineTo(corners[i] * getWidth(), corners[i + 1] * getHeight());
            }
            path.close();
            canvas.drawPath(path, paint);
        }
    }
}
