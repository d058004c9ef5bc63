// Stand-in for the Microblink barcode SDK: asks for the camera permission and shows a notice while it is not granted.
package com.microblink.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.microblink.library.R;

public class CameraPermissionManager {
    private static final int REQUEST_CAMERA = 69;

    private final Activity activity;
    private TextView overlay;

    public CameraPermissionManager(Activity activity) {
        this.activity = activity;
    }

    private boolean isGranted() {
        return activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
    }

    /** A notice to lay over the preview while the permission is missing, or null when it is granted. */
    public View getAskPermissionOverlay() {
        if (isGranted()) {
            return null;
        }
        if (overlay == null) {
            overlay = new TextView(activity);
            overlay.setText(R.string.mbCameraNotAllowed);
            overlay.setGravity(Gravity.CENTER);
            overlay.setTextColor(Color.WHITE);
            overlay.setBackgroundColor(Color.BLACK);
        }
        return overlay;
    }

    public void askForCameraPermission() {
        activity.requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA && overlay != null) {
            overlay.setVisibility(isGranted() ? View.GONE : View.VISIBLE);
        }
    }
}
