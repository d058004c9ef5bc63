/*
 * Opens the default camera in onResume, or once the permission is granted, and releases it in
 * onPause. The preview starts only when both the camera and the surface exist: openCamera and
 * surfaceCreated each check the other's state, so whichever comes second starts it. Every preview
 * frame is decoded, and the first readable code finishes the activity with RESULT_OK and the text.
 * A denied permission, a missing camera or a failing preview ends it with RESULT_CANCELED.
 */
package com.dravivia.idowner.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.LuminanceSource;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;

/**
 * Shows the camera preview, decodes a QR code from its frames and returns the code's text under
 * the extra "data" (see Intents.obtainQRCodeData). Without a camera or its permission the result
 * is RESULT_CANCELED.
 */
@SuppressWarnings("deprecation")
public class QRCodeScannerActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    public static final String EXTRA_DATA = "data";
    /**
     * This request code is matched again in onRequestPermissionsResult.
     */
    private static final int CAMERA_PERMISSION_REQUEST = 19;

    /**
     * One reader serves every frame; decode resets it after each attempt.
     */
    private final QRCodeReader reader = new QRCodeReader();
    private SurfaceView preview;
    private Camera camera;
    /**
     * This flag is needed because the camera and the surface can become ready in either order.
     */
    private boolean surfaceReady;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        setContentView(preview);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            openCamera();
        } else {
            // onRequestPermissionsResult and the following onResume may both call openCamera,
            // which returns early once a camera is held.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The callback is cleared before the camera is released so that no frame arrives for a
        // released camera. Nulling the field lets the next onResume open a fresh camera.
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST) {
            // An empty grantResults, as when the request is interrupted, counts as denied.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                cancel();
            }
        }
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // Camera.open throws when the camera is busy or unavailable, and returns null when
            // there is no back-facing camera; both cases end in cancel.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            cancel();
            return;
        }
        camera.setPreviewCallback(this);
        if (surfaceReady) {
            startPreview();
        }
    }

    private void startPreview() {
        try {
            // The preview display must be set before startPreview; an IOException means the
            // surface cannot be used.
            camera.setPreviewDisplay(preview.getHolder());
            camera.startPreview();
        } catch (IOException e) {
            cancel();
        }
    }

    private void cancel() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void surfaceCreated(@NonNull SurfaceHolder holder) {
        surfaceReady = true;
        // If the camera opened first, the preview starts here instead of in openCamera.
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(@NonNull SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(@NonNull SurfaceHolder holder) {
        // After this, a camera reopened in onResume waits for the next surfaceCreated.
        surfaceReady = false;
    }

    /** Frames come in the camera's default NV21 format, whose first width * height bytes are the luminance. */
    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // The whole frame is the crop, with left and top at 0 and the full size. A 640 by 480
        // frame uses its first 307200 bytes as luminance, unmirrored.
        String text = decode(new PlanarYUVLuminanceSource(data, size.width, size.height, 0, 0, size.width, size.height, false));
        // isFinishing keeps a frame that arrives after the first success from setting the result
        // again.
        if (text != null && !isFinishing()) {
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_DATA, text));
            finish();
        }
    }

    /** @return the text of the QR code in the image, or null when none can be read. */
    private String decode(LuminanceSource source) {
        try {
            // HybridBinarizer reduces the luminance to black and white by local thresholds before
            // the QR reader searches it.
            return reader.decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            // The reset is in finally, so state from a failed or successful decode never carries
            // into the next frame.
            reader.reset();
        }
    }
}
