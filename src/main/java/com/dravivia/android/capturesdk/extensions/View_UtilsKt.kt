/*
 * Animates a view's layout size from one Size to another over 300 ms. Two integer animators, one
 * for width and one for height, run together under a linear interpolator. On each frame they write
 * the current value into layoutParams and then request layout. The view must have layout params
 * when the animation runs.
 */
package com.dravivia.android.capturesdk.extensions

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.util.Size
import android.view.View
import android.view.animation.LinearInterpolator

fun View.slideView(currentViewSize: Size, newViewSize: Size, animatorListener: Animator.AnimatorListener? = null) {
    val heightSeparator = ValueAnimator.ofInt(currentViewSize.height, newViewSize.height).setDuration(300)

    heightSeparator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val updatedHeight = animation.animatedValue as Int

            layoutParams.height = updatedHeight
            requestLayout()
        }
    })

    val widthSeparator = ValueAnimator.ofInt(currentViewSize.width, newViewSize.width).setDuration(300)

    widthSeparator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
        override fun onAnimationUpdate(animation: ValueAnimator) {
            val updatedHeight = animation.animatedValue as Int

            layoutParams.width = updatedHeight
            requestLayout()
        }
    })

    // The listener is attached only to the width animator; both animators have the same duration
    // and start together, so its end coincides with the set's end.
    animatorListener?.let {
        widthSeparator.addListener(it)
    }

    val animatorSet = AnimatorSet()
    animatorSet.interpolator = LinearInterpolator()
    animatorSet.playTogether(widthSeparator, heightSeparator)
    animatorSet.start()
}
