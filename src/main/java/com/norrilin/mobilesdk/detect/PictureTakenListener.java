/*
 * Receives captured image bytes with their pixel dimensions and camera picture format.
 */
package com.norrilin.mobilesdk.detect;

public interface PictureTakenListener{
    public void processPictureTaken(byte[] data, int width, int height, int format);
}
