// Stand-in for the Microblink barcode SDK: a recognizer needs autofocus and the camera has none.
package com.microblink.hardware.camera;

public class AutoFocusRequiredButNotSupportedException extends RuntimeException {
    public AutoFocusRequiredButNotSupportedException(String message) {
        super(message);
    }
}
