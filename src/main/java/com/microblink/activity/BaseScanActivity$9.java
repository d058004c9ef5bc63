/*
 * Closes the activity from a dialog button: dismisses the dialog if there is one and reports
 * result code 0 with no data.
 */
package com.microblink.activity;

import android.content.DialogInterface;

class BaseScanActivity$9
  implements DialogInterface.OnClickListener
{
  final BaseScanActivity activity;

  BaseScanActivity$9(BaseScanActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    // Without a dialog the result and finish still happen.
    if (dialog != null) {
      dialog.dismiss();
    }
    this.activity.setResult(0, null);
    this.activity.finish();
  }
}
