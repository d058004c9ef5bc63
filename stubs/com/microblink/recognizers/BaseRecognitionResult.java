// Stand-in for the Microblink barcode SDK: the result of one recognizer.
package com.microblink.recognizers;

import android.os.Parcelable;

public abstract class BaseRecognitionResult implements Parcelable {
    /** A short name of the kind of result, e.g. for a dialog title. */
    public abstract String getTitle();
}
