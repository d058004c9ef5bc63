// Stand-in for the Microblink barcode SDK: a read PDF417 barcode.
package com.microblink.recognizers.blinkbarcode.pdf417;

import android.os.Parcel;

import com.microblink.recognizers.BaseRecognitionResult;

public class Pdf417ScanResult extends BaseRecognitionResult {
    private final String stringData;

    public Pdf417ScanResult(String stringData) {
        this.stringData = stringData;
    }

    /** The text the barcode holds. */
    public String getStringData() {
        return stringData;
    }

    @Override
    public String getTitle() {
        return "PDF417 barcode";
    }

    @Override
    public String toString() {
        return stringData;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(stringData);
    }

    public static final Creator<Pdf417ScanResult> CREATOR = new Creator<Pdf417ScanResult>() {
        @Override
        public Pdf417ScanResult createFromParcel(Parcel in) {
            return new Pdf417ScanResult(in.readString());
        }

        @Override
        public Pdf417ScanResult[] newArray(int size) {
            return new Pdf417ScanResult[size];
        }
    };
}
