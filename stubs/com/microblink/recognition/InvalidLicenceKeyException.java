// Stand-in for the Microblink barcode SDK: the licence key was refused.
package com.microblink.recognition;

public class InvalidLicenceKeyException extends Exception {
    public InvalidLicenceKeyException(String message) {
        super(message);
    }
}
