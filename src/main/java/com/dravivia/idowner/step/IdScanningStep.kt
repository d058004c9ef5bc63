package com.dravivia.idowner.step

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.dravivia.android.capturesdk.CaptureParameters
import com.dravivia.android.capturesdk.model.EidResultImageFilePaths
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentRegion
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType
import com.dravivia.idowner.IdOwnerApplication
import com.dravivia.idowner.R
import com.dravivia.idowner.idscanner.IdScanConfigurationFragment
import com.dravivia.idowner.idscanner.IdScanFailureFragment
import com.dravivia.idowner.idscanner.IdScanUnknownErrorFragment
import com.dravivia.idowner.idscanner.IdScannerFragment
import com.dravivia.idowner.idscanner.IdScannerFragmentBuildVariant
import com.dravivia.idowner.idscanner.IdScannerProvider
import com.dravivia.idowner.idscanner.InternationalDocScanConfigDetails
import com.dravivia.idowner.model.ApiServiceKey
import com.dravivia.idowner.model.AttrData
import com.dravivia.idowner.model.InputAttrSpecific
import com.dravivia.idowner.service.ApiService
import com.dravivia.idowner.task.NorrilinProxyPostTask
import com.dravivia.idowner.task.ReportErrorAction
import com.dravivia.idowner.ui.AppActionBar
import com.dravivia.idowner.utils.LocaleUtils

