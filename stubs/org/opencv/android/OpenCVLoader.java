// Stands in for OpenCV's Android loader (org.opencv.android.OpenCVLoader): loads the desktop natives of org.openpnp:opencv for this machine.
package org.opencv.android;

public class OpenCVLoader {

    public static boolean initDebug() {
        try {
            nu.pattern.OpenCV.loadLocally();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }
}
