/*
 * Holds a toast, a timer and a stopped flag, with no methods.
 */
package com.norrilin.mobilesdk.util;

import android.os.CountDownTimer;
import android.widget.Toast;

public class LongToast {
    Toast toast = null;
    private CountDownTimer timer = null;
    boolean stopped;
}
