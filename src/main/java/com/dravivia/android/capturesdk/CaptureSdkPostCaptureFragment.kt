/*
 * Shows the image just captured for one document side, taken from the navigation arguments, and
 * sends the user onward. onActivityCreated picks the front or back file path by the current side,
 * decodes it into the preview and wires the retake action. The menu's next action chooses the
 * parameters for the following capture. Both routes pass the same UI configuration and image path
 * holder along, with only-capture mode switched off.
 */
package com.dravivia.android.capturesdk

import android.app.Activity
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.navigation.fragment.findNavController
import androidx.navigation.fragment.navArgs

import com.dravivia.android.capturesdk.utils.android.decodeAndRotateImageFile
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType

class CaptureSdkPostCaptureFragment : CaptureSdkBaseFragment() {
    val arguments: CaptureSdkPostCaptureFragmentArgs by navArgs()
    /**
     * Cached on first use, so if the fragment had no activity at that moment, the null is cached
     * too.
     */
    private val rootActivity by lazy {
        activity as CaptureSdkRootActivity?
    }

    override fun handleMenuActionNext() {
        // A passport, or any back side, keeps the current parameters. Any other front side moves
        // on to the back of the same document type and country. Example: an ID card front keeps
        // its type and country and gets side Back, while a passport front stays as it is.
        val nextOrRetryCaptureParams = if (arguments.eidCaptureParams.idDocumentType == IdDocumentType.Passport ||
            arguments.eidCaptureParams.idDocumentSide == IdDocumentType.DocumentSide.Back
        )
            arguments.eidCaptureParams
        else
            CaptureParameters(
                idDocumentType = arguments.eidCaptureParams.idDocumentType,
                idDocumentSide = IdDocumentType.DocumentSide.Back,
                countryCode = arguments.eidCaptureParams.countryCode
            )
        val action = CaptureSdkPostCaptureFragmentDirections.actionCaptureSecond(
            arguments.eidUiConfiguration,
            nextOrRetryCaptureParams.idDocumentType.value,
            nextOrRetryCaptureParams.idDocumentSide.value,
            nextOrRetryCaptureParams.countryCode,
            arguments.eidResultImageFilePaths
        ).apply {
            eidOnlyCapture = false
        }
        findNavController().navigate(action)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.post_capture_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        super.resetWindowFullScreen()
        val eidResultImageFilePaths = arguments.eidResultImageFilePaths

        if (arguments.eidCaptureParams.idDocumentSide == IdDocumentType.DocumentSide.Front) {
            setImage(eidResultImageFilePaths.frontImageFilePath)
        } else {
            setImage(eidResultImageFilePaths.backImageFilePath)
        }

        // Retake reuses the unchanged parameters and the image paths already stored.
        view!!.findViewById<TextView>(R.id.post_capture_fragment_action_retake)
            .setOnClickListener {
                val action = CaptureSdkPostCaptureFragmentDirections.actionRetryCapture(
                    arguments.eidUiConfiguration,
                    arguments.eidCaptureParams,
                    arguments.eidResultImageFilePaths
                ).apply {
                    eidOnlyCapture = false
                }
                findNavController().navigate(action)
            }
    }

    /**
     * A null path for this side ends the whole capture activity with RESULT_CANCELED instead of
     * showing a preview.
     */
    private fun setImage(imageFilePath: String?) {
        if (imageFilePath != null) {
            val bitMapFullImage = decodeAndRotateImageFile(imageFilePath)
            view!!
                .findViewById<ImageView>(R.id.post_capture_fragment_image_preview)
                .setImageBitmap(bitMapFullImage)
        } else {
            rootActivity?.setResult(Activity.RESULT_CANCELED)
            rootActivity?.finish()
        }
    }
}
