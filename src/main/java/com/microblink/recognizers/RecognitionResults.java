/*
 * Carries an array of recognition results, together with their recognition type, through an
 * Android Parcel. writeToParcel and the Parcel constructor must keep the same field order: the
 * type's ordinal first, then the result array. CREATOR rebuilds instances through that
 * constructor.
 */
package com.microblink.recognizers;

import android.os.Parcel;
import android.os.Parcelable;

import com.microblink.view.recognition.RecognitionType;

/** Parcelable holder of recognition results and their recognition type */
public class RecognitionResults implements Parcelable {

    private BaseRecognitionResult[] recognitionResults;
    private RecognitionType recognitionType;

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Only the ordinal is written, so the reading side must have the same RecognitionType
        // constant order; reordering constants changes what an int maps to.
        out.writeInt(recognitionType.ordinal());
        out.writeParcelableArray(recognitionResults, 0);
    }

    public RecognitionResults(BaseRecognitionResult[] recognitionResults,
                              RecognitionType recognitionType) {
        this.recognitionResults = recognitionResults;
        this.recognitionType = recognitionType;
    }

    public BaseRecognitionResult[] getRecognitionResults() {
        return recognitionResults;
    }

    /**
     *  Get type of recognition
     * @return recognition type
     */
    public RecognitionType getRecognitionType() {
        return recognitionType;
    }

    protected RecognitionResults(Parcel in) {
        this.recognitionType = RecognitionType.values()[in.readInt()];

        // The class loader is used to instantiate each result's Parcelable class. A null array
        // written on the other side comes back as null, leaving recognitionResults null.
        Parcelable[] parcelables = in.readParcelableArray(
                getClass().getClassLoader());
        if (parcelables != null) {
            this.recognitionResults = new BaseRecognitionResult[parcelables.length];
            // Elements are cast one by one because the returned Parcelable[] cannot itself be cast
            // to BaseRecognitionResult[].
            for( int i = 0; i  < parcelables.length; i++) {
                this.recognitionResults[i] =
                        (BaseRecognitionResult) parcelables[i];
            }
        }
    }

    public static final Creator CREATOR = new Creator() {
        public RecognitionResults createFromParcel(Parcel in) {
            return new RecognitionResults(in);
        }

        public RecognitionResults[] newArray(int size) {
            return new RecognitionResults[size];
        }
    };
}
