/*
 * A text view that, when XML sets eid_text_drawable_tint, tints its start, top, end and bottom
 * compound drawables with that color during construction; drawables set later are not tinted.
 */
package com.dravivia.android.capturesdk.ui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet

import androidx.appcompat.widget.AppCompatTextView
import androidx.core.graphics.drawable.DrawableCompat

import com.dravivia.android.capturesdk.R

class EidCaptureSdkTextViewCompatWithTint @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.textViewStyle
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        if (attrs != null) {

            val typedArray = context.theme.obtainStyledAttributes(
                attrs, R.styleable.EidCaptureSdkTextViewCompatWithTint, defStyleAttr, 0
            )

            try {
                if (typedArray.hasValue(R.styleable.EidCaptureSdkTextViewCompatWithTint_eid_text_drawable_tint)) {
                    // Each non-null drawable is mutated before tinting so the tint is not shared
                    // with other users of the same drawable resource; map is used only for this
                    // side effect.
                    val iconTint: Int = typedArray.getColor(R.styleable.EidCaptureSdkTextViewCompatWithTint_eid_text_drawable_tint,
                        Color.TRANSPARENT
                    )
                    // Apply custom tint in the drawableCompound around the text
                    compoundDrawablesRelative.map { it?.apply { DrawableCompat.setTint(DrawableCompat.wrap(it).mutate(), iconTint) } }
                }
            } finally {
                typedArray.recycle()
            }
        }
    }
}
