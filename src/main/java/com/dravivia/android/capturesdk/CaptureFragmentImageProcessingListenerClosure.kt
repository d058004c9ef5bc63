/*
 * Receives ImageProcessingManager results for the capture fragment. For each preview frame it
 * hands the bitmap to the debugging fragment and sets the overlay to FEATURED or NORMAL, depending
 * on whether a document rectangle was found. For the final still it cleans up the overlay and
 * center-crops the image when no rectangle was found. It then stores the JPEG path under the
 * current document side, and either returns the results to the calling activity or navigates to
 * the post-capture screen.
 */
package com.dravivia.android.capturesdk

import android.graphics.Bitmap
import android.graphics.PointF
import android.view.View
import android.widget.ImageView
import androidx.navigation.fragment.findNavController
import com.dravivia.android.capturesdk.opencv.ImageProcessingManager
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType

class CaptureFragmentImageProcessingListenerClosure(internal val fragment: CaptureFragment) : ImageProcessingManager.ImageProcessingListener {
    override fun frameProcessed(bitmap: Bitmap?, detectedRect: Array<PointF>?) {

        // The bitmap is forwarded as received, including null.
        fragment.debuggingFragment.frameProcessed(bitmap)

        // Change UI based on whether or not the frame contains an ID Document
        fragment.overlayView.post {
            // Running inside overlayView.post keeps the view change on the UI thread, whichever
            // thread delivered the frame.
            if (detectedRect == null) {
                // nothing was detected
                fragment.overlayView.setState(VisorView.DetectionState.NORMAL)
            } else {
                // a rectangle was detected
                fragment.overlayView.setState(VisorView.DetectionState.FEATURED)
            }
        }
    }

    override fun finalImageProcessed(jpegFilePath: String?, detectedRect: Array<PointF>?) {
        // The !! throws if the fragment's view has already been destroyed.
        val cameraImageView =
            fragment.view!!.findViewById<View>(R.id.capture_fragment_still_image) as ImageView
        cameraImageView.post {
            // The overlay cleanup is posted again, so it runs after the rest of this block.
            fragment.overlayView.post(object : Runnable {
                override fun run() {
                    fragment.overlayView.cleanUpAfterImageCapture()
                }
            })

            // If nothing was detected then perform an approximate center crop
            if (detectedRect == null) {
                // This crops the file at jpegFilePath, which can be null here.
                fragment.approximateAutoCropResultImage(jpegFilePath)
            }

            // Store image file path in result object
            if (fragment.args.eidCaptureParams.idDocumentSide == IdDocumentType.DocumentSide.Front) {
                // If the side is neither Front nor Back, no path is recorded.
                fragment.args.eidResultImageFilePaths.frontImageFilePath = jpegFilePath
            } else if (fragment.args.eidCaptureParams.idDocumentSide == IdDocumentType.DocumentSide.Back) {
                fragment.args.eidResultImageFilePaths.backImageFilePath = jpegFilePath
            }

            // With eidOnlyCapture set, results go straight back to the caller and the post-capture
            // screen is skipped.
            if (fragment.args.eidOnlyCapture) {
                fragment.returnResults(
                    fragment.args.eidResultImageFilePaths,
                    fragment.args.eidCaptureParams,
                    fragment.args.eidUiConfiguration)
            } else {
                val navigation = CaptureFragmentDirections.actionCaptureToPostCapture(
                    fragment.args.eidUiConfiguration,
                    fragment.args.eidCaptureParams,
                    fragment.args.eidResultImageFilePaths
                )
                fragment.findNavController().navigate(navigation)
            }
        }
    }

    override fun errorProcessing() {
    }

}
