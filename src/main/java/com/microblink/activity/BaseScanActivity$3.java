/*
 * Torch button handler: asks recognizerView for the opposite of torchEnabled. The flag itself
 * changes only in the success callback.
 */
package com.microblink.activity;

import android.view.View;

class BaseScanActivity$3
  implements View.OnClickListener
{
  final BaseScanActivity activity;

  BaseScanActivity$3(BaseScanActivity activity)
  {
    this.activity = activity;
  }
  
  public void onClick(View view)
  {
    this.activity.recognizerView.setTorchState(!this.activity.torchEnabled, new BaseScanActivity$3$1(this));
  }
}
