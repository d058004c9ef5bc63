// Stand-in for the Microblink barcode SDK: the names of the recognizer's native libraries.
package com.microblink.secured;

public final class LibraryName {
    public static final String[] names = {"recognizer"};

    private LibraryName() {
    }
}
