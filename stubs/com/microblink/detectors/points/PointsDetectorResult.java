// Stand-in for the Microblink barcode SDK: detected points, as x,y pairs in view coordinates scaled to 0..1.
package com.microblink.detectors.points;

import com.microblink.detectors.DetectorResult;
import com.microblink.view.recognition.DetectionStatus;

public class PointsDetectorResult extends DetectorResult {
    private final float[] points;

    public PointsDetectorResult(DetectionStatus detectionStatus, float[] points) {
        super(detectionStatus);
        this.points = points;
    }

    public float[] getPoints() {
        return points;
    }
}
