/*
 * Toggles the debug panel container on each click, using the fragment's view, which must exist or
 * the !! throws.
 */
package com.dravivia.android.capturesdk

import android.view.View
import android.widget.FrameLayout

internal class CaptureFragmentSetupDebuggingClosure(private val fragment: CaptureFragment) : View.OnClickListener {
    override fun onClick(v: View) {
        val captureFragmentDebugFragment =
            fragment.view!!.findViewById<View>(R.id.capture_fragment_debug_fragment) as FrameLayout
        // Only VISIBLE maps to GONE; GONE and INVISIBLE both become VISIBLE.
        val visibility =
            if (captureFragmentDebugFragment.visibility == View.VISIBLE) View.GONE else View.VISIBLE
        (fragment.view!!.findViewById<View>(R.id.capture_fragment_debug_fragment) as FrameLayout).visibility = visibility
    }
}
