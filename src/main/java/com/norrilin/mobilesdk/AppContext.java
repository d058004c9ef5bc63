/*
 * Keeps one process-wide object that tracks whether the SDK is paused or busy, the progress of the
 * capture, crop, barcode and auth tasks, and a shared back-facing camera. Callers reach it only
 * through getInstance, which creates the object on first use. The four task states start as
 * NEVER_STARTED and go through synchronized accessors, while the paused and busy flags and the
 * camera are plain fields. getCamera opens the camera lazily, and releaseCamera tears it down and
 * clears the field, so the next getCamera opens a fresh one.
 */
package com.norrilin.mobilesdk;

import android.hardware.Camera;

/**
 * The AppContext is a singleton object we use to keep track of the application state.
 */
public class AppContext {

    private final static String CLASS_NAME = "com.norrilin.mobilesdk.AppContext";

    /**
     * Created lazily by getInstance and never reset, so all callers share the same task states and
     * camera for the life of the process.
     */
    private static AppContext instance;

    /**
     * Camera object
     */
    private Camera camera;

    private boolean paused = false;

    /**
     * Initialised to null here but overwritten with NEVER_STARTED by the only constructor, so the
     * getters return null only if a setter stores it.
     */
    private TaskState captureState = null;
    private TaskState cropState = null;
    private TaskState barcodeState = null;
    private TaskState authState = null;
    private boolean busy = false;
    private boolean croppingInProgress = false;

    /**
     * private constructor, used to setup initial parameters for the SDK
     */
    private AppContext() {
        this.captureState = TaskState.NEVER_STARTED;
        this.cropState = TaskState.NEVER_STARTED;
        this.barcodeState = TaskState.NEVER_STARTED;
        this.authState = TaskState.NEVER_STARTED;
    }

    public boolean isBusy() {
        return this.busy;
    }

    public void setBusy(boolean busy) {
        this.busy = busy;
    }

    /**
     * gets the AppContext instance.
     *
     * @return the the AppContext instance.
     */
    public static AppContext getInstance() {
        if (instance == null) {
            instance = new AppContext();
        }
        return instance;
    }

    /**
     * getter for the paused state of the SDK.
     *
     * @return if the app is paused.
     */
    public boolean isPaused() {
        return this.paused;
    }

    /**
     * setter for the paused state of the SDK.
     */
    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    /**
     * getter for the TaskState for a capture task.
     *
     * @return the current state of the capture task.
     */
    public synchronized TaskState getCaptureState() {
        return captureState;
    }

    /**
     * setter for the TaskState of a capture task.
     *
     * @param captureState  the state of the capturing task.
     */
    public synchronized void setCaptureState(TaskState captureState) {
        this.captureState = captureState;
    }

    /**
     * getter for the TaskState for a cropping task.
     *
     * @return the current state of the cropping task.
     */
    public synchronized TaskState getCropState() {
        return cropState;
    }

    /**
     * setter for the TaskState for a cropping task.
     *
     * @param cropState  the state of the cropping task.
     */
    public synchronized void setCropState(TaskState cropState) {
        this.cropState = cropState;
    }

    public synchronized TaskState getBarcodeState() {
        return barcodeState;
    }

    public synchronized void setBarcodeState(TaskState barcodeState) {
        this.barcodeState = barcodeState;
    }

    public synchronized TaskState getAuthState() {
        return authState;
    }

    public synchronized void setAuthState(TaskState authState) {
        this.authState = authState;
    }

    /**
     * The capture screens report the end of a crop here; it is the state the controller marks
     * RUNNING when it opens a card camera and reads as getCroppingState.
     */
    public synchronized void setTaskState(TaskState taskState) {
        this.barcodeState = taskState;
    }

    public synchronized void setCroppingInProgress(boolean croppingInProgress) {
        this.croppingInProgress = croppingInProgress;
    }

    public synchronized boolean isProcessing() {
        return croppingInProgress;
    }

    /**
     * The hold-steady text stays up while a captured frame is being cropped.
     */
    public synchronized boolean isHoldSteadyTextEnabled() {
        return croppingInProgress;
    }

    /**
     * The liveness result is the busy flag that the facial screen sets once it saw a live face.
     */
    public boolean getFaceLivelinessDetection() {
        return this.busy;
    }

    /**
     * Called when a capture screen stops: no crop is then in progress for it.
     */
    public synchronized void clear() {
        this.croppingInProgress = false;
    }

    public void onActivityDetached() {
        clear();
    }






    /*************************
     * CAMERA HANDLING STUFF
     *************************/
    /**
     * getter for the device camera, if none exists, we attempt to create one.
     *
     * @return the device camera.
     */
    public Camera getCamera() {
        // If Camera.open throws, the exception is swallowed and the field stays null. This call
        // then returns null, and the next call tries to open the camera again.
        if (this.camera == null) {
            try {
                this.camera = Camera.open(findBackCameraId());
            } catch (Exception e) {
            }
        }
        return this.camera;
    }

    /**
     * helper method to determine the proper back-facing camera for the device
     *
     * @return  the ID of the camera, or 0 if none faces back.
     */
    private int findBackCameraId(){
        int cameraId = 0;
        int numberOfCameras = Camera.getNumberOfCameras();
        // Stops at the first back-facing camera found, so on a device with several the lowest ID
        // wins.
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * method to release the device camera (and free up the resources)
     */
    public void releaseCamera() {
        if (this.camera != null) {

            // Each teardown step has its own try block, so a failure in stopping the preview or
            // clearing the callback does not skip the release.
            try {
                this.camera.stopPreview();
            } catch (Exception ex) {
            }

            try {
                this.camera.setPreviewCallback(null);
            } catch (Exception ex) {
            }

            try {
                this.camera.release();
            } catch (Exception ex) {
            } finally {
                // Cleared in finally so the field is null even when release throws, which lets
                // getCamera open a new camera next time.
                this.camera = null;
            }
        }
    }
}
