/*
 * Runs one service-key request in the background and reports the outcome to an optional handler.
 * doInBackground stores any exception in a field. onPostExecute then reads that field to choose
 * between the error and success callbacks.
 */
package com.dravivia.idowner.task

import android.os.AsyncTask
import com.dravivia.idowner.model.ApiServiceKey
import com.dravivia.idowner.service.ApiService

open class GetApiServiceKeyTask(
    private val apiService: ApiService,
    private val urlPath: String,
    private val handler: ResultHandler?,
    private val testResultProvider: (() -> ApiServiceKey?)? = null
) : AsyncTask<Void, Void, ApiServiceKey?>() {

    /**
     * Set in the background step and read in onPostExecute. A stored exception takes priority over
     * any returned key.
     */
    private var throwable: Throwable? = null

    interface ResultHandler {
        fun onSuccess(apiServiceKey: ApiServiceKey)
        fun onApiError(throwable: Throwable)
    }

    override fun doInBackground(vararg voids: Void): ApiServiceKey? {
        // If the provider returns null, the task falls through to the real service call.
        if (testResultProvider != null) {
            val result = testResultProvider.invoke()
            if (result != null) {
                return result
            }
        }

        try {
            val result = apiService.getApiServiceKey(urlPath)
            return result
        } catch (e: Exception) {
            throwable = e
        }
        return null
    }

    override fun onPostExecute(apiServiceKey: ApiServiceKey?) {
        // A stored exception goes to onApiError. Otherwise a non-null key goes to onSuccess, and a
        // null key with no exception yields a generic error. A null handler means nothing is
        // reported.
        handler?.let { handler ->
            throwable?.let { throwable ->
                handler.onApiError(throwable)
            } ?: apiServiceKey?.let { apiServiceKey ->
                handler.onSuccess(apiServiceKey)
            } ?: handler.onApiError(Exception("Unexpected Error"))
        }
    }

    companion object {
        private val TAG = "GetApiServiceKeyTask"
    }
}
