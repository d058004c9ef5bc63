/*
 * Cancel button of the single-result dialog: dismisses it and resumes the scanning paused in
 * onScanningDone.
 */
package com.microblink.activity;

import android.content.DialogInterface;

class Pdf417ScanActivity$6
  implements DialogInterface.OnClickListener
{
  final Pdf417ScanActivity activity;

  Pdf417ScanActivity$6(Pdf417ScanActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    dialog.dismiss();
    this.activity.getRecognizerView().resumeScanning(true);
  }
}
