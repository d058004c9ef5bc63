/*
 * Starts the capture flow. It locks portrait mode, reads the launch parameters from the Intent
 * extras and copies them into a Bundle. It then checks the only-capture rules and starts the
 * navigation graph with that Bundle as its start arguments. The companion's static initializer
 * loads OpenCV when the class is first initialized. Back presses reach the navigation stack only
 * while the capture screen is the first child fragment; elsewhere the activity closes.
 */
package com.dravivia.android.capturesdk

import android.content.pm.ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity
import androidx.navigation.findNavController

import com.dravivia.android.capturesdk.model.EidResultImageFilePaths
import com.dravivia.assuresdk.basesdk.EvidentError
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentRegion
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType

import org.opencv.android.OpenCVLoader

class CaptureSdkRootActivity : AppCompatActivity() {
    companion object {
        init {
            OpenCVLoader.initDebug()
        }

        const val FRAGMENT_DIALOG = "dialog"

        const val REQUEST_IMAGE = 836
        const val MINIMUM_CAPTURE_BORDER = 140

        const val PARAM_UI_CONFIG = "eid_capture_ui_configuration"
        const val PARAM_DOCUMENT_TYPE = "eid_document_type"
        const val PARAM_DOCUMENT_SIDE = "eid_document_side"
        const val PARAM_DOCUMENT_REGION = "eid_document_region"
        const val PARAM_DOCUMENT_COUNTRY = "eid_document_country_code"
        const val PARAM_EVIDENT_API_ENVIRONMENT = "eid_api_environment"
        const val PARAM_CAPTURE_PARAMS = "eid_capture_parameter"
        const val PARAM_REQUEST_ONLY_CAPTURE = "eid_request_only_capture"

        const val RESULT_JPEG_FILES = "eid_result_images"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        requestedOrientation = SCREEN_ORIENTATION_PORTRAIT
        setContentView(R.layout.capture_root_activity)
        title = "Capture SDK"

        // Only a completely missing extras Bundle fails here. A single missing extra becomes null,
        // the UI configuration falls back to its default, and only-capture falls back to false.
        val bundle = intent.extras ?: throw EvidentError.ParameterError(
            "Missing Parameters. Please provide an ApiEnvironment or Country-Code " +
                    "where the Identity Document was issued."
        )

        val environmentName = bundle.getString(PARAM_EVIDENT_API_ENVIRONMENT)
        // The casts are nullable, so an absent key yields null, while a value of another type
        // would throw ClassCastException.
        val idDocumentType: IdDocumentType? =
            bundle.getSerializable(PARAM_DOCUMENT_TYPE) as IdDocumentType?
        val idDocumentSide: IdDocumentType.DocumentSide? =
            bundle.getSerializable(PARAM_DOCUMENT_SIDE) as IdDocumentType.DocumentSide?
        val idDocumentRegion: IdDocumentRegion? =
            bundle.getSerializable(PARAM_DOCUMENT_REGION) as IdDocumentRegion?
        val idDocumentCountry = bundle.getString(PARAM_DOCUMENT_COUNTRY)
        val captureUiConfig: CaptureSdkUiConfiguration =
            bundle.getParcelable(PARAM_UI_CONFIG) ?: CaptureSdkUiConfiguration()

        val onlyCapture = bundle.getBoolean(PARAM_REQUEST_ONLY_CAPTURE, false)

        // Starts empty and travels in the navigation arguments, so later screens receive the image
        // paths and pass them on.
        val eidResultImageFilePaths = EidResultImageFilePaths()

        // Type, side and region are stored as their string value. Null extras are skipped rather
        // than stored, so those keys are simply absent from the Bundle.
        val captureParamBundle = Bundle().apply {
            putParcelable(
                "EidUiConfiguration",
                captureUiConfig
            )
            putBoolean(
                "EidOnlyCapture",
                onlyCapture
            )
            idDocumentType?.let {
                putString("EidIdDocumentType", it.value)
            }
            idDocumentSide?.let {
                putString("EidIdDocumentSide", it.value)
            }
            idDocumentRegion?.let {
                putString("EidIdDocumentRegion", it.value)
            }
            environmentName?.let {
                putString("EidApiEnvironment", it)
            }
            idDocumentCountry?.let {
                putString("EidIdDocumentCountry", it)
            }
            putParcelable(
                "EidResultImageFilePaths",
                eidResultImageFilePaths
            )
        }
        // These checks run before setGraph, so a failure throws out of onCreate before any screen
        // is shown. Example: only-capture with a type but no side throws here.
        if (onlyCapture && (idDocumentType == null || idDocumentSide == null))
            throw EvidentError.ParameterError(
                "Missing Parameters. Document Type and Document Side are " +
                        "required when \"captureOnly\" is set to true"
            )

        // Example: only-capture with Passport and Back throws, while Passport with Front passes.
        // Without only-capture neither check applies.
        if (onlyCapture && idDocumentType == IdDocumentType.Passport && idDocumentSide != IdDocumentType.DocumentSide.Front)
            throw EvidentError.ParameterError(
                "Incorrect Document Side. For ${IdDocumentType.Passport}, " +
                        "Document Side should always be ${IdDocumentType.DocumentSide.Front}"
            )

        // Obtain instance of NavController from the hosting fragment
        val controller = findNavController(R.id.capture_root_activity_nav_host_fragment)
        // setGraph hands the Bundle to the graph's start destination as its arguments.
        controller.setGraph(R.xml.capture_nav_graph, captureParamBundle)
    }

    override fun onBackPressed() {
        // Navigate back only from the capture screen; any other screen closes the activity
        val navHostFragment = supportFragmentManager.findFragmentById(R.id.capture_root_activity_nav_host_fragment)
        // The !! throws if no fragment has the host id. The first child fragment is treated as the
        // current screen.
        val fragChillsFrag = navHostFragment!!.childFragmentManager.fragments
        // While the capture screen is showing, default back handling runs. An empty list or any
        // other screen finishes the activity without setting a result here.
        if (fragChillsFrag.size > 0 && fragChillsFrag[0] is CaptureFragment) {
            super.onBackPressed()
        } else {
            finish()
        }
    }
}
