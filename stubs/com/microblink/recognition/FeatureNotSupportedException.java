// Stand-in for the Microblink barcode SDK: scanning cannot run here; the reason says why.
package com.microblink.recognition;

import com.microblink.view.NotSupportedReason;

public class FeatureNotSupportedException extends RuntimeException {
    private final NotSupportedReason reason;

    public FeatureNotSupportedException(NotSupportedReason reason) {
        super("Scanning is not supported: " + reason);
        this.reason = reason;
    }

    public NotSupportedReason getReason() {
        return reason;
    }
}
