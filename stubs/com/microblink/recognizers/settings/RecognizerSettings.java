// Stand-in for the Microblink barcode SDK: the settings of one recognizer.
package com.microblink.recognizers.settings;

import android.os.Parcelable;

public abstract class RecognizerSettings implements Parcelable {
    public abstract boolean requiresLandscapeMode();

    public abstract boolean requiresAutofocus();
}
