// Stand-in for the Microblink barcode SDK: the native recognizer could not be set up.
package com.microblink.recognition;

public class RecognizerError extends RuntimeException {
    public RecognizerError(String message) {
        super(message);
    }
}
