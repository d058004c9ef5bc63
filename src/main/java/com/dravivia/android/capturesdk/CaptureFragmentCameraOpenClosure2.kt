/*
 * Opens the fragment's camera off the main thread: run() posts a task to
 * fragment.mBackgroundHandler, and nothing happens at all if that handler is null. The task checks
 * the CAMERA permission, gets the CameraManager and then opens the camera named by
 * fragment.cameraId. Before openCamera it acquires fragment.cameraOpenCloseLock. The lock is
 * released here only when openCamera throws; otherwise releasing it is left to
 * fragment.cameraStateCallback, which openCamera reports to on the same background handler.
 */
package com.dravivia.android.capturesdk

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.hardware.camera2.CameraAccessException
import android.hardware.camera2.CameraManager
import androidx.core.content.ContextCompat
import java.util.concurrent.TimeUnit

class CaptureFragmentCameraOpenClosure2(internal val fragment: CaptureFragment) : Runnable {
    /**
     * Lint cannot see that the permission check is done inside the posted block, right before
     * openCamera.
     */
    @SuppressLint("MissingPermission")
    override fun run() {
        // Open the camera on the background thread
        fragment.mBackgroundHandler?.post {
            // A fragment that is no longer attached has no activity, so the task ends without
            // opening anything.
            val activity = fragment.activity ?: return@post
            val permissionCheck = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA)
            // A missing permission returns silently, with no error shown and no camera opened.
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                return@post
            }
            val manager = activity.getSystemService(Context.CAMERA_SERVICE) as CameraManager?
            if (manager == null) {
                // A missing camera service is reported as a configuration failure, using the title
                // and message from uiConfig.
                fragment.handleErrorExiting(
                    fragment.uiConfig.cameraErrorTitle,
                    fragment.uiConfig.cameraErrorMessageConfigFailed
                )
                return@post
            }

            try {
                val cameraId = fragment.cameraId
                if (cameraId == null) {
                    // This returns before the lock is acquired, so there is nothing to release.
                    fragment.handleNullCameraId()
                    return@post
                }

                // Wait up to 2.5 seconds for the camera lock
                if (!fragment.cameraOpenCloseLock.tryAcquire(
                        2500,
                        TimeUnit.MILLISECONDS
                    )
                ) {
                    // This RuntimeException is not caught by the handlers below, so it escapes the
                    // posted task on the background thread.
                    throw RuntimeException("Time out waiting to lock camera opening.")
                }
                try {
                    manager.openCamera(cameraId, fragment.cameraStateCallback, fragment.mBackgroundHandler)
                } catch (e: CameraAccessException) {
                    // When openCamera throws, the camera never opens and no state callback will
                    // release the lock. It is released here, then rethrown so the outer handler
                    // reports it.
                    fragment.cameraOpenCloseLock.release()
                    throw e
                }
            } catch (e: CameraAccessException) {
                // Only CameraAccessException is turned into a user-facing error; other exceptions
                // from openCamera propagate.
                fragment.handleCameraPermissionError()
            } catch (e: InterruptedException) {
                // An interrupted tryAcquire is wrapped and rethrown rather than swallowed.
                throw RuntimeException("Interrupted while trying to lock camera opening.", e)
            }
        }
    }
}
