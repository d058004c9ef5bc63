// Stand-in for the Microblink barcode SDK: the focus-rectangle view under the name Pdf417ScanActivity uses.
package com.microblink.secured;

import android.content.Context;

public class IIIIlIlIll extends FocusRectView {
    public IIIIlIlIll(Context context) {
        super(context);
    }
}
