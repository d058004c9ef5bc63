/*
 * Dialog button handler that dismisses the dialog if one is given, then returns result 0
 * (canceled) without data and closes the activity.
 */
package com.microblink.activity;

import android.content.DialogInterface;

class BaseScanActivity$7
  implements DialogInterface.OnClickListener
{
  final BaseScanActivity activity;

  BaseScanActivity$7(BaseScanActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    // The null check lets this run even without a dialog reference.
    if (dialog != null) {
      dialog.dismiss();
    }
    this.activity.setResult(0, null);
    this.activity.finish();
  }
}
