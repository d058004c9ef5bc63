package com.dravivia.android.capturesdk.graphics

import android.content.Context
import android.graphics.Point
import android.util.Size
import android.view.WindowManager

/**
 * Size in pixels of the display area the app can use (without the navigation bar).
 */
fun getAppUsableScreenSize(context: Context): Size {
    val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    val size = Point()
    @Suppress("DEPRECATION")
    windowManager.defaultDisplay.getSize(size)
    return Size(size.x, size.y)
}

fun getDisplayDensity(context: Context): Float = context.resources.displayMetrics.density
