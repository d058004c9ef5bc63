// Stand-in for the Microblink barcode SDK: the recognizers a scan runs.
package com.microblink.recognizers.settings;

import android.os.Parcel;
import android.os.Parcelable;

public class RecognitionSettings implements Parcelable {
    private RecognizerSettings[] recognizerSettingsArray;

    public RecognitionSettings() {
    }

    public RecognizerSettings[] getRecognizerSettingsArray() {
        return recognizerSettingsArray;
    }

    public void setRecognizerSettingsArray(RecognizerSettings[] recognizerSettingsArray) {
        this.recognizerSettingsArray = recognizerSettingsArray;
    }

    /** 0 is the normal mode; the stand-in has no other (debug) mode. */
    public int getRecognitionMode() {
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelableArray(recognizerSettingsArray, flags);
    }

    public static final Creator<RecognitionSettings> CREATOR = new Creator<RecognitionSettings>() {
        @Override
        public RecognitionSettings createFromParcel(Parcel in) {
            RecognitionSettings settings = new RecognitionSettings();
            Parcelable[] array = in.readParcelableArray(RecognizerSettings.class.getClassLoader());
            if (array != null) {
                settings.recognizerSettingsArray = new RecognizerSettings[array.length];
                for (int i = 0; i < array.length; i++) {
                    settings.recognizerSettingsArray[i] = (RecognizerSettings) array[i];
                }
            }
            return settings;
        }

        @Override
        public RecognitionSettings[] newArray(int size) {
            return new RecognitionSettings[size];
        }
    };
}
