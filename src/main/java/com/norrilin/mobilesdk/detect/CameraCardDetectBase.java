package com.norrilin.mobilesdk.detect;

/**
 * Marker interface for the camera card capture activities.
 */
public interface CameraCardDetectBase {

}
