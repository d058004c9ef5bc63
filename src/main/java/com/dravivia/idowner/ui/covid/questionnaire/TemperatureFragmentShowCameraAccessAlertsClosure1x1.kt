/*
 * Dialog button listener that only dismisses the dialog it was clicked in.
 */
package com.dravivia.idowner.ui.covid.questionnaire

import android.content.DialogInterface

internal object TemperatureFragmentShowCameraAccessAlertsClosure1x1 : DialogInterface.OnClickListener {
    override fun onClick(di: DialogInterface, which: Int) {
        di.dismiss()
    }
}
