// Stand-in for the Microblink barcode SDK: a view that shows the camera preview and follows its host's lifecycle.
package com.microblink.view;

import android.content.Context;
import android.widget.FrameLayout;

public abstract class BaseCameraView extends FrameLayout {
    public enum CameraViewState {
        DESTROYED,
        CREATED,
        STARTED,
        RESUMED
    }

    protected CameraViewState cameraViewState = CameraViewState.DESTROYED;

    protected BaseCameraView(Context context) {
        super(context);
    }

    public CameraViewState getCameraViewState() {
        return cameraViewState;
    }
}
