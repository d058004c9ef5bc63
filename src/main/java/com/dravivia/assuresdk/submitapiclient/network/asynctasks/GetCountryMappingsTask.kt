/*
 * Fetches a list of country strings with an HTTP GET off the main thread and hands them to a
 * CountriesForRegionResult callback. doInBackground only runs the request. onPostExecute runs on
 * the main thread and either parses the body's "countries" array into the list or turns the result
 * into an ApiError.
 */
package com.dravivia.assuresdk.submitapiclient.network.asynctasks

import android.os.AsyncTask
import com.dravivia.assuresdk.submitapiclient.SubmitApi
import com.dravivia.assuresdk.submitapiclient.model.api.ApiRequestResult
import com.dravivia.assuresdk.submitapiclient.network.executeHttpGet
import java.net.URL
import org.json.JSONObject

class GetCountryMappingsTask(private val url: URL,
                             private val countriesResult: SubmitApi.CountriesForRegionResult):
    AsyncTask<Void, Void, ApiRequestResult>() {

    override fun doInBackground(vararg params: Void?): ApiRequestResult {
        return executeHttpGet(url)
    }

    override fun onPostExecute(result: ApiRequestResult) {
        // A response body takes precedence over result.error. Any exception thrown while parsing,
        // or by the success callback itself, is reported as ParseResponse with the raw body.
        result.responseString?.let{
            try {
                val countries = parseCountriesFromResponse(it)
                countriesResult.success(countries)
            } catch (e: Exception) {
                countriesResult.error(SubmitApi.ApiError.ParseResponse("Unexpected response: $it"))
            }
        } ?: run {
            result.error?.let{
                countriesResult.error(it)
            } ?: run {
                countriesResult.error(SubmitApi.ApiError.Unknown("Unknown Error"))
            }
        }
    }

    private fun parseCountriesFromResponse(responseString: String): List<String>{
        val usMappings = mutableListOf<String>()
        val root = JSONObject(responseString)

        // A missing "countries" array fails here and is reported as a parse error
        val countriesJsonArray = root.optJSONArray("countries")
        // Entries keep the array's order, so ["US","CA"] yields a list of "US" then "CA".
        for(i in 0 until countriesJsonArray.length()){
            usMappings.add(countriesJsonArray.optString(i))
        }

        return usMappings
    }
}
