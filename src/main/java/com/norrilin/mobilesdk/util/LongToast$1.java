/*
 * CountDownTimer that shows the linked LongToast's toast on every tick and cancels it when
 * finished, unless that toast has been marked stopped.
 */
package com.norrilin.mobilesdk.util;

import android.os.CountDownTimer;

final class LongToast$1 extends CountDownTimer {
    LongToast longToast;

    @Override
    public void onTick(long millisUntilFinished) {
        if (!longToast.stopped) {
            longToast.toast.show();
        }
    }

    @Override
    public void onFinish() {
        if (!longToast.stopped) {
            longToast.toast.cancel();
        }
    }

    protected LongToast$1() {
        super(0, 0);
    }
}
