/*
 * Rotates the whole bitmap by the given degrees through a filtered matrix; 90 degrees turns
 * 400x300 into 300x400.
 */
package com.dravivia.android.capturesdk.extensions

import android.graphics.Bitmap
import android.graphics.Matrix

fun Bitmap.rotate(degrees: Float): Bitmap {
    val matrix = Matrix().apply { postRotate(degrees) }
    return Bitmap.createBitmap(this, 0, 0, width, height, matrix, true)
}
