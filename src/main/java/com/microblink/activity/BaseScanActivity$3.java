/*
 * Torch button handler: asks llIIlIlIIl_4 for the opposite of llIIlIlIIl_6. The flag itself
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
    this.activity.llIIlIlIIl_4.setTorchState(!this.activity.llIIlIlIIl_6, new BaseScanActivity$3$1(this));
  }
}
