/*
 * A TextureView that, once given an aspect ratio, sizes itself to that ratio from the size its
 * parent offers. setAspectRatio stores the ratio and requests a layout, which makes onMeasure run
 * again with the new values.
 */
package com.norrilin.mobilesdk.detect;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;

public class AutoFitTextureView extends TextureView {

    private int ratioWidth = 0;
    private int ratioHeight = 0;

    public AutoFitTextureView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoFitTextureView(final Context context) {
        this(context, null);
    }

    public AutoFitTextureView(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public void setAspectRatio(final int width, final int height) {
        if (width < 0 || height < 0) {
            // Zero is accepted and makes onMeasure fall back to the offered size.
            throw new IllegalArgumentException("Size cannot be negative.");
        }
        ratioWidth = width;
        ratioHeight = height;
        requestLayout();
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        final int width = View.MeasureSpec.getSize(widthMeasureSpec);
        final int height = View.MeasureSpec.getSize(heightMeasureSpec);
        if (0 == ratioWidth || 0 == ratioHeight) {
            setMeasuredDimension(width, height);
        } else {
            // The side that overshoots the ratio is kept and the other is scaled, so one dimension
            // may exceed what was offered. For 4:3 at 1080x1920: 1080 > 1920*4/3 = 2560 is false,
            // giving 2560x1920; at 1920x1080, 1920 > 1440 gives 1920x1440.
            if (width > height * ratioWidth / ratioHeight) {
                setMeasuredDimension(width, width * ratioHeight / ratioWidth);
            } else {
                setMeasuredDimension(height * ratioWidth / ratioHeight, height);
            }
        }
    }
}
