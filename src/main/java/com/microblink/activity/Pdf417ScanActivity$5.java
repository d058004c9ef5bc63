/*
 * Copy button of the single-result dialog: puts that result's text on the clipboard, shows a short
 * toast, and finishes with code 2.
 */
package com.microblink.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.os.Build;
import android.widget.Toast;

import com.microblink.library.R;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;

class Pdf417ScanActivity$5
  implements DialogInterface.OnClickListener
{
  final Pdf417ScanActivity activity;
  final BaseRecognitionResult result;
  final RecognitionResults val$rr;

  Pdf417ScanActivity$5(Pdf417ScanActivity activity, BaseRecognitionResult result, RecognitionResults results)
  {
    this.activity = activity;
    this.result = result;
    this.val$rr = results;
  }
  
  public void onClick(DialogInterface dialog, int which)
  {
    String text = this.result.toString();
    // API 11 and later store a ClipData labelled with the result's title; older devices use the
    // legacy clipboard, where the title is not kept.
    if (Build.VERSION.SDK_INT >= 11) {
      ((ClipboardManager)this.activity.getSystemService("clipboard")).setPrimaryClip(ClipData.newPlainText(this.result.getTitle(), text));
    } else {
      ((android.text.ClipboardManager)this.activity.getSystemService("clipboard")).setText(text);
    }
    Toast.makeText(this.activity.getApplicationContext(), R.string.Copied, 0).show();
    // The whole results object is returned with code 2, even though only one result's text was
    // copied.
    this.activity.setResultAndFinish(this.val$rr, 2);
  }
}