/** Manages the step to scan an ID document. */
class IdScanningStep :
    BaseScanningStep(),
    IdScannerFragment.ScanningResultsListener,
    IdScanConfigurationFragment.IdScanConfigurationActionListener,
    IdScannerFragment.InformationProvider,
    IdScannerFragment.CapturedImagesReviewer,
    IdScanFailureFragment.IdScanFailureActionListener,
    IdScanUnknownErrorFragment.IdScanUnknownErrorActionListener {

    private val evidentApiService: ApiService
        get() = (application as IdOwnerApplication).apiService!!

    // Country and document type configuration for the scan, derived from the requested attributes
    private var internationalDocScanConfigDetails: InternationalDocScanConfigDetails? = null

    // Supplies a proxy result in place of the real one, for tests.
    var proxyTestResultProvider: (() -> String)? = null

    // Fragment that provides the actual ID image scanning support, and responds to scanner actions
    private val idScannerFragment: IdScannerFragmentBuildVariant by lazy(IdScanningStepIdScannerFragmentClosure2)

    // Fragment that populates UI for ID scanning screen when configuration details need to be
    // determined before starting the scanning process (i.e. country of issuance and/or doc type)
    private val idScanConfigurationFragment = IdScanConfigurationFragment()

    // Fragment displayed to user when ID image scan cannot be automatically confirmed as legible.
    private val idScanFailureFragment = IdScanFailureFragment(this)

    // Fragment shown when a generic error occurs, for presenting the user with option to exit the
    // step.
    private val idScanUnknownErrorFragment = IdScanUnknownErrorFragment()

    // Keeps track of number of failed attempts to upload a pair of images recognizable as an ID.
    // Once the mandatory retry count is reached, the user may use the images anyway.
    private var idUploadAttemptCount = 0

    // Pre-flight upload task currently running, if any
    private var preFlightPostTask: AsyncTask<*, *, *>? = null

    val mandatoryRetryCount: Int
        get() = MANDATORY_RETRY_COUNT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.id_scanning_activity)

        if (rqst == null) {
            finish()
            return
        }

        AppActionBar(
            this as AppCompatActivity,
            "",
            rqst.rp.wordmarkUri,
            AppActionBar.HomeMode.BACK
        ).also {
            findViewById<LinearLayout>(R.id.id_scanning_toolbar_container).addView(it)
        }

        val countString = String.format(
            LocaleUtils.getCurrentLocale(this),
            getString(R.string.step_base_number_of),
            plan.getStepNumberForLabel(),
            plan.getStepCount()
        )
        findViewById<TextView>(R.id.id_scanning_step_count_label).text = countString

        populateRequestedInternationalScanningAttrs()

        internationalDocScanConfigDetails?.apply {
            if (isInternationalScan && (canSelectCountry() || canSelectDocType())) {
                showIdScanConfigurationFragment()
            } else {
                showIdScannerFragment()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 836) {
            if (resultCode == Activity.RESULT_OK) {
                processIdScannerResult(data)?.let {
                    idScannerFragment.imageCaptureComplete(it.first, it.second)
                } ?: run {
                    handleIdScannerError()
                }
            } else {
                handleIdScannerError()
            }
        }
    }

    override fun onDestroy() {
        preFlightPostTask?.cancel(true)
        preFlightPostTask = null
        super.onDestroy()
        deleteIdImageFiles()
        idScannerFragment.cleanupIdScannerProvider()
    }

    private fun handleIdScannerError() {
        idScannerFragment.idScannerError(IdScannerProvider.IdScannerError.SCAN_FAILED)
    }

    /**
     * Processes result data from the capture SDK activity when they are from an ID capture attempt.
     * @param resultData Returned result Intent from the capture SDK, may be null if no data
     * returned
     * @return Pair of a string defining a file path to a captured image and an enum value
     * defining the type of image returned, or null if no image returned
     */
    private fun processIdScannerResult(
        resultData: Intent?
    ): Pair<String, IdScannerProvider.ImageType>? {
        if (resultData == null) {
            return null
        }

        val imageCaptureResult =
            resultData.getParcelableExtra<EidResultImageFilePaths>("eid_result_images")
        val captureParameters =
            resultData.getParcelableExtra<CaptureParameters>("eid_capture_parameter")

        val imageSideName: String? =
            when (captureParameters?.idDocumentSide) {
                IdDocumentType.DocumentSide.Front -> FRONT_IMAGE_PREFIX
                IdDocumentType.DocumentSide.Back -> BACK_IMAGE_PREFIX
                else -> null
            }

        if (imageCaptureResult != null && captureParameters != null && imageSideName != null) {
            var imageBitmap: Bitmap? = null
            try {
                imageBitmap =
                    generateBitmapFromCaptureSdkResult(
                        imageCaptureResult,
                        captureParameters
                    )
                if (imageBitmap == null) {
                    return null
                }

                val path = idScannerFragment.saveCapturedImage(imageBitmap, imageSideName, ".jpg")
                if (path != null) {
                    val imageType =
                        if (captureParameters.idDocumentSide == IdDocumentType.DocumentSide.Front) {
                            IdScannerProvider.ImageType.DOCUMENT_FRONT
                        } else {
                            IdScannerProvider.ImageType.DOCUMENT_BACK
                        }
                    return Pair(path, imageType)
                }
            } finally {
                imageBitmap?.recycle()
            }
        }

        return null
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        if (requestCode == 41) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                idScannerFragment.postPermissionGrantAction()
            } else {
                // Show alert to redirect to settings
                val builder = AlertDialog.Builder(this)
                builder.setTitle(getString(R.string.id_scanner_title_error_camera_access))
                builder.setMessage(getString(R.string.id_scanner_subtitle_error_camera_access))
                builder.setNeutralButton(
                    R.string.id_scanner_action_button_error_camera_access
                ) { dialog: DialogInterface, which: Int ->
                    dialog.dismiss()
                    try {
                        val myAppSettings =
                            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).also { it ->
                                it.data = Uri.fromParts("package", packageName, null)
                            }
                        startActivity(myAppSettings)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                builder.show()
            }
        }
    }

    /** Called by idScannerFragment when specific attributes have scanning success. */
    override fun sendIdScannerData(attrDataList: List<AttrData>) {
        super.submitDataAndContinue(attrDataList)
    }

    /** Called by idScannerFragment when they need to display an error modal. */
    override fun showErrorMessage(title: String, message: String) {
        showErrorAlert(title, message)
    }

    /** Called by idScannerFragment when they need to finish the activity. */
    override fun exitActivity() {
        finish()
    }

    /** Called by idScannerFragment when the captured images have been reviewed. */
    override fun reviewCapturedImages(frontImageFilePath: String, backImageFilePath: String?) {
        internationalDocScanConfigDetails?.let { config ->
            val documentType = config.documentType
            val idScanAttrData =
                AttrData.makeIdScanAttrData(
                    config,
                    documentType,
                    true,
                    frontImageFilePath,
                    backImageFilePath
                )
            if (idScanAttrData != null) {
                preFlightPostTask = NorrilinProxyPostTask(
                    evidentApiService,
                    idScanAttrData,
                    rqst!!,
                    proxyTestResultProvider,
                    object : NorrilinProxyPostTask.ResultHandler {
                        override fun onComplete(
                            status: NorrilinProxyPostTask.IdScanPreFlightCheckStatus,
                            reasons: ArrayList<NorrilinProxyPostTask.IdScanPreFlightCheckFailureReasons>
                        ) {
                            findViewById<View>(R.id.id_scanning_step_progress_bar).visibility =
                                View.GONE

                            when (status) {
                                NorrilinProxyPostTask.IdScanPreFlightCheckStatus.OK -> {
                                    if (shouldTakeSelfie()) {
                                        showIdScannerFragment(
                                            IdScannerFragment.RetryStartStates.ACCEPT_REVIEWED_IMAGES,
                                            true
                                        )
                                    } else {
                                        continueWithPreFlightImages()
                                    }
                                }
                                NorrilinProxyPostTask.IdScanPreFlightCheckStatus.FAILED -> {
                                    val modifiedReasons =
                                        if (reasons.contains(
                                                NorrilinProxyPostTask.IdScanPreFlightCheckFailureReasons.PROVIDER
                                            )
                                        ) {
                                            // if the failure is due to missing provider, don't show
                                            // reason
                                            arrayListOf()
                                        } else {
                                            reasons
                                        }
                                    showIdScanFailureFragment(
                                        status,
                                        modifiedReasons,
                                        frontImageFilePath,
                                        backImageFilePath
                                    )
                                }
                                NorrilinProxyPostTask.IdScanPreFlightCheckStatus.WAITING -> {
                                    showIdScannerFragment(
                                        IdScannerFragment.RetryStartStates.ACCEPT_REVIEWED_IMAGES,
                                        false
                                    )
                                }
                            }
                        }

                        override fun onUploadProgressUpdate(progressCount: Int) {
                            handleUploadProgressUpdate(progressCount)
                        }

                        override fun onReadabilityProgressUpdate(progressCount: Int) {
                            handleReadabilityProgressUpdate(progressCount)
                        }

                        override fun beforePost() {
                            findViewById<View>(R.id.id_scanning_step_progress_bar).visibility =
                                View.VISIBLE
                        }

                        override fun onError(t: Throwable) {
                            t.printStackTrace()

                            findViewById<View>(R.id.id_scanning_step_progress_bar).visibility =
                                View.GONE
                            showUnknownErrorFragment()
                        }
                    }
                )
                    .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR)
            }
        }
    }

    override fun hasCaptureImagePermission(): Boolean {
        return canTakePhotos()
    }

    override fun getApiService(): ApiService {
        return evidentApiService
    }

    override fun onContinuePressed(selectedCountryCode: String, selectedDocType: IdDocumentType) {
        internationalDocScanConfigDetails?.apply {
            countryCode = selectedCountryCode
            documentType = selectedDocType
        }
        showIdScannerFragment()
    }

    override fun onCancelPressed() {
        finish()
    }

    override fun onCountryCodeFetchFail(errorMessage: String?) {
        val errorTitle = getString(R.string.id_scanner_title_error_image_data)
        showErrorAlert(errorTitle, errorMessage ?: getString(R.string.err_service_unavailable_msg))
    }

    /** Continue past a failed scanning result using the captured images. */
    override fun useImagesAnyway() {
        findViewById<TextView>(R.id.id_scanning_step_count_label).visibility =
            View.VISIBLE
        showIdScannerFragment(
            IdScannerFragment.RetryStartStates.ACCEPT_REVIEWED_IMAGES,
            false
        )
    }

    override fun retry() {
        findViewById<TextView>(R.id.id_scanning_step_count_label).visibility =
            View.VISIBLE
        showIdScannerFragment()
    }

    override fun doItLater() {
        findViewById<TextView>(R.id.id_scanning_step_count_label).visibility =
            View.VISIBLE
        finish()
    }

    /**
     * Uses the base scanning step functionality to collect the results from the pre flight scan and
     * move on to the next step.
     */
    private fun continueWithPreFlightImages() {
        super.continueButtonClicked()
    }

    /**
     * Basic logic to create the [InternationalDocScanConfigDetails] instance as part of the
     * configure step.
     * - If any attribute containing "us_issued", configure as a US driver's license scan
     * - If any attribute containing "image" (but not "selfie")
     * - If specific attribute "*document_type"
     */
    private fun populateRequestedInternationalScanningAttrs() {
        // Loop through the requested attributes, looking for minimum support for international
        // support
        val attributesToCollect = plan.getStep()?.attrsToCollect ?: return

        var matchingSpecificAttrForDocType: String? = null

        var foundInternationalConfig = false
        for (specificAttr in attributesToCollect) {
            if (specificAttr.contains("us_issued")) {
                // US-issued document requested, immediately configure as a US DL scan.
                internationalDocScanConfigDetails =
                    InternationalDocScanConfigDetails("US", IdDocumentRegion.Americas, IdDocumentType.DriversLicense)
                foundInternationalConfig = true
                break
            }

            // A selfie attribute doesn't qualify as requesting a specific configuration
            if (!specificAttr.contains("selfie") && specificAttr.contains("image")) {
                // We have an attribute that reflects an end path consisting of "image",
                // configure
                // and stop looking for other attributes
                internationalDocScanConfigDetails =
                    InternationalDocScanConfigDetails(specificAttr)
                foundInternationalConfig = true
                break
            }

            if (specificAttr.endsWith("document_type")) {
                // Keep track of any path ending with document_type to use as a
                // fall-through case
                matchingSpecificAttrForDocType = specificAttr
            }
        }

        if (!foundInternationalConfig && matchingSpecificAttrForDocType != null) {
            internationalDocScanConfigDetails =
                InternationalDocScanConfigDetails(matchingSpecificAttrForDocType)
        }
    }

    /** Show Id configuration fragment */
    private fun showIdScanConfigurationFragment() {
        Bundle().also {
            it.putParcelable(KEY_ID_SCANNING_CONFIGURATION, internationalDocScanConfigDetails)
            idScanConfigurationFragment.arguments = it
        }

        replaceCurrentFragment(idScanConfigurationFragment)
    }

    /** Attempt to show the fragment that manages the scanning process, with appropriate arguments. */
    private fun showIdScannerFragment(
        retryStartState: IdScannerFragment.RetryStartStates =
            IdScannerFragment.RetryStartStates.SCAN_FRONT,
        preFlightSuccessful: Boolean = false
    ) {
        Bundle().apply {
            plan.getStep()?.attrsToCollect?.let {
                putStringArrayList(KEY_ATTRIBUTES_TO_COLLECT, ArrayList(it))
            }
            putParcelable(KEY_ID_SCANNING_CONFIGURATION, internationalDocScanConfigDetails)
            putSerializable(KEY_ID_SCANNING_RETRY_START_STATE, retryStartState)
            putBoolean(KEY_ID_SCANNING_PRE_FLIGHT_SUCCESS, preFlightSuccessful)

            idScannerFragment.arguments = this
        }

        replaceCurrentFragment(idScannerFragment)
    }

    /** Show fragment that deals with collecting capture image failure options */
    private fun showIdScanFailureFragment(
        status: NorrilinProxyPostTask.IdScanPreFlightCheckStatus,
        reasons: ArrayList<NorrilinProxyPostTask.IdScanPreFlightCheckFailureReasons>,
        frontImageFilePath: String,
        backImageFilePath: String?
    ) {
        Bundle().run {
            putSerializable(KEY_ID_SCAN_FAILURE_STATUS, status)
            putSerializable(KEY_ID_SCAN_FAILURE_REASONS, reasons)
            putBoolean(KEY_ID_SCAN_FAILURE_USE_ANYWAY, idUploadAttemptCount >= mandatoryRetryCount)
            putString(KEY_ID_SCAN_FRONT_IMAGE_FILE_PATH, frontImageFilePath)
            putString(KEY_ID_SCAN_BACK_IMAGE_FILE_PATH, backImageFilePath)

            idScanFailureFragment.arguments = this
        }
        replaceCurrentFragment(idScanFailureFragment)
        findViewById<TextView>(R.id.id_scanning_step_count_label).visibility =
            View.GONE

        // keep track of failed upload attempts
        idUploadAttemptCount++
    }

    /** Show fragment that displays general error message, with an option to close activity. */
    private fun showUnknownErrorFragment() {
        replaceCurrentFragment(idScanUnknownErrorFragment)
    }

    /** Replaces the current fragment in the view with another. */
    private fun replaceCurrentFragment(newFragment: Fragment) {
        supportFragmentManager
            .beginTransaction()
            .apply {
                if (idScanConfigurationFragment.isVisible) {
                    remove(idScanConfigurationFragment)
                }
                if (idScannerFragment.isVisible) {
                    remove(idScannerFragment)
                }
                if (idScanFailureFragment.isAdded) {
                    remove(idScanFailureFragment)
                }
                if (idScanUnknownErrorFragment.isAdded) {
                    remove(idScanUnknownErrorFragment)
                }

                findViewById<View>(R.id.id_scanning_step_progress_bar).apply {
                    if (visibility == View.VISIBLE) {
                        visibility = View.GONE
                    }
                }
            }
            .commitNowAllowingStateLoss()
        supportFragmentManager
            .beginTransaction()
            .apply {
                replace(R.id.id_scanning_fragment_container, newFragment)
            }
            .commitNowAllowingStateLoss()
    }

    private fun handleUploadProgressUpdate(progressCount: Int) {
        findViewById<TextView>(R.id.translucent_progress_bar_message)
            .setText(R.string.scan_uploading_busy_one)
    }

    private fun handleReadabilityProgressUpdate(progressCount: Int) {
        // Update the progress bar message with the latest string
        when (progressCount) {
            0 ->
                findViewById<TextView>(R.id.translucent_progress_bar_message)
                    .setText(R.string.scan_uploading_busy_two)
            1 ->
                findViewById<TextView>(R.id.translucent_progress_bar_message)
                    .setText(R.string.scan_uploading_busy_three)
            else ->
                findViewById<TextView>(R.id.translucent_progress_bar_message)
                    .setText(R.string.scan_uploading_busy_four)
        }
    }

    private fun shouldTakeSelfie(): Boolean {
        return (
            plan.getStep()?.attrsToCollect?.contains(
                InputAttrSpecific.IdentityDocumentVerificationImage.attributeKey
            )
                ?: false
            )
    }

    /**
     * Generates a bitmap from the capture SDK result using the type of image we were expecting to
     * return.
     * @param resultImagePaths The image file paths returned by the capture SDK
     * @param captureParameters The parameters for the expected return image
     * @return The decoded bitmap or null if we did not get back what we were expecting
     */
    private fun generateBitmapFromCaptureSdkResult(
        resultImagePaths: EidResultImageFilePaths,
        captureParameters: CaptureParameters
    ): Bitmap? {
        return when (captureParameters.idDocumentSide) {
            IdDocumentType.DocumentSide.Front -> {
                BitmapFactory.decodeFile(resultImagePaths.frontImageFilePath)
            }
            IdDocumentType.DocumentSide.Back -> {
                BitmapFactory.decodeFile(resultImagePaths.backImageFilePath)
            }
            else -> {
                null
            }
        }
    }

    /** Delete any saved images */
    private fun deleteIdImageFiles() {
        filesDir.listFiles()?.let { files ->
            files.forEach {
                if (it.name.startsWith(FRONT_IMAGE_PREFIX) || it.name.startsWith(BACK_IMAGE_PREFIX)
                ) {
                    it.delete()
                }
            }
        }
    }

    /** Display an error alert to the user; dismissing it finishes the activity. */
    private fun showErrorAlert(customTitle: String, customMessage: String) {
        ReportErrorAction.fromServiceThrowable(
            application as IdOwnerApplication,
            customTitle,
            customMessage,
            getString(R.string.common_ok),
            { dialog, _ ->
                dialog.dismiss()
                finish()
            }
        ).execute(false)
    }

    companion object {
        /** The list of scanning attributes to be covered by an ID scan operation */
        val attributesCoveredByIdScan =
            listOf(
                InputAttrSpecific.DriverslicenseBackimage, // Driver's license
                InputAttrSpecific.DriverslicenseClass,
                InputAttrSpecific.DriverslicenseExpiration,
                InputAttrSpecific.DriverslicenseFrontimage,
                InputAttrSpecific.DriverslicenseId,
                InputAttrSpecific.DriverslicenseIssuedate,
                InputAttrSpecific.DriverslicenseState,
                InputAttrSpecific.DriverslicenseStatus,
                InputAttrSpecific.CoreDateofbirth, // Core info
                InputAttrSpecific.CoreFirstname,
                InputAttrSpecific.CoreFullname,
                InputAttrSpecific.CoreMiddlename,
                InputAttrSpecific.CoreLastname,
                InputAttrSpecific.CoreSex,
                InputAttrSpecific.CoreOver13,
                InputAttrSpecific.CoreOver14,
                InputAttrSpecific.CoreOver16,
                InputAttrSpecific.CoreOver18,
                InputAttrSpecific.CoreOver21,
                InputAttrSpecific.CoreOver25,
                InputAttrSpecific.CoreAddressApartmentnumber, // Address as parts
                InputAttrSpecific.CoreAddressCity,
                InputAttrSpecific.CoreAddressPobox,
                InputAttrSpecific.CoreAddressState,
                InputAttrSpecific.CoreAddressStreetaddress,
                InputAttrSpecific.CoreAddressZipcode
            )

        var apiKeyServiceTestResultProvider: (() -> ApiServiceKey)? = null

        private const val BACK_IMAGE_PREFIX = "id_scan_back_"
        private const val FRONT_IMAGE_PREFIX = "id_scan_front_"

        // Mandatory number of retries allowed before allowing capture flow to continue (2)
        private const val MANDATORY_RETRY_COUNT = 2
        private val TAG = IdScanningStep::class.java.simpleName
        const val KEY_ATTRIBUTES_TO_COLLECT = "attributesToCollect"
        const val KEY_ID_SCANNING_CONFIGURATION = "idScanningConfiguration"
        const val KEY_ID_SCANNING_RETRY_START_STATE = "idScanningRetryImage"
        const val KEY_ID_SCANNING_PRE_FLIGHT_SUCCESS = "idScanningPreFlightSuccess"
        const val KEY_ID_SCAN_FRONT_IMAGE_FILE_PATH = "frontImagePath"
        const val KEY_ID_SCAN_BACK_IMAGE_FILE_PATH = "backImagePath"
        const val KEY_ID_SCAN_FAILURE_STATUS = "idScanResultStatus"
        const val KEY_ID_SCAN_FAILURE_REASONS = "idScanResultFailureReasons"
        const val KEY_ID_SCAN_FAILURE_USE_ANYWAY = "idScanFailureUseAnyway"
    }
}
