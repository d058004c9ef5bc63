// Stand-in for the Microblink barcode SDK: the settings of the PDF417 barcode recognizer.
package com.microblink.recognizers.blinkbarcode.pdf417;

import android.os.Parcel;

import com.microblink.recognizers.settings.RecognizerSettings;

public class Pdf417RecognizerSettings extends RecognizerSettings {
    private boolean inverseScanning;
    private boolean uncertainScanning;
    private boolean nullQuietZoneAllowed;

    public Pdf417RecognizerSettings() {
    }

    /** Also read light bars on a dark background. */
    public void setInverseScanning(boolean inverseScanning) {
        this.inverseScanning = inverseScanning;
    }

    /** Also return barcodes whose checksums could not all be verified. */
    public void setUncertainScanning(boolean uncertainScanning) {
        this.uncertainScanning = uncertainScanning;
    }

    /** Also read barcodes that have no blank margin around them. */
    public void setNullQuietZoneAllowed(boolean nullQuietZoneAllowed) {
        this.nullQuietZoneAllowed = nullQuietZoneAllowed;
    }

    @Override
    public boolean requiresLandscapeMode() {
        return false;
    }

    @Override
    public boolean requiresAutofocus() {
        return false;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(inverseScanning ? 1 : 0);
        dest.writeInt(uncertainScanning ? 1 : 0);
        dest.writeInt(nullQuietZoneAllowed ? 1 : 0);
    }

    public static final Creator<Pdf417RecognizerSettings> CREATOR = new Creator<Pdf417RecognizerSettings>() {
        @Override
        public Pdf417RecognizerSettings createFromParcel(Parcel in) {
            Pdf417RecognizerSettings settings = new Pdf417RecognizerSettings();
            settings.inverseScanning = in.readInt() != 0;
            settings.uncertainScanning = in.readInt() != 0;
            settings.nullQuietZoneAllowed = in.readInt() != 0;
            return settings;
        }

        @Override
        public Pdf417RecognizerSettings[] newArray(int size) {
            return new Pdf417RecognizerSettings[size];
        }
    };
}
