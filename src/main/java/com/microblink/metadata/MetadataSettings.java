package com.microblink.metadata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings that control which kinds of metadata are allowed to be reported.
 */
public class MetadataSettings {
    /**
     * Controls should frame containing the document after document detection be allowed.
     */
    private boolean detectionMetadataAllowed = false;
    /**
     * Controls whether debug metadata should be forwarded to client side
     */
    private boolean debugMetadataAllowed = false;
    /**
     * Controls should OCR result be allowed.
     */
    private boolean ocrMetadataAllowed = false;
    /**
     * Controls should partial recognition result be forwarded to client side
     */
    private boolean partialResultMetadataAllowed = false;
    /**
     * Controls whether to send information about glare presence in camera frame
     */
    private boolean glareMetadataAllowed = false;

    /**
     * Settings for receiving image metadata (processed images and successful scans)
     */
    private ImageMetadataSettings imageMetadataSettings;

    /**
     * Constructs MetadataSettings object
     */
    public MetadataSettings() {
        this.imageMetadataSettings = new ImageMetadataSettings();
    }

    public boolean isDetectionMetadataAllowed() {
        return detectionMetadataAllowed;
    }

    public void setDetectionMetadataAllowed(boolean detectionMetadataAllowed) {
        this.detectionMetadataAllowed = detectionMetadataAllowed;
    }

    public boolean isPartialResultMetadataAllowed() {
        return partialResultMetadataAllowed;
    }

    public void setPartialResultMetadataAllowed(boolean partialResultMetadataAllowed) {
        this.partialResultMetadataAllowed = partialResultMetadataAllowed;
    }

    public boolean isDebugMetadataAllowed() {
        return debugMetadataAllowed;
    }
    public void setDebugMetadataAllowed(boolean debugMetadataAllowed) {
        this.debugMetadataAllowed = debugMetadataAllowed;
    }

    public boolean isOcrMetadataAllowed() {
        return this.ocrMetadataAllowed;
    }

    public void setOcrMetadataAllowed(boolean ocrMetadataAllowed) {
        this.ocrMetadataAllowed = ocrMetadataAllowed;
    }


    public boolean isGlareMetadataAllowed() {
        return glareMetadataAllowed;
    }

    public void setGlareMetadataAllowed(boolean glareMetadataAllowed) {
        this.glareMetadataAllowed = glareMetadataAllowed;
    }

    public ImageMetadataSettings getImageMetadataSettings() {
        return imageMetadataSettings;
    }

    public void setImageMetadataSettings(ImageMetadataSettings imageMetadataSettings) {
        if (imageMetadataSettings == null) {
            imageMetadataSettings = new ImageMetadataSettings();
        }
        this.imageMetadataSettings = imageMetadataSettings;
    }

    public static class ImageMetadataSettings implements Parcelable {
        /**
         * Current video frame should be returned as Metadata
         */
        private boolean currentVideoFrameEnabled = false;
        /**
         * Dewarped image should be returned as Metadata
         */
        private boolean dewarpedImageEnabled = false;
        /**
         * Successful scan frame should be returned as Metadata
         */
        private boolean successfulScanFrameEnabled = false;

        /**
         * DebugImageMetadataSettings
         */
        private DebugImageMetadataSettings debugImageMetadataSettings;

        public ImageMetadataSettings() {
            this.debugImageMetadataSettings = new DebugImageMetadataSettings();
        }

        public boolean isCurrentVideoFrameEnabled() {
            return currentVideoFrameEnabled;
        }

        public void setCurrentVideoFrameEnabled(boolean currentVideoFrameEnabled) {
            this.currentVideoFrameEnabled = currentVideoFrameEnabled;
        }

        public boolean isDewarpedImageEnabled() {
            return dewarpedImageEnabled;
        }

        public void setDewarpedImageEnabled(boolean dewarpedImageEnabled) {
            this.dewarpedImageEnabled = dewarpedImageEnabled;
        }

        public boolean isSuccessfulScanFrameEnabled() {
            return successfulScanFrameEnabled;
        }

        public void setSuccessfulScanFrameEnabled(boolean successfulScanFrameEnabled) {
            this.successfulScanFrameEnabled = successfulScanFrameEnabled;
        }

        public DebugImageMetadataSettings getDebugImageMetadataSettings() {
            return debugImageMetadataSettings;
        }

