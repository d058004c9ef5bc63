// Stand-in for the Microblink barcode SDK: how well the detector sees the object in the frame.
package com.microblink.view.recognition;

public enum DetectionStatus {
    SUCCESS,
    FAIL,
    CAMERA_TOO_HIGH,
    PARTIAL_OBJECT,
    CAMERA_AT_ANGLE,
    CAMERA_TOO_NEAR
}
