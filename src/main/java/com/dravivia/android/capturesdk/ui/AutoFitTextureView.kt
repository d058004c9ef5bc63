package com.dravivia.android.capturesdk.ui

import android.content.Context
import android.util.AttributeSet

/**
 * Camera preview that keeps the aspect ratio given to [setAspectRatio]; the behaviour is the card-reading SDK's view of the same name.
 */
class AutoFitTextureView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : com.norrilin.mobilesdk.detect.AutoFitTextureView(context, attrs, defStyle)
