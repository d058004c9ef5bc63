/*
 * Fetches the payment service key through the base task with a fixed path. With no test provider,
 * the service is always queried.
 */
package com.dravivia.idowner.task

import com.dravivia.idowner.service.ApiService

class GetApiServiceKeyPaymentTask(
    apiService: ApiService,
    resultHandler: GetApiServiceKeyTask.ResultHandler?
) : GetApiServiceKeyTask(apiService, PAYMENT_SERVICE_KEY_URL_PATH, resultHandler) {

    companion object {
        private const val PAYMENT_SERVICE_KEY_URL_PATH = "paymentsApiKey"
    }
}
