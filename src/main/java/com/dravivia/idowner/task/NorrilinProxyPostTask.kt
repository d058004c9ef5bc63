/*
 * Submits each ID-scan attribute for a pre-flight check, then asks the service whether the
 * uploaded images are readable. It turns the JSON answer into a status and failure reasons for the
 * handler. A self-rescheduling runnable reports readability progress during the check.
 * onPostExecute or onCancelled stops it.
 */
package com.dravivia.idowner.task

import android.os.AsyncTask
import android.os.Handler
import com.dravivia.idowner.model.AttrData
import com.dravivia.idowner.model.RPRequest
import com.dravivia.idowner.service.ApiService
import org.json.JSONException
import org.json.JSONObject

class NorrilinProxyPostTask(
    val apiService: ApiService,
    val attrs: List<AttrData>,
    val request: RPRequest,
    private val testResultProvider: (() -> String?)? = null,
    private val resultHandler: ResultHandler
) : AsyncTask<Void, Void, String>() {

    enum class IdScanPreFlightCheckStatus {
        OK, FAILED, WAITING
    }

    enum class IdScanPreFlightCheckFailureReasons {
        GLARE, SHARPNESS, PROVIDER
    }

    interface ResultHandler {
        fun onComplete(status: IdScanPreFlightCheckStatus, reasons: ArrayList<IdScanPreFlightCheckFailureReasons>)
        fun onError(t: Throwable)
        fun onReadabilityProgressUpdate(progressCount: Int)
        fun onUploadProgressUpdate(progressCount: Int)
        fun beforePost()
    }

    private var readabilityProgressCounter = 0
    /**
     * Bound to the looper of the thread that constructs the task, so the runnable runs there even
     * though doInBackground posts it.
     */
    private val readabilityProgressHandler = Handler()

    // Reports the readability check progress and reschedules itself until removed in onPostExecute
    private val readabilityProgressUpdater = object : Runnable {
        override fun run() {
            resultHandler.onReadabilityProgressUpdate(readabilityProgressCounter)
            // The first post is immediate and later ones come 10 s apart, so reports read 0, 1, 2
            // at 0 s, 10 s and 20 s.
            readabilityProgressCounter++
            readabilityProgressHandler.postDelayed(this, UPLOAD_PROGRESS_UPDATE_INTERVAL)
        }
    }

    override fun onPreExecute() {
        resultHandler.beforePost()
        resultHandler.onUploadProgressUpdate(0)
    }

    override fun doInBackground(vararg params: Void): String {
        // A non-null test result skips both service calls and the progress updater.
        if (testResultProvider != null) {
            val result = testResultProvider.invoke()
            if (result != null) {
                return result
            }
        }

        try {
            val datumIds = ArrayList<String>()
            for (attr in attrs) {
                val result = apiService.submitAndShareIdScanDataForPreFlightCheck(attr, request)
                // A null id throws here, and the catch below turns it into a message string. Any
                // failure stops the remaining submissions.
                datumIds.add(result!!)
            }
            // Readability progress starts only once every attribute has been submitted.
            readabilityProgressHandler.post(readabilityProgressUpdater)
            // Ids a and b give "datumId=a&datumId=b". An empty list gives just "datumId=".
            val datumIdParam = datumIds.joinToString(prefix = "datumId=", separator = "&datumId=")
            val result = apiService.checkImagesReadability(datumIdParam)
            return result
        } catch (e: Exception) {
            e.printStackTrace()
            // A message that is not a JSON object makes the parse in onPostExecute throw
            // JSONException, which is reported as an unexpected response.
            return e.localizedMessage ?: e.toString()
        }
    }

    override fun onPostExecute(response: String) {

        val status: IdScanPreFlightCheckStatus
        val reasons = ArrayList<IdScanPreFlightCheckFailureReasons>()
        // Stops the repeating report before any result reaches the handler.
        readabilityProgressHandler.removeCallbacks(readabilityProgressUpdater)

        try {
            val result = JSONObject(response)
            // A missing array leaves the reasons empty. An unknown name makes valueOf throw, which
            // the generic catch handles.
            result.optJSONArray("reasons")?.let { reasonsArray ->
                for (i in 0 until reasonsArray.length()) {
                    val reason = reasonsArray.getString(i)
                    val failureReason = IdScanPreFlightCheckFailureReasons.valueOf(reason)
                    reasons.add(failureReason)
                }
            }
            // optString returns an empty string when the key is missing, so that case goes to
            // onError. The status must exactly match an enum name such as OK.
            val statusString = result.optString("status")
            if (!statusString.isNullOrBlank()) {
                status = IdScanPreFlightCheckStatus.valueOf(statusString)
                resultHandler.onComplete(status, reasons)
            } else {
                resultHandler.onError(Exception("Status cannot be empty"))
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            resultHandler.onError(JSONException("Unexpected Response: $response"))
        } catch (e: Exception) {
            e.printStackTrace()
            resultHandler.onError(Exception("Response: $response\nExceptionMessage: ${e.localizedMessage}"))
        }
    }

    /**
     * Without this, a cancelled task would keep rescheduling progress reports indefinitely.
     */
    override fun onCancelled(result: String?) {
        readabilityProgressHandler.removeCallbacks(readabilityProgressUpdater)
    }

    companion object {
        private const val UPLOAD_PROGRESS_UPDATE_INTERVAL = 10_000L
    }
}
