/*
 * Fetches the ID-scanner service key by fixing the base task's URL path. An optional test provider
 * can supply the key before the service is asked.
 */
package com.dravivia.idowner.task

import com.dravivia.idowner.model.ApiServiceKey
import com.dravivia.idowner.service.ApiService

class GetApiServiceKeyIdScannerTask(
    apiService: ApiService,
    testResultProvider: (() -> ApiServiceKey?)? = null,
    resultHandler: GetApiServiceKeyTask.ResultHandler
) : GetApiServiceKeyTask(apiService, ID_SCANNER_SERVICE_KEY_URL_PATH, resultHandler, testResultProvider) {

    companion object {
        private const val ID_SCANNER_SERVICE_KEY_URL_PATH = "idScansApiKey"
    }
}
