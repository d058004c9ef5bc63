/*
 * Dialog click listener that closes the dialog, whichever button was pressed.
 */
package com.dravivia.idowner.step

import android.content.DialogInterface

internal object Covid19QuestionnaireStepHandleMissingInputsErrorClosure : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, i: Int) {
        di.dismiss()
    }
}
