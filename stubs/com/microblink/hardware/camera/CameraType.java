// Stand-in for the Microblink barcode SDK: which camera to open.
package com.microblink.hardware.camera;

import android.os.Parcel;
import android.os.Parcelable;

public enum CameraType implements Parcelable {
    CAMERA_DEFAULT, CAMERA_BACKFACE;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    public static final Creator<CameraType> CREATOR = new Creator<CameraType>() {
        @Override
        public CameraType createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public CameraType[] newArray(int size) {
            return new CameraType[size];
        }
    };
}
