// Stand-in for the Microblink barcode SDK: the camera's resolution is too low for good recognition.
package com.microblink.hardware.camera;

public class CameraResolutionTooSmallException extends RuntimeException {
    public CameraResolutionTooSmallException(String message) {
        super(message);
    }
}
