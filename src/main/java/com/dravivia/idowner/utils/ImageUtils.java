/*
 * Loads a drawable and colour from resources and tints the drawable with that colour, or tints a
 * drawable already in hand.
 */
package com.dravivia.idowner.utils;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;

import androidx.annotation.ColorInt;
import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.core.content.ContextCompat;

public class ImageUtils {

    public static Drawable getTintedDrawable(Context context, @DrawableRes int drawableId, @ColorRes int colorId) {
        Drawable drawable = ContextCompat.getDrawable(context, drawableId);
        int color = ContextCompat.getColor(context, colorId);
        return getTintedDrawable(drawable, color);
    }

    public static Drawable getTintedDrawable(Drawable drawable, @ColorInt int color) {
        // mutate() stops the tint from reaching other drawables that share this one's state.
        // SRC_IN keeps the drawable's shape and alpha but replaces its colour. The same instance
        // is returned.
        drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

}
