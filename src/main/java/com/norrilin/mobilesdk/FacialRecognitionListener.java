/*
 * Callbacks for facial recognition outcomes; completion and time-out pass a Bitmap, cancellation
 * passes nothing.
 */
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;

public interface FacialRecognitionListener {
    void onFacialRecognitionCompleted(Bitmap image);
    void onFacialRecognitionCanceled();
    void onFacialRecognitionTimedOut(Bitmap image);
}
