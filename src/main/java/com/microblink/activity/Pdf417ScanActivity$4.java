/*
 * Use button of the multi-result dialog: returns every result with code -1.
 */
package com.microblink.activity;

import android.content.DialogInterface;

import com.microblink.recognizers.RecognitionResults;

class Pdf417ScanActivity$4
  implements DialogInterface.OnClickListener
{
  final Pdf417ScanActivity activity;
  final RecognitionResults val$rr;

  Pdf417ScanActivity$4(Pdf417ScanActivity activity, RecognitionResults results)
  {
    this.activity = activity;
    this.val$rr = results;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    // If the results array is null or empty, setResultAndFinish reports canceled instead of -1.
    this.activity.setResultAndFinish(this.val$rr, -1);
  }
}
