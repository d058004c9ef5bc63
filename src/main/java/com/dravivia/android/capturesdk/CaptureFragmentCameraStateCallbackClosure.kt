/*
 * Handles camera2 device state changes for the fragment. Each callback first releases
 * cameraOpenCloseLock, pairing with the acquire made before openCamera. It then either stores the
 * opened device and starts a capture session, or closes the device and clears
 * fragment.cameraDevice.
 */
package com.dravivia.android.capturesdk

import android.hardware.camera2.CameraDevice

class CaptureFragmentCameraStateCallbackClosure(private val fragment: CaptureFragment) :
    CameraDevice.StateCallback() {
    override fun onOpened(cameraDevice: CameraDevice) {
        // This method is called when the camera is opened.  We create the capture session here.
        fragment.cameraOpenCloseLock.release()
        fragment.cameraDevice = cameraDevice
        fragment.captureSessionCreate()
    }

    override fun onDisconnected(cameraDevice: CameraDevice) {
        fragment.cameraOpenCloseLock.release()
        cameraDevice.close()
        fragment.cameraDevice = null
    }

    override fun onError(cameraDevice: CameraDevice, error: Int) {
        fragment.cameraOpenCloseLock.release()
        cameraDevice.close()
        fragment.cameraDevice = null
        // On an error it also finishes the hosting activity, if the fragment is still attached.
        fragment.activity?.finish()
    }
}
