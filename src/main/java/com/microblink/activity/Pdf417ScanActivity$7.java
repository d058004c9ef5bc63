/*
 * Use button of the single-result dialog: hands the results back with code -1 through
 * setResultAndFinish.
 */
package com.microblink.activity;

import android.content.DialogInterface;

import com.microblink.recognizers.RecognitionResults;

class Pdf417ScanActivity$7
  implements DialogInterface.OnClickListener
{
  final Pdf417ScanActivity activity;
  final RecognitionResults val$rr;

  Pdf417ScanActivity$7(Pdf417ScanActivity activity, RecognitionResults results)
  {
    this.activity = activity;
    this.val$rr = results;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    // The activity finishes after waiting for the animation, or as canceled if no results are
    // present.
    this.activity.setResultAndFinish(this.val$rr, -1);
  }
}
