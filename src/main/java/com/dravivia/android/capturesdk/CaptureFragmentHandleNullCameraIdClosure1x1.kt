/*
 * Dialog button listener that dismisses the dialog and then finishes the given activity, ending
 * the screen.
 */
package com.dravivia.android.capturesdk

import android.content.DialogInterface
import androidx.fragment.app.FragmentActivity

internal class CaptureFragmentHandleNullCameraIdClosure1x1(private val activity: FragmentActivity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        activity.finish()
    }
}
