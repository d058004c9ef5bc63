/*
 * Declares one callback that hands a listener a CameraPDF417 frame, two bitmaps and a string-keyed
 * map of decoded values.
 */
package com.norrilin.mobilesdk;

import android.graphics.Bitmap;

import com.norrilin.mobilesdk.detect.PDF417.CameraPDF417;

import java.util.HashMap;

public interface PDF417Listener {
    /**
     * Called when the pdf417 has been inspected.
     */
    void onPdf417Result(CameraPDF417 frame,Bitmap frameBitmap,HashMap<String,Object> decodedValues,Bitmap decodedImageBitmap);
}
