// Stand-in for the Microblink barcode SDK: why scanning cannot run.
package com.microblink.view;

public enum NotSupportedReason {
    INVALID_LICENSE_KEY,
    NO_CAMERA,
    BLACKLISTED_DEVICE,
    UNSUPPORTED_PROCESSOR_ARCHITECTURE,
    UNSUPPORTED_ANDROID_VERSION,
    NO_AUTOFOCUS_CAMERA,
    CUSTOM_UI_FORBIDDEN
}
