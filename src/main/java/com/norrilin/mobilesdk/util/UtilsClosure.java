/*
 * Dialog click listener that dismisses the dialog for every button, ignoring which one was
 * pressed.
 */
package com.norrilin.mobilesdk.util;

import android.content.DialogInterface;

final class UtilsClosure implements DialogInterface.OnClickListener {

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }
}
