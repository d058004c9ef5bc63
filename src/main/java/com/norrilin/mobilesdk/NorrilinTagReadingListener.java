package com.norrilin.mobilesdk;

import android.graphics.Bitmap;

/**
 * The NorrilinTagReadingListener is a callback interface used to communicate the status of the NFC Tag reading to
 * the class that implements it. 
 */
public interface NorrilinTagReadingListener {
    /**
     * Callback called when tag is read successfully.
     * <p>
     * @param cardDetails NorrilinNFCCardDetails to be received from the NFC.
     * @param faceImage face image to be received from the NFC.
     * @param signatureImage signature image to be received from the NFC.
     * <p>
     */
    void tagReadSucceeded(NorrilinNFCCardDetails cardDetails, Bitmap faceImage, Bitmap signatureImage);

    /**
     * Callback called when tag reading failed.
     * <p>
     * @param message error message string.
     * <p>
     */
    void tagReadFailed(String message);
}
