/*
 * Fetches the licence key for the ID-scanning SDK and builds the scanner provider from it. The
 * override first runs the parent's step and then starts GetApiServiceKeyIdScannerTask. Its handler
 * either replaces the provider and reports success, or prints the error and reports failure,
 * through the parent fragment's methods.
 */
package com.dravivia.idowner.idscanner

import androidx.appcompat.app.AppCompatActivity
import com.dravivia.idowner.model.ApiServiceKey
import com.dravivia.idowner.task.GetApiServiceKeyIdScannerTask
import com.dravivia.idowner.task.GetApiServiceKeyTask

class IdScannerFragmentBuildVariant(
    idScanApiServiceKeyTestResultProvider: (() -> ApiServiceKey)? = null
) : IdScannerFragment() {

    override fun getIdScannerLicenseKeyAndInitializeIdScanner() {
        super.getIdScannerLicenseKeyAndInitializeIdScanner()
        GetApiServiceKeyIdScannerTask(super.getApiService(), null, getApiServiceKeyIdScannerResultHandler).execute()
    }

    /**
     * One handler object is kept as a property and shared by every key request this fragment
     * makes.
     */
    private val getApiServiceKeyIdScannerResultHandler = object : GetApiServiceKeyTask.ResultHandler {
        override fun onSuccess(apiServiceKey: ApiServiceKey) {
            // A retry builds a new provider: the old one lets go of the card-reading SDK first, so the licence is checked again
            cleanupIdScannerProvider()
            idScannerProvider = NorrilinIdScannerProvider(
                getContainerActivity() as AppCompatActivity,
                apiServiceKey.key,
                getSelectedDocType(),
                this@IdScannerFragmentBuildVariant
            )
            getApiKeySuccess()
        }

        override fun onApiError(throwable: Throwable) {
            throwable.printStackTrace()
            getApiKeyFailure()
        }
    }
}
