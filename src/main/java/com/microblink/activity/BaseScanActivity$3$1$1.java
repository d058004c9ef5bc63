/*
 * Runs on the UI thread after a torch change finishes. It logs the requested state and the
 * outcome, and only on success flips torchEnabled and updates the torch button to match.
 */
package com.microblink.activity;

import com.microblink.library.R;
import com.microblink.util.Log;

class BaseScanActivity$3$1$1
  implements Runnable
{
  final BaseScanActivity$3$1 callback;
  final boolean success;

  BaseScanActivity$3$1$1(BaseScanActivity$3$1 callback, boolean success)
  {
    this.callback = callback;
    this.success = success;
  }
  
  public void run()
  {
    // The requested state is the negation of the flag, since the flag has not been flipped yet.
    Log.d(this.callback.clickListener.activity, "Setting torch to {}. Success: {}", new Object[] { Boolean.valueOf(!this.callback.clickListener.activity.torchEnabled), Boolean.valueOf(this.success) });
    if (this.success)
    {
      BaseScanActivity activity = this.callback.clickListener.activity;
      // On failure the flag and button are left as they were.
      activity.torchEnabled = !this.callback.clickListener.activity.torchEnabled;
      if (this.callback.clickListener.activity.torchEnabled)
      {
        this.callback.clickListener.activity.mTorchButton.setText(R.string.mbLightOn);
        this.callback.clickListener.activity.mTorchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lighton, 0, 0, 0);
        return;
      }
      this.callback.clickListener.activity.mTorchButton.setText(R.string.mbLightOff);
      this.callback.clickListener.activity.mTorchButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.lightoff, 0, 0, 0);
    }
  }
}
