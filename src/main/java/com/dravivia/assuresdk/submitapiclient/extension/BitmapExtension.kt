/*
 * Encodes the bitmap as JPEG at quality 85 (on a 0–100 scale), then Base64 with no line breaks.
 * Any exception becomes JpegEncodingFailed.
 */
package com.dravivia.assuresdk.submitapiclient.extension

import android.graphics.Bitmap
import android.util.Base64

import com.dravivia.assuresdk.submitapiclient.SubmitApi

import java.io.ByteArrayOutputStream

private const val IMAGE_COMPRESSION_QUALITY = 85

@Throws(SubmitApi.ApiError::class)
internal fun Bitmap.getImageData(): String {
    return try {
        ByteArrayOutputStream()
            .apply {
                compress(Bitmap.CompressFormat.JPEG, IMAGE_COMPRESSION_QUALITY, this)
            }.let {
                Base64.encodeToString(it.toByteArray(), Base64.NO_WRAP)
            }
    } catch (e: Exception) {
        // The caught exception is not attached, so callers get only this fixed message.
        throw SubmitApi.ApiError.JpegEncodingFailed("error encoding image")
    }
}
