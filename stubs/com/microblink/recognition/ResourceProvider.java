// Stand-in for the Microblink barcode SDK: holder of the recognizer's shared native resources.
package com.microblink.recognition;

public enum ResourceProvider {
    INSTANCE;

    /** The stand-in loads no native resources, so there is nothing to free. */
    public void release() {
    }
}
