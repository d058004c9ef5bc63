// Stand-in for the Microblink barcode SDK: a recognizer needs landscape and the screen is not in landscape.
package com.microblink.view;

public class NonLandscapeOrientationNotSupportedException extends RuntimeException {
    public NonLandscapeOrientationNotSupportedException(String message) {
        super(message);
    }
}
