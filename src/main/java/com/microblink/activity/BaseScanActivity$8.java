/*
 * Dismisses the dialog when present, returns result code 0 (canceled) with no intent, and finishes
 * the activity.
 */
package com.microblink.activity;

import android.content.DialogInterface;

class BaseScanActivity$8
  implements DialogInterface.OnClickListener
{
  final BaseScanActivity activity;

  BaseScanActivity$8(BaseScanActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    // Guarded so a null dialog skips only the dismissal.
    if (dialog != null) {
      dialog.dismiss();
    }
    this.activity.setResult(0, null);
    this.activity.finish();
  }
}
