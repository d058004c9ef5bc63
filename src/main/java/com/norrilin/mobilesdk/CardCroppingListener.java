package com.norrilin.mobilesdk;

import android.app.Activity;
import android.graphics.Bitmap;

import java.util.HashMap;

/**
 * The CardCroppingListener is a callback interface used to communicate the status of the cropping
 * procedure to the class that implements it.
 */
public interface CardCroppingListener {
    /**
     * Callback called when barcode capture times out.
     * @param originalImage original image that is cropped.
     * @param data Hashamp that consists all the additional information about camera usage.
     * @param cropImage cropped image
     */
    void onBarcodeTimeOut(Bitmap originalImage, HashMap<String, Object> data, Bitmap cropImage);

    /**
     * Callback called when capture is cancelled.
     * @param originalImage original image that is cropped.
     * @param data Hashamp that consists all the additional information about camera usage.
     * @param cropImage cropped image
     */
    void onCancelCapture(Bitmap originalImage, HashMap<String, Object> data, Bitmap cropImage);

    /**
     * Callback called when capture if first initiate.
     */
    void onOriginalCapture(Bitmap originalImage);
    /**
     * Callback called when capture of card image finishes, and immediately before the start of the cropping procedure.
     */
    void onCardCroppingStart(Activity activity);

    /**
     * Callback called when static  frame is captured before transforming to the activity.
     */
    void onCardImageCaptured();

    /**
     * Callback called when the cropping procedure finished
     * @param image cropped image
     * @param type type of cropped image
     * @param data Hashamp that consists all the additional information about camera usage.
     */
    void onCardCroppingFinish(Bitmap image, int type, HashMap<String, Object> data);

    /**
     * Callback called when the cropping procedure finished
     * @param image cropped image
     * @param status status of cropped image
     * @param type type of cropped image
     * @param data Hashamp that consists all the additional information about camera usage.
     */
    void onCardCroppingFinish(Bitmap image, boolean status, int type, HashMap<String, Object> data);

    /**
     * Callback called when PDF417 reading finished
     *
     * @param data returns PDF Code as a string.
     */
    void onPDF417Finish(final String data);
}
