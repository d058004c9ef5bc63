/*
 * Holds the texts and marker colours that VisorView and the capture screens read, and carries them
 * between Android components through a Parcel. Each field starts with a built-in default, and the
 * full constructor can replace all of them. The Parcel constructor and writeToParcel handle the
 * fourteen strings in one fixed order, and that order is the whole wire format.
 */
package com.dravivia.android.capturesdk;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Fields are package-private with no getters, so classes in this package, such as
 * VisorView.configure, read them directly.
 */
public class CaptureSdkUiConfiguration implements Parcelable {
    /**
     * Every field is a plain String with no validation here; an invalid value only fails once some
     * other class uses it.
     */
    String cameraErrorTitle = "Camera Error";
    String cameraErrorMessageApi = "Camera2 needs API 21+";
    String cameraErrorMessageCaptureFailed = "Capture failed";
    String cameraErrorMessageConfigFailed = "Camera configuration failed";
    String cameraErrorMessagePreviewFailed = "Camera preview failed";
    String cameraPermissionMessage = "Need camera permission";
    /**
     * The three *ColorHex values are passed to Color.parseColor, which accepts #RRGGBB or
     * #AARRGGBB (an alpha byte first) and throws IllegalArgumentException on anything else.
     */
    String cardmarkerColorHex = "#AAFFFFFF";
    String cardmarkerTitle = "Align your ID in the frame";
    String cardmarkerFeaturedColorHex = "#2AB698";
    String cardmarkerFeaturedTitle = "Tap to capture";
    String cardmarkerErrorColorHex = "#FF6E52";
    String cardmarkerErrorTitle = "Error detection";
    String cropHintText = "Please crop the image to the edges of your ID";
    String cropHintDone = "Done";

    /**
     * Keeps every default above, so callers only need this when the built-in texts and colours are
     * acceptable.
     */
    public CaptureSdkUiConfiguration() {}

    /**
     * No default survives this constructor: each argument overwrites its field as given, including
     * null.
     */
    public CaptureSdkUiConfiguration(
            String cameraErrorTitle,
            String cameraErrorMessageApi,
            String cameraErrorMessageCaptureFailed,
            String cameraErrorMessageConfigFailed,
            String cameraErrorMessagePreviewFailed,
            String cameraPermissionMessage,
            String cardmarkerColorHex,
            String cardmarkerTitle,
            String cardmarkerFeaturedColorHex,
            String cardmarkerFeaturedTitle,
            String cardmarkerErrorColorHex,
            String cardmarkerErrorTitle,
            String cropHintText,
            String cropHintDone) {
        this.cameraErrorTitle = cameraErrorTitle;
        this.cameraErrorMessageApi = cameraErrorMessageApi;
        this.cameraErrorMessageCaptureFailed = cameraErrorMessageCaptureFailed;
        this.cameraErrorMessageConfigFailed = cameraErrorMessageConfigFailed;
        this.cameraErrorMessagePreviewFailed = cameraErrorMessagePreviewFailed;
        this.cameraPermissionMessage = cameraPermissionMessage;
        this.cardmarkerColorHex = cardmarkerColorHex;
        this.cardmarkerTitle = cardmarkerTitle;
        this.cardmarkerFeaturedColorHex = cardmarkerFeaturedColorHex;
        this.cardmarkerFeaturedTitle = cardmarkerFeaturedTitle;
        this.cardmarkerErrorColorHex = cardmarkerErrorColorHex;
        this.cardmarkerErrorTitle = cardmarkerErrorTitle;
        this.cropHintText = cropHintText;
        this.cropHintDone = cropHintDone;
    }

    /**
     * Android uses this to rebuild instances from a Parcel by handing it to the private Parcel
     * constructor below.
     */
    public static Creator CREATOR = new Creator() {
        @Override
        public CaptureSdkUiConfiguration createFromParcel(Parcel in) {
            return new CaptureSdkUiConfiguration(in);
        }
        @Override
        public CaptureSdkUiConfiguration[] newArray(int size) {
            return new CaptureSdkUiConfiguration[size];
        }
    };
    /**
     * Reads the strings in exactly the order writeToParcel writes them; adding, removing or
     * reordering a field in only one of the two methods shifts every later value into the wrong
     * field.
     */
    private CaptureSdkUiConfiguration(Parcel in) {
        cameraErrorTitle = in.readString();
        cameraErrorMessageApi = in.readString();
        cameraErrorMessageCaptureFailed = in.readString();
        cameraErrorMessageConfigFailed = in.readString();
        cameraErrorMessagePreviewFailed = in.readString();
        cameraPermissionMessage = in.readString();
        cardmarkerColorHex = in.readString();
        cardmarkerTitle = in.readString();
        cardmarkerFeaturedColorHex = in.readString();
        cardmarkerFeaturedTitle = in.readString();
        cardmarkerErrorColorHex = in.readString();
        cardmarkerErrorTitle = in.readString();
        cropHintText = in.readString();
        cropHintDone = in.readString();
    }
    @Override
    public int describeContents() {
        // Zero because only strings are written, with no file descriptors.
        return 0;
    }
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Write order must mirror the reads in the Parcel constructor one for one.
        dest.writeString(cameraErrorTitle);
        dest.writeString(cameraErrorMessageApi);
        dest.writeString(cameraErrorMessageCaptureFailed);
        dest.writeString(cameraErrorMessageConfigFailed);
        dest.writeString(cameraErrorMessagePreviewFailed);
        dest.writeString(cameraPermissionMessage);
        dest.writeString(cardmarkerColorHex);
        dest.writeString(cardmarkerTitle);
        dest.writeString(cardmarkerFeaturedColorHex);
        dest.writeString(cardmarkerFeaturedTitle);
        dest.writeString(cardmarkerErrorColorHex);
        dest.writeString(cardmarkerErrorTitle);
        dest.writeString(cropHintText);
        dest.writeString(cropHintDone);
    }
}
