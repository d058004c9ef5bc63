// Stand-in for the Microblink barcode SDK: told when the camera view changes size.
package com.microblink.view;

public interface OnSizeChangedListener {
    void onSizeChanged(int width, int height);
}
