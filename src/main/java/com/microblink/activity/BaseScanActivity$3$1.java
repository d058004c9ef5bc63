/*
 * Receives the torch result and posts the button update through runOnUiThread, so it runs on the
 * UI thread whichever thread reports the result.
 */
package com.microblink.activity;

import com.microblink.hardware.SuccessCallback;

class BaseScanActivity$3$1
  implements SuccessCallback
{
  final BaseScanActivity$3 clickListener;

  BaseScanActivity$3$1(BaseScanActivity$3 clickListener)
  {
    this.clickListener = clickListener;
  }
  
  public void onOperationDone(boolean success)
  {
    this.clickListener.activity.runOnUiThread(new BaseScanActivity$3$1$1(this, success));
  }
}
