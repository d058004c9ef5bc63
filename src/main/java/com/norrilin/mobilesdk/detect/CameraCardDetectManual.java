/*
 * Runs the capture screen in MANUAL mode and turns each taken picture into a cropping job.
 * processPictureTaken first tells the cropping listener that an image was captured. It then starts
 * CroppingTaskManual on the raw bytes with the controller's width, the preview size, the card
 * type, a front-side flag and the flip value.
 */
package com.norrilin.mobilesdk.detect;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.norrilin.mobilesdk.NorrilinAndroidMobileSDKController;
import com.norrilin.mobilesdk.task.CroppingTaskManual;

import zallenix.zcard.ZCard;

/**
 * Card capture activity running in manual mode.
 */
public class CameraCardDetectManual extends CameraCardDetectActivityBase {

    private final static String logTag = CameraCardDetectManual.class.getName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, Mode.MANUAL);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    //Send the raw image to be cropped and fixed before saving
    @Override
    public void processPictureTaken(byte[] data,
                                    int previewWidth, int previewHeight, int flip) {
        if (NorrilinAndroidMobileSDKController.getInstance() != null && NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener() != null) {
            NorrilinAndroidMobileSDKController.getInstance().getCardCroppingListener().onCardImageCaptured();
        }

        // Without the controller singleton no task is started, since its width is required.
        if (NorrilinAndroidMobileSDKController.getInstance() != null) {
            // From Honeycomb on, the thread pool executor lets the task run in parallel instead of
            // on the serial default executor; older releases use plain execute.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                // The negated isBackSide is passed, so the task receives true when the front side
                // is being captured.
                new CroppingTaskManual(this, data, NorrilinAndroidMobileSDKController.getInstance().getWidth(), previewWidth, previewHeight,
                        cardType, !isBackSide, flip).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            } else {
                new CroppingTaskManual(this, data, NorrilinAndroidMobileSDKController.getInstance().getWidth(), previewWidth, previewHeight,
                        cardType, !isBackSide, flip).execute();
            }
        }
    }

    public void processDetected(int[] from, byte[] data, ZCard card) {

    }
}
