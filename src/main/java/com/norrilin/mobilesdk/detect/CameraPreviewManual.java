/*
 * Camera preview for manual capture: a tap on the view starts focusing and then takes one JPEG
 * picture, which goes to the PictureTakenListener. The tap handler is armed in surfaceCreated,
 * removes itself on the first tap and is armed again when takePicture fails. applyPreviewSize runs
 * the base helpers in two passes around a view resize and retries with the next preview size when
 * startPreview fails.
 */
package com.norrilin.mobilesdk.detect;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.View;

import com.norrilin.mobilesdk.util.Utils;
import com.android.zcardcapture.ViewBracketsView;

public class CameraPreviewManual extends CameraPreviewBase
        implements Camera.PictureCallback{
    private static final String TAG = "com.norrilin.mobilesdk.detect.CameraPreviewManual";

    public CameraPreviewManual(Activity activity, int cameraIndex, ViewBracketsView overlayView, LayoutMode layoutMode, Intent intent, int resizeWidth, int resizeHeight, PictureTakenListener pictureTakenListener) {
        // The intent must carry extras; the card type is read from the "cardType" int, which
        // Bundle returns as 0 when it is absent.
        super(activity, layoutMode, cameraIndex, intent.getExtras().getInt("cardType"), resizeWidth, resizeHeight, pictureTakenListener);
        tapToFocus = true;
        setClickable(true);
    }
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        super.surfaceCreated(holder);
        enableTapCapture();
    }
    /**
     * The handler casts the activity to CameraCardDetectActivityBase, so the view must be hosted
     * by one. It detaches itself and turns off clicks before focusing, so further taps don't start
     * another capture.
     */
    private void enableTapCapture() {
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ((CameraCardDetectActivityBase)activity).setHoldSteadyTextVisibility(View.VISIBLE);
                setClickable(false);
                setOnClickListener(null);
                if (camera != null) {
                    startAutoFocus();
                }
            }
        });
    }
    @Override
    protected void applyPreviewSize(final int availableWidth, final int availableHeight) {
        if(camera==null) return;
        // The preview is stopped because the camera parameters are changed below.
        camera.stopPreview();
        Camera.Parameters cameraParameters = camera.getParameters();
        // apply it to our needs
        boolean isPortrait = isPortrait2();
        // if we did not apply layout, then we need to do so now
        if (!layoutApplied) {
            Camera.Size selectedPreviewSize = findBestPreviewSize(isPortrait, availableWidth, availableHeight);
            Camera.Size selectedPictureSize = findPictureSize(selectedPreviewSize);
            previewSize = selectedPreviewSize;
            pictureSize = selectedPictureSize;
            // resize the surface to the selected preview size
            layoutApplied = adjustSurfaceLayoutSize2(selectedPreviewSize, isPortrait,
                    availableWidth, availableHeight);
            // if the SurfaceView changed size, then we need to defer
            // our changes until the next call to surfaceChanged
            if (layoutApplied && reentryDepth<=1) {
                return;
            }
        }
        // Reached on the second pass or on a first pass with no resize: push the parameters, clear
        // the flag so a later change starts over, and start the preview.
        applyCameraParameters(cameraParameters, isPortrait);
        layoutApplied = false;
        try {
            camera.startPreview();
            if (readyCallback != null) {
                readyCallback.onPreviewReady();
            }
        } catch (Exception ex) {
            Utils.log(TAG, "Failed to start preview: " + ex.getMessage());
            // The failing size is dropped and surfaceChanged is called again at depth 2, so the
            // deferral above is skipped and the next best size is tried at once. This repeats
            // until startPreview succeeds or the list is empty.
            previewSizes.remove(previewSize);
            previewSize = null;
            if (previewSizes .size() > 0) {
                surfaceChanged(null,0,availableWidth,availableHeight);
            } else {
                Utils.log(TAG, "Gave up starting preview");
            }
        }
    }
    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Reached as the JPEG callback of takePicture; the reported size is the camera's current
        // picture size, which may be the halved one from applyCameraParameters.
        camera.stopPreview();
        int width = camera.getParameters().getPictureSize().width;
        int height = camera.getParameters().getPictureSize().height;
        this.pictureListener.processPictureTaken(data, width, height, camera.getParameters().getPictureFormat());
    }
    /**
     * When auto mode is listed it is set first and autoFocus is posted 100 ms later on a Handler
     * bound to the calling thread; otherwise autoFocus runs at once. Without autofocus support, or
     * on any RuntimeException, the picture is taken directly.
     */
    private void startAutoFocus() {
        try {
            if (autoFocusSupported) {
                camera.cancelAutoFocus();
                if (camera.getParameters() != null && camera.getParameters().getSupportedFocusModes() != null) {
                    if (camera.getParameters().getSupportedFocusModes().contains(Camera.Parameters.FOCUS_MODE_AUTO)) {
                        Camera.Parameters parameter = camera.getParameters();
                        parameter.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
                        camera.setParameters(parameter);
                        new Handler().postDelayed(new Runnable(){
                            public void run(){
                                camera.autoFocus(CameraPreviewManual.this);
                            }
                        }, 100);
                    }
                    else {
                        camera.autoFocus(this);
                    }
                }
                else
                {
                    camera.autoFocus(this);
                }
            } else {
                takePicture();
            }
        } catch (RuntimeException e) {
            takePicture();
        }

    }

    /**
     * Only the JPEG callback is passed. On failure the tap handler is armed again so the user can
     * tap to retry.
     */
    public void takePicture() {
        try {
            camera.takePicture(null, null, null, CameraPreviewManual.this);
            camera.cancelAutoFocus();
        } catch (Exception e) {
            Utils.log(TAG, "Failed to take picture: " + e.getMessage());
            enableTapCapture();
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        takePicture();
    }

}
