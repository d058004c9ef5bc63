/*
 * Returns a new rectangle grown by the given amount on each side, keeping the same centre.
 */
@file:JvmName("RectF_UtilsKt")

package com.dravivia.android.capturesdk.extensions

import android.graphics.RectF

fun RectF.resizedCenteredBy(by: Float) = RectF(
    left - by,
    top - by,
    right + by,
    bottom + by
)
