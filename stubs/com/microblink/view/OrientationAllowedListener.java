// Stand-in for the Microblink barcode SDK: decides which device orientations the scan screen's controls follow.
package com.microblink.view;

import com.microblink.hardware.orientation.Orientation;

public interface OrientationAllowedListener {
    boolean isOrientationAllowed(Orientation orientation);
}
