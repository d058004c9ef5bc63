package com.dravivia.idowner.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

/**
 * This is a utility class to represent the 2 corresponding images that are written as 2 separate
 * files: the uncompressed capture and the compressed version taken from the capture.
 */
public class ImageFileSet implements Parcelable {
    public final Uri full;
    public final Uri compressed;

    private static final String TAG = "ImageFileSet";

    public ImageFileSet(Uri full, Uri compressed) {
        this.full = full;
        this.compressed = compressed;
    }

    // ~~ Parcelable relevant code ~~ //

    private ImageFileSet(Parcel in) {
        String[] uris = new String[2];
        in.readStringArray(uris);
        this.full = Uri.parse(uris[0]);
        this.compressed = Uri.parse(uris[1]);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeStringArray(new String[]{
                this.full.toString(),
                this.compressed.toString()
        });
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator CREATOR = new Creator() {
        public ImageFileSet createFromParcel(Parcel in) {
            return new ImageFileSet(in);
        }

        public ImageFileSet[] newArray(int size) {
            return new ImageFileSet[size];
        }
    };

    /**
     * Delete the full and comp files representing this image pair.
     */
    public void delete(Context context) {
        Uri[] uris = {this.full, this.compressed};
        for (Uri u : uris) {
            int numFiles = context.getContentResolver().delete(u, null, null);
            if (numFiles != 1) {
                Log.w(TAG, "Unable to delete file: " + u);
            }
        }
    }

}
