/*
 * Copy button of the multi-result dialog: copies the combined result text and returns the results
 * with code 2.
 */
package com.microblink.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.microblink.library.R;
import com.microblink.recognizers.RecognitionResults;

class Pdf417ScanActivity$2
  implements DialogInterface.OnClickListener
{
  final Pdf417ScanActivity activity;
  final String val$rrAsString;
  final RecognitionResults val$rr;

  Pdf417ScanActivity$2(Pdf417ScanActivity activity, String text, RecognitionResults results)
  {
    this.activity = activity;
    this.val$rrAsString = text;
    this.val$rr = results;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    // API 11 and later use ClipData labelled with the ResultList string; older devices fall back
    // to the legacy android.text.ClipboardManager, which takes plain text only.
    if (Build.VERSION.SDK_INT >= 11) {
      ((ClipboardManager)this.activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(this.activity.getString(R.string.ResultList), this.val$rrAsString));
    } else {
      ((android.text.ClipboardManager)this.activity.getSystemService("clipboard")).setText(this.val$rrAsString);
    }
    // 0 is Toast.LENGTH_SHORT.
    Toast.makeText(this.activity.getApplicationContext(), R.string.Copied, 0).show();
    // All results are returned, not only the copied text, and an empty array still ends as
    // canceled.
    this.activity.setResultAndFinish(this.val$rr, 2);
  }
}
