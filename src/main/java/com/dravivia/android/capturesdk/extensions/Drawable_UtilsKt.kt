/*
 * Tints the drawable with a solid colour using SRC_IN after mutating it, so drawables sharing its
 * state stay untouched, and returns the receiver.
 */
package com.dravivia.android.capturesdk.extensions

import android.graphics.PorterDuff
import android.graphics.drawable.Drawable

fun Drawable.getTintedDrawable(colorResource: Int): Drawable {
    return apply { mutate().setColorFilter(colorResource, PorterDuff.Mode.SRC_IN) }
}
