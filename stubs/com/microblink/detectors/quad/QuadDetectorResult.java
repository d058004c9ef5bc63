// Stand-in for the Microblink barcode SDK: a detected quadrilateral, four corners as x,y pairs in view coordinates scaled to 0..1.
package com.microblink.detectors.quad;

import com.microblink.detectors.DetectorResult;
import com.microblink.view.recognition.DetectionStatus;

public class QuadDetectorResult extends DetectorResult {
    private final float[] corners;

    public QuadDetectorResult(DetectionStatus detectionStatus, float[] corners) {
        super(detectionStatus);
        this.corners = corners;
    }

    public float[] getCorners() {
        return corners;
    }
}