        public void setDebugImageMetadataSettings(
                DebugImageMetadataSettings debugImageMetadataSettings) {
            if (debugImageMetadataSettings == null) {
                debugImageMetadataSettings = new DebugImageMetadataSettings();
            }
            this.debugImageMetadataSettings = debugImageMetadataSettings;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeByte(this.currentVideoFrameEnabled ? (byte) 1 : (byte) 0);
            dest.writeByte(this.dewarpedImageEnabled ? (byte) 1 : (byte) 0);
            dest.writeByte(this.successfulScanFrameEnabled ? (byte) 1 : (byte) 0);
            dest.writeParcelable(this.debugImageMetadataSettings, flags);
        }

        protected ImageMetadataSettings(Parcel in) {
            this.currentVideoFrameEnabled = in.readByte() != 0;
            this.dewarpedImageEnabled = in.readByte() != 0;
            this.successfulScanFrameEnabled = in.readByte() != 0;
            this.debugImageMetadataSettings = (DebugImageMetadataSettings) in.readParcelable(
                    DebugImageMetadataSettings.class.getClassLoader());
        }

        public static final Creator<ImageMetadataSettings> CREATOR = new Creator<ImageMetadataSettings>() {
            @Override
            public ImageMetadataSettings createFromParcel(Parcel source) {
                return new ImageMetadataSettings(source);
            }

            @Override
            public ImageMetadataSettings[] newArray(int size) {
                return new ImageMetadataSettings[size];
            }
        };

        public static class DebugImageMetadataSettings implements Parcelable {
            /**
             * Last image which is sent to OCR should be returned as Metadata.
             * Do not enable this if you do not know what you are doing.
             * It has large serialization overhead and can create delays.
             */
            private boolean ocrInputImageEnabled = false;
            /**
             * Image used for detection should be returned as Metadata.
             * Do not enable this if you do not know what you are doing.
             * It has large serialization overhead and can create delays.
             */
            private boolean detectionImageEnabled = false;
            /**
             * The last dewarped image (after detection) should be returned as Metadata.
             * Do not enable this if you do not know what you are doing.
             * It has large serialization overhead and can create delays.
             */
            private boolean dewarpedImageEnabled = false;
            /**
             * The last marked dewarped image (after detection) should be returned as Metadata.
             * Do not enable this if you do not know what you are doing.
             * It has large serialization overhead and can create delays.
             */
            private boolean markedDewarpedImageEnabled = false;

            public DebugImageMetadataSettings() {

            }

            public void setAll(boolean enabled) {
                this.ocrInputImageEnabled = enabled;
                this.detectionImageEnabled = enabled;
                this.dewarpedImageEnabled = enabled;
                this.markedDewarpedImageEnabled = enabled;
            }

            public boolean isDetectionImageEnabled() {
                return detectionImageEnabled;
            }

            public void setDetectionImageEnabled(boolean detectionImageEnabled) {
                this.detectionImageEnabled = detectionImageEnabled;
            }

            public boolean isOcrInputImageEnabled() {
                return ocrInputImageEnabled;
            }

            public void setOcrInputImageEnabled(boolean ocrInputImageEnabled) {
                this.ocrInputImageEnabled = ocrInputImageEnabled;
            }

            public boolean isDewarpedImageEnabled() {
                return dewarpedImageEnabled;
            }

            public void setDewarpedImageEnabled(boolean dewarpedImageEnabled) {
                this.dewarpedImageEnabled = dewarpedImageEnabled;
            }

            public boolean isMarkedDewarpedImageEnabled() {
                return markedDewarpedImageEnabled;
            }

            public void setMarkedDewarpedImageEnabled(boolean markedDewarpedImageEnabled) {
                this.markedDewarpedImageEnabled = markedDewarpedImageEnabled;
            }

            @Override
            public int describeContents() {
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeByte(this.ocrInputImageEnabled ? (byte) 1 : (byte) 0);
                dest.writeByte(this.detectionImageEnabled ? (byte) 1 : (byte) 0);
                dest.writeByte(this.dewarpedImageEnabled ? (byte) 1 : (byte) 0);
                dest.writeByte(this.markedDewarpedImageEnabled ? (byte) 1 : (byte) 0);
            }

            protected DebugImageMetadataSettings(Parcel in) {
                this.ocrInputImageEnabled = in.readByte() != 0;
                this.detectionImageEnabled = in.readByte() != 0;
                this.dewarpedImageEnabled = in.readByte() != 0;
                this.markedDewarpedImageEnabled = in.readByte() != 0;
            }

            public static final Creator<DebugImageMetadataSettings> CREATOR = new Creator<DebugImageMetadataSettings>() {
                @Override
                public DebugImageMetadataSettings createFromParcel(Parcel source) {
                    return new DebugImageMetadataSettings(source);
                }

                @Override
                public DebugImageMetadataSettings[] newArray(int size) {
                    return new DebugImageMetadataSettings[size];
                }
            };

        }
    }
}
