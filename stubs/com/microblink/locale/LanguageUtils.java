// Stand-in for the Microblink barcode SDK: applies the language chosen for the recognizer's texts.
package com.microblink.locale;

import android.content.res.Resources;

public final class LanguageUtils {
    private LanguageUtils() {
    }

    /** The stand-in's texts come in one language and no other can be chosen, so the resources are left as they are. */
    public static void setLanguageConfiguration(Resources resources) {
    }
}
