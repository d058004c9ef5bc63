/*
 * Cancel button of the multi-result dialog: closes the dialog and restarts the scanning that
 * onScanningDone paused.
 */
package com.microblink.activity;

import android.content.DialogInterface;

class Pdf417ScanActivity$3
  implements DialogInterface.OnClickListener
{
  final Pdf417ScanActivity activity;

  Pdf417ScanActivity$3(Pdf417ScanActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.getRecognizerView().resumeScanning(true);
  }
}
