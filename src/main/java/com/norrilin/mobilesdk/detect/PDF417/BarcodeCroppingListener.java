/*
 * Callback that hands over a cropped barcode bitmap with a metadata map.
 */
package com.norrilin.mobilesdk.detect.PDF417;

import android.graphics.Bitmap;

import java.util.HashMap;

public interface BarcodeCroppingListener {
    void onCroppingBarcodeSideFinished(Bitmap cropped, HashMap<String, Object> metadata);
}
