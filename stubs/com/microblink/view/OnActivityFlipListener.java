// Stand-in for the Microblink barcode SDK: told when the host screen turns upside down.
package com.microblink.view;

public interface OnActivityFlipListener {
    void onActivityFlip();
}
