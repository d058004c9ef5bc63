/*
 * Supplies a fragment's arguments Bundle as a Function0, throwing IllegalStateException when the
 * fragment has no arguments set.
 */
package com.dravivia.android.capturesdk

import android.os.Bundle

import androidx.fragment.app.Fragment

import kotlin.jvm.functions.Function0

class CaptureSdkPreCaptureFragmentSpecialInlinedNavArgsClosure(
    private val navArgsFragment: Fragment
) : Function0<Bundle> {
    override fun invoke(): Bundle =
        navArgsFragment.arguments
            ?: throw IllegalStateException("Fragment $navArgsFragment has null arguments")
}
