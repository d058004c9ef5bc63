/*
 * Runs the PDF417 scanning screen: it inflates the barcode overlay, sets up the quad and point
 * views and an optional focus rectangle, then reacts to finished scans. When a scan completes it
 * pauses the recognizer. It then either returns the results at once or, when mShowDialog is set,
 * shows a dialog whose Use, Cancel and Copy listeners ($2 to $7) return the results, resume
 * scanning, or copy text and return. Every return goes through setResultAndFinish.
 */
package com.microblink.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.microblink.library.R;
import com.microblink.recognizers.BaseRecognitionResult;
import com.microblink.recognizers.RecognitionResults;
import com.microblink.secured.IIIIlIlIll;
import com.microblink.util.Log;
import com.microblink.view.BaseCameraView;
import com.microblink.view.recognition.RecognizerView;
import com.microblink.view.recognition.ScanResultListener;
import com.microblink.view.viewfinder.PointSetView;
import com.microblink.view.viewfinder.quadview.QuadViewManagerFactory;
import com.microblink.view.viewfinder.quadview.QuadViewPreset;

public class Pdf417ScanActivity
  extends BaseScanActivity
  implements ScanResultListener
{
  public static final String EXTRAS_SHOW_DIALOG_AFTER_SCAN = "EXTRAS_SHOW_DIALOG_AFTER_SCAN";
  /**
   * Same value as Android's Activity.RESULT_OK. RESULT_OK_DATA_COPIED is the code returned after
   * the user picks Copy.
   */
  public static final int RESULT_OK = -1;
  public static final int RESULT_OK_DATA_COPIED = 2;
  /**
   * Stays true unless EXTRAS_SHOW_DIALOG_AFTER_SCAN is read as false in onConfigureRecognizerView.
   */
  protected boolean mShowDialog = true;
  
  protected void addChildViews(RecognizerView recognizerView)
  {
    this.mLayout = ((ViewGroup)getLayoutInflater().inflate(R.layout.default_barcode_camera_overlay, null));
    this.mQuadViewManager = QuadViewManagerFactory.createQuadViewFromPreset(recognizerView, QuadViewPreset.DEFAULT_CORNERS_FROM_PDF417_SCAN_ACTIVITY);
    this.mPointSetView = new PointSetView(this, null, recognizerView.getHostScreenOrientation());
    this.mBackButton = ((Button)this.mLayout.findViewById(R.id.defaultBackButton));
    this.mBackButton.setText(R.string.mbHome);
    this.mBackButton.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View view)
      {
        Pdf417ScanActivity.this.onBackPressed();
      }
    });
    this.mTorchButton = ((Button)this.mLayout.findViewById(R.id.defaultTorchButton));
    // 8 is View.GONE, so the torch button is hidden and takes no space on this screen.
    this.mTorchButton.setVisibility(8);
    int recognitionMode = recognizerView.getRecognitionSettings().getRecognitionMode();
    // Recognition mode 2 gets no quad animation and other modes animate over 150 ms. Every mode
    // other than 0 also shows the debug status.
    if (recognitionMode == 2) {
      this.mQuadViewManager.setAnimationDuration(0L);
    } else {
      this.mQuadViewManager.setAnimationDuration(150L);
    }
    if (recognitionMode != 0) {
      initDebugStatus();
    }
    recognizerView.addChildView(this.mLayout, true);
    recognizerView.addChildView(this.mPointSetView, false);
    if (this.mShowFocusRectangle)
    {
      Log.i(this, "Enabling focus rectangle view");
      this.mRectView = new IIIIlIlIll(this);
      recognizerView.addChildView(this.mRectView, false);
    }
  }
  
  protected void onConfigureRecognizerView(RecognizerView recognizerView, Bundle bundle)
  {
    if (bundle != null)
    {
      // A null bundle, or one without the key, leaves mShowDialog true.
      this.mShowDialog = bundle.getBoolean("EXTRAS_SHOW_DIALOG_AFTER_SCAN", true);
      return;
    }
  }
  
  public void onBackPressed()
  {
    setResult(0, null);
    finish();
  }
  
  /**
   * Results are attached under EXTRAS_RECOGNITION_RESULTS only when the array has at least one
   * entry; the given code is then used and the exit waits for the animation. A null or empty array
   * instead returns 0 with no data, even when -1 or 2 was passed.
   */
  protected void setResultAndFinish(RecognitionResults results, int resultCode)
  {
    Intent intent = new Intent();
    BaseRecognitionResult[] resultArray = results.getRecognitionResults();
    if ((resultArray != null) && (resultArray.length > 0))
    {
      intent.putExtra("EXTRAS_RECOGNITION_RESULTS", results);
      setResult(resultCode, intent);
      finishAndWaitForAnimation();
      return;
    }
    setResult(0);
    finish();
  }
  
  public void onScanningDone(RecognitionResults results)
  {
    // Scanning is paused before any branch, so no further results arrive while the dialog is open
    // or the activity closes. Only the Cancel buttons resume it.
    soundNotification();
    RecognizerView recognizerView = getRecognizerView();
    if (recognizerView != null) {
      recognizerView.pauseScanning();
    }
    if (!this.mShowDialog)
    {
      setResultAndFinish(results, -1);
      return;
    }
    // If the activity is closing or the camera is no longer resumed, no dialog appears and
    // scanning stays paused.
    if ((isFinishing()) || (getRecognizerView().getCameraViewState() != BaseCameraView.CameraViewState.RESUMED)) {
      return;
    }
    BaseRecognitionResult[] resultArray = results.getRecognitionResults();
    Log.d(this, "Number of elements in data array: {}", new Object[] { Integer.valueOf(resultArray.length) });
    if (resultArray.length == 1)
    {
      BaseRecognitionResult result = resultArray[0];
      // With a single result, Copy copies just that result's text, but Use and Copy both return
      // the full results object.
      AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(true).setTitle(result.getTitle()).setMessage(result.toString()).setPositiveButton(R.string.PPUse, new Pdf417ScanActivity$7(this, results)).setNegativeButton(R.string.PPCancel, new Pdf417ScanActivity$6(this)).setNeutralButton(R.string.Copy, new Pdf417ScanActivity$5(this, result, results)).create();
      // Called after create, this overrides the builder's setCancelable(true), so Back cannot
      // dismiss the dialog and one of the three buttons must be chosen.
      dialog.setCancelable(false);
      dialog.show();
      return;
    }
    // Results titled A and B with texts x and y produce A: x, a blank line, B: y, a blank line.
    // Copy puts this same text on the clipboard.
    StringBuilder builder = new StringBuilder();
    for (BaseRecognitionResult result : resultArray) {
      builder.append(result.getTitle()).append(": ").append(result.toString()).append("\n\n");
    }
    String text = builder.toString();
    AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(true).setTitle(R.string.ResultList).setMessage(text).setPositiveButton(R.string.PPUse, new Pdf417ScanActivity$4(this, results)).setNegativeButton(R.string.PPCancel, new Pdf417ScanActivity$3(this)).setNeutralButton(R.string.Copy, new Pdf417ScanActivity$2(this, text, results)).create();
    dialog.setCancelable(false);
    dialog.show();
  }
}
