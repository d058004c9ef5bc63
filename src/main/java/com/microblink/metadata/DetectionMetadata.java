package com.microblink.metadata;

import com.microblink.detectors.DetectorResult;

/**
 * This class contains the location of the document within recognized image.
 */
public class DetectionMetadata extends Metadata {
    private DetectorResult detectionResult;

    public DetectionMetadata(DetectorResult detectionResult) {
        this.detectionResult = detectionResult;
    }

    /**
     * Gets detection result.
     * @return Detection result.
     */
    public DetectorResult getDetectionResult() {
        return this.detectionResult;
    }
}
