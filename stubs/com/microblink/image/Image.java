// Stand-in for the Microblink barcode SDK: one camera frame.
package com.microblink.image;

import android.graphics.Bitmap;

public class Image {
    private final Bitmap bitmap;

    public Image(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    /** Returns a new bitmap holding the frame. */
    public Bitmap convertToBitmap() {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }
}
