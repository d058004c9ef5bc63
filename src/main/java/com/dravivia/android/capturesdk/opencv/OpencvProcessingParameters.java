/*
 * Holds the tunable settings for the frame pipeline and carries them across Android Parcels.
 * ImageProcessor.process reads blur, dilateThreshold, cannyLow, dilateCanny and debugMonitor on
 * every frame. The object is mutable, so a setter change shows up on the next process call given
 * this instance.
 */
package com.dravivia.android.capturesdk.opencv;

import android.os.Parcel;
import android.os.Parcelable;

public class OpencvProcessingParameters implements Parcelable {
    /**
     * Upper limits for the settings; the setters do not clamp values to them.
     */
    public static final int BLUR_MAX = 10;
    public static final int DILATE_MAX = 10;
    public static final int CANNY_LOW_MAX = 256;
    public static final int CANNY_AUTO_OFF = 0;
    public static final int CANNY_AUTO_OTSU = 1;
    public static final int CANNY_AUTO_THRESHOLD = 2;

    /**
     * Rebuilds instances through the private Parcel constructor.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public OpencvProcessingParameters createFromParcel(Parcel in) {
            return new OpencvProcessingParameters(in);
        }

        @Override
        public OpencvProcessingParameters[] newArray(int size) {
            return new OpencvProcessingParameters[size];
        }
    };

    public static OpencvProcessingParameters defaultParameters() {
        // Defaults are blur 4, threshold dilation 5, cannyAuto off, Canny low 42 (high 84) and
        // Canny dilation 3. The debug name matches none of the stage names process checks, so no
        // debug image is produced.
        return new OpencvProcessingParameters(4, 5, 0, 42, 3, "none");
    }

    private int blur;
    private int dilateThreshold;
    private int cannyAuto;
    private int cannyLow;
    private int dilateCanny;
    /**
     * Stage name that process compares with equals on every frame, so it must not be null.
     */
    private String debugMonitor;

    private OpencvProcessingParameters(int blur, int dilateThreshold, int cannyAuto, int cannyLow, int dilateCanny, String debugMonitor) {
        this.blur = blur;
        this.dilateThreshold = dilateThreshold;
        this.cannyAuto = cannyAuto;
        this.cannyLow = cannyLow;
        this.dilateCanny = dilateCanny;
        this.debugMonitor = debugMonitor;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them; changing one order without
     * the other misreads every later field.
     */
    private OpencvProcessingParameters(Parcel in) {
        blur = in.readInt();
        dilateThreshold = in.readInt();
        cannyAuto = in.readInt();
        cannyLow = in.readInt();
        dilateCanny = in.readInt();
        debugMonitor = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(blur);
        dest.writeInt(dilateThreshold);
        dest.writeInt(cannyAuto);
        dest.writeInt(cannyLow);
        dest.writeInt(dilateCanny);
        dest.writeString(debugMonitor);
    }

    public int getBlur() {
        return blur;
    }

    public void setBlur(int blur) {
        this.blur = blur;
    }

    public int getDilateThreshold() {
        return dilateThreshold;
    }

    public void setDilateThreshold(int dilateThreshold) {
        this.dilateThreshold = dilateThreshold;
    }

    public int getCannyAuto() {
        return cannyAuto;
    }

    public void setCannyAuto(int cannyAuto) {
        this.cannyAuto = cannyAuto;
    }

    public int getCannyLow() {
        return cannyLow;
    }

    public void setCannyLow(int cannyLow) {
        this.cannyLow = cannyLow;
    }

    public int getDilateCanny() {
        return dilateCanny;
    }

    public void setDilateCanny(int dilateCanny) {
        this.dilateCanny = dilateCanny;
    }

    /**
     * Package-private, so only classes in this package can read the debug stage name.
     */
    String getDebugMonitor() {
        return debugMonitor;
    }

    public void setDebugMonitor(String debugMonitor) {
        this.debugMonitor = debugMonitor;
    }
}
