// Stands in for OpenCV's Android camera view (org.opencv.android.CameraBridgeViewBase): only the frame interface the app implements.
package org.opencv.android;

import org.opencv.core.Mat;

public abstract class CameraBridgeViewBase {

    public interface CvCameraViewFrame {
        Mat rgba();

        Mat gray();
    }
}
