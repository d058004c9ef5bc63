// Stand-in for the Microblink barcode SDK: what a detector found in a camera frame.
package com.microblink.detectors;

import com.microblink.view.recognition.DetectionStatus;

public abstract class DetectorResult {
    private final DetectionStatus detectionStatus;

    protected DetectorResult(DetectionStatus detectionStatus) {
        this.detectionStatus = detectionStatus;
    }

    public DetectionStatus getDetectionStatus() {
        return detectionStatus;
    }
}
