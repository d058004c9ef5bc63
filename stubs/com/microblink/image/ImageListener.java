// Stand-in for the Microblink barcode SDK: receives camera frames; passed to a scan screen in its launch extras.
package com.microblink.image;

import android.os.Parcelable;

public interface ImageListener extends Parcelable {
    void onImageAvailable(Image image);
}
