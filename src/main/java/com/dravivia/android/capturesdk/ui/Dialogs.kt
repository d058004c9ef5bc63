/*
 * Provides two DialogFragment alerts used during capture. The error dialog shows a title and
 * message and finishes the hosting activity on OK. The camera prompt asks its parent fragment to
 * request the CAMERA permission, or finishes the parent's activity on cancel. The error dialog
 * reads its text from fragment arguments, which newInstance fills in.
 */
package com.dravivia.android.capturesdk.ui

import android.Manifest
import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle

import androidx.fragment.app.DialogFragment

internal class Dialogs {
    class ErrorDialog constructor() : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The !! operator throws if the fragment is not attached to an activity when the
            // dialog is built.
            val activity = activity!!
            var title: String? = null
            var message: String? = null
            // When arguments or either key are missing, that value stays null and the alert is
            // shown without it.
            arguments?.let {
                if (it.containsKey(ARG_TITLE)) {
                    title = it.getString(ARG_TITLE)
                }
                if (it.containsKey(ARG_MESSAGE)) {
                    message = it.getString(ARG_MESSAGE)
                }
            }

            return AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok) { _, _ -> activity.finish() }
                .create()
        }

        companion object {
            private const val ARG_TITLE = "title"
            private const val ARG_MESSAGE = "message"

            /**
             * Keeping title and message in the arguments Bundle lets them survive fragment
             * recreation, because onCreateDialog reads them back under the same keys.
             */
            fun newInstance(title: String, message: String): ErrorDialog {
                val dialog = ErrorDialog()
                val args = Bundle()
                args.putString(ARG_TITLE, title)
                args.putString(ARG_MESSAGE, message)
                dialog.arguments = args
                return dialog
            }
        }
    }

    /**
     * Shows OK/Cancel confirmation dialog about camera permission.
     */
    class CameraPermissionConfirmationDialog : DialogFragment() {
        override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
            // The !! operator requires this dialog to be shown from a parent fragment's child
            // fragment manager; otherwise building it throws.
            val parent = parentFragment!!
            return AlertDialog.Builder(activity)
                .setMessage("This app needs camera access permission")
                .setPositiveButton(
                    android.R.string.ok
                ) { _, _ -> parent.requestPermissions(arrayOf(Manifest.permission.CAMERA), 1) }
                .setNegativeButton(
                    android.R.string.cancel
                ) { _, _ ->
                    val activity = parent.activity
                    // If the parent fragment is already detached, cancel just dismisses the
                    // dialog.
                    if (activity != null) {
                        activity.finish()
                    }
                }
                .create()
        }

        companion object {
            private const val ARG_TITLE = "title"
            private const val ARG_MESSAGE = "message"

            fun newInstance(title: String, message: String): ErrorDialog {
                val dialog = ErrorDialog()
                val args = Bundle()
                args.putString(ARG_TITLE, title)
                args.putString(ARG_MESSAGE, message)
                dialog.arguments = args
                return dialog
            }
        }
    }
}
