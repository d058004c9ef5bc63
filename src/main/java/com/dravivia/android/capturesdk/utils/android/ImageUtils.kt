/*
 * Android image helpers: one loads a drawable resource and tints it with a color resource, and the
 * other decodes an image file and rotates portrait or near-square images.
 */
package com.dravivia.android.capturesdk.utils.android

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.core.content.ContextCompat
import com.dravivia.android.capturesdk.extensions.getTintedDrawable
import com.dravivia.android.capturesdk.extensions.rotate

@Throws(Exception::class)
internal fun Context.getTintedDrawable(
    @DrawableRes drawableResource: Int,
    @ColorRes colorResource: Int
): Drawable {
    val drawable = ContextCompat.getDrawable(this, drawableResource)
    // A missing drawable or a null tinted result falls through to the exception below.
    drawable?.getTintedDrawable(colorResource)?.let { return it }

    throw Exception("Drawable with Id $drawableResource not found.")
}

/**
 * An undecodable file returns null. Portrait images, and images whose width exceeds height by at
 * most 10 pixels, are rotated by -90; e.g. 1000x995 is rotated, 1000x980 is returned as decoded.
 */
internal fun decodeAndRotateImageFile(imageFilePath: String): Bitmap? {
    val decodedBitmap = BitmapFactory.decodeFile(imageFilePath) ?: return null
    return when {
        decodedBitmap.height > decodedBitmap.width -> {
            val rotate = decodedBitmap.rotate(-90f)
            rotate
        }
        decodedBitmap.width - decodedBitmap.height <= 10 -> {
            val rotate = decodedBitmap.rotate(-90f)
            rotate
        }
        else -> decodedBitmap
    }
}
