package com.dravivia.android.capturesdk

import android.os.Bundle
import com.dravivia.assuresdk.basesdk.EvidentError
import com.dravivia.assuresdk.basesdk.api.ApiEnvironment
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentRegion
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentType

object CaptureSdkConfigBundleGenerator {

    /**
     * Generates a configuration Bundle for capturing a single image for uploading to be verified server-side.
     * @param documentType the IdDocumentType for this capture
     * @param documentSide the IdDocumentType.DocumentSide for this capture
     * @param uiConfiguration An optional @link CaptureSdkUiConfiguration@endlink object, which can be used to modify
     * the appearance of the SDK's UI. If a customized UI is not needed, you can leave this parameter null
     * and the default UI will be used.
     */
    @JvmStatic
    @Throws(EvidentError.ParameterError::class)
    fun generateBundleForSingleCapture(
        documentType: IdDocumentType,
        documentSide: IdDocumentType.DocumentSide,
        uiConfiguration: CaptureSdkUiConfiguration? = null,
    ): Bundle {
        if (documentType == IdDocumentType.Passport &&
            documentSide != IdDocumentType.DocumentSide.Front
        ) {
            throw EvidentError.ParameterError("Incorrect Document Side. For ${IdDocumentType.Passport}, Document Side should always be ${IdDocumentType.DocumentSide.Front}")
        }

        return Bundle().apply {
            putBoolean("eid_request_only_capture", true)
            putSerializable("eid_document_type", documentType)
            putSerializable("eid_document_side", documentSide)
            if (uiConfiguration != null) {
                putParcelable("eid_capture_ui_configuration", uiConfiguration)
            }
        }
    }

    /**
     * Generates a configuration for Bundle capturing and sending images through the backend service to be
     * verified.
     * @param documentType the IdDocumentType for this capture
     * @param documentCountryCode must be a valid ISO Alpha-2 country code for the location where this ID document
     * was issued
     * @param uiConfiguration An optional @link CaptureSdkUiConfiguration@endlink object, which can be used to modify
     * the appearance of the SDK's UI. If a customized UI is not needed, you can leave this parameter null
     * @return a Configuration Bundle
     */
    @JvmStatic
    @Throws(EvidentError.ParameterError::class)
    fun generateBundleWithDocumentTypeAndCountry(
        documentType: IdDocumentType,
        documentCountryCode: String,
        uiConfiguration: CaptureSdkUiConfiguration? = null,
    ): Bundle {
        if (documentCountryCode.isBlank()) {
            throw EvidentError.ParameterError("countryCode cannot be empty. Must be a valid ISO Alpha-2 country code")
        }

        return Bundle().apply {
            putBoolean("eid_request_only_capture", false)
            putSerializable("eid_document_type", documentType)
            putString("eid_document_country_code", documentCountryCode)
            if (uiConfiguration != null) {
                putParcelable("eid_capture_ui_configuration", uiConfiguration)
            }
        }
    }

    /**
     * Generates a configuration Bundle from the individual configuration parameters.
     * @param apiEnvironment The ApiEnvironment that serves requests for capture. Required when
     * documentCountryCode is not provided.
     * @param documentType the IdDocumentType for this capture
     * @param documentRegion The IdDocumentRegion of the jurisdiction.
     * @param documentCountryCode OPTIONAL: When provided, must be a valid ISO Alpha-2 country code for the
     * location where this ID document was issued.
     * @param uiConfiguration An optional @link CaptureSdkUiConfiguration@endlink object, which can be used to modify
     * the appearance of the SDK's UI. If a customized UI is not needed, you can leave this parameter null
     * and the default UI will be used.
     *
     * @return a Configuration Bundle
     */
    @JvmStatic
    @Throws(EvidentError.ParameterError::class)
    fun generateBundleWithConfigurationParameters(
        apiEnvironment: ApiEnvironment? = null,
        documentType: IdDocumentType? = null,
        documentRegion: IdDocumentRegion? = null,
        documentCountryCode: String? = null,
        uiConfiguration: CaptureSdkUiConfiguration? = null,
    ): Bundle {
        if (documentCountryCode.isNullOrBlank() && apiEnvironment == null) {
            throw EvidentError.ParameterError("ApiEnvironment required when documentCountryCode is not provided")
        }

        return Bundle().apply {
            putBoolean("eid_request_only_capture", false)

            if (uiConfiguration != null) {
                putParcelable("eid_capture_ui_configuration", uiConfiguration)
            }

            if (apiEnvironment != null) {
                putString("eid_api_environment", apiEnvironment.name)
            }

            if (documentType != null) {
                putSerializable("eid_document_type", documentType)
            }

            if (documentRegion != null) {
                putSerializable("eid_document_region", documentRegion)
            }
            if (!documentCountryCode.isNullOrBlank()) {
                putString("eid_document_country_code", documentCountryCode)
            }
        }
    }
}
