/*
 * Posts data off the main thread and reports success or an ApiError to a SubmitAttributeResult
 * callback. The JSON body's "success" flag decides the outcome. When there is no body, the
 * request's own error is forwarded instead.
 */
package com.dravivia.assuresdk.submitapiclient.network.asynctasks

import android.os.AsyncTask
import com.dravivia.assuresdk.submitapiclient.SubmitApi
import com.dravivia.assuresdk.submitapiclient.model.api.ApiRequestResult
import com.dravivia.assuresdk.submitapiclient.network.executePost
import java.net.URL
import org.json.JSONObject

class SubmitAttributesTask(private val url: URL,
                           private val resultListener: SubmitApi.SubmitAttributeResult):
  AsyncTask<String, Void, ApiRequestResult>() {

  override fun doInBackground(vararg params: String): ApiRequestResult {
    // Callers must pass at least two strings to execute(). The first two are forwarded to
    // executePost in order, and any extra strings are ignored.
    return executePost(url, params[0], params[1])
  }

  override fun onPostExecute(result: ApiRequestResult) {
    result.responseString?.let{
      try {
        // A false "success" becomes an Unknown error. A missing or non-boolean key makes
        // getBoolean throw, which is reported as ParseResponse.
        if(parseSubmitAttributesResponse(it)){
          resultListener.success()
        }else{
          resultListener.error(SubmitApi.ApiError.Unknown())
        }
      } catch (e: Exception) {
        resultListener.error(SubmitApi.ApiError.ParseResponse("Unexpected response: $it"))
      }
    } ?: run {
      result.error?.let{
        resultListener.error(it)
      } ?: run {
        resultListener.error(SubmitApi.ApiError.Unknown("Unknown Error"))
      }
    }
  }

  private fun parseSubmitAttributesResponse(responseString: String): Boolean{
    val root = JSONObject(responseString)

    return root.getBoolean("success")
  }

}
