@file:JvmName("OpenCvSize_UtilsKt")

package com.dravivia.android.capturesdk.extensions

import org.opencv.core.Size
import kotlin.math.ceil
import kotlin.math.max

fun Size.scaleTo(maxDimension: Int): Size {
    // don't scale if invalid maxDimension specified
    if (maxDimension == 0) {
        return this
    }

    // don't scale the empty image
    if (width == 0.0 && height == 0.0) {
        return this
    }

    val ratio = max(width, height) / maxDimension
    val newWidth = ceil(width / ratio)
    val newHeight = ceil(height / ratio)
    return Size(newWidth, newHeight)
}
