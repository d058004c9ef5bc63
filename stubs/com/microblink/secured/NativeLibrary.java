// Stand-in for the Microblink barcode SDK: tells whether the native recognizer library is loaded.
package com.microblink.secured;

public final class NativeLibrary {
    private NativeLibrary() {
    }

    /** The stand-in has no native library, so it is never loaded. */
    public static boolean isLoaded() {
        return false;
    }
}
