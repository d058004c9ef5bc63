// Stand-in for the Microblink barcode SDK: how complete a recognition was.
package com.microblink.view.recognition;

public enum RecognitionType {
    SUCCESSFUL,
    UNSUCCESSFUL,
    PARTIAL
}
