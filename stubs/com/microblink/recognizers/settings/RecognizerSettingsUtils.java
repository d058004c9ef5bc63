// Stand-in for the Microblink barcode SDK: helpers over recognizer settings.
package com.microblink.recognizers.settings;

import java.util.ArrayList;
import java.util.List;

public final class RecognizerSettingsUtils {
    private RecognizerSettingsUtils() {
    }

    public static RecognizerSettings[] filterOutRecognizersThatRequireAutofocus(RecognizerSettings[] settings) {
        List<RecognizerSettings> kept = new ArrayList<>();
        for (RecognizerSettings setting : settings) {
            if (setting != null && !setting.requiresAutofocus()) {
                kept.add(setting);
            }
        }
        return kept.toArray(new RecognizerSettings[0]);
    }
}
