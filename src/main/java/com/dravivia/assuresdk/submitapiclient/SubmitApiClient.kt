package com.dravivia.assuresdk.submitapiclient

import com.dravivia.assuresdk.basesdk.api.ApiEnvironment
import com.dravivia.assuresdk.basesdk.api.model.AttributeDatumContainer
import com.dravivia.assuresdk.basesdk.api.model.IdDocumentRegion
import com.dravivia.assuresdk.basesdk.api.model.InputAttribute
import com.dravivia.assuresdk.submitapiclient.network.asynctasks.GetCountryMappingsTask
import com.dravivia.assuresdk.submitapiclient.network.asynctasks.SubmitAttributesTask
import com.dravivia.utils.LocalServer
import java.net.URL
import org.json.JSONObject

/**
 * Access to the SubmitApi implementation for the Submit Api.
 *
 * @property environment The Assured [ApiEnvironment] in which to send data to.
 */
class SubmitApiClient(private val environment: ApiEnvironment) {
    /**
     * The protocol/domain/baseurl to use for all requests; the local server's when one is set.
     */
    private val baseUrlFormat = LocalServer.url("submit")?.let { "$it%2\$s" }
        ?: "https://submit.api.%sidentity.example/api/v1/%s"

    /**
     * Obtain the list of supported countries for callers based on their region.
     *
     * @param forRegion The region to find associated country codes for.
     * @param completion The callback to notify of the completion or error.
     */
    fun getCountries(
        forRegion: IdDocumentRegion,
        completion: SubmitApi.CountriesForRegionResult
    ) {
        var url = java.lang.String.format(baseUrlFormat, environment.hostUrl, "countryMappings")
        if (forRegion !== IdDocumentRegion.Any) {
            url += "/" + forRegion.getApiResourceForRegion()
        }
        val task = GetCountryMappingsTask(URL(url), completion)
        task.execute()
    }

    /**
     * Submits the given attributes to the Submit API.
     *
     * @param attributes  A list of documents and data to submit to the Submit API.
     * @param userIdentityToken The user identity token.
     * @param completion The callback to notify of the completion or error.
     */
    @Throws(SubmitApi.ApiError::class)
    fun submitRequest(
        attributes: List<InputAttribute>,
        userIdentityToken: String,
        completion: SubmitApi.SubmitAttributeResult
    ) {
        val requestData: AttributeDatumContainer = AttributeDatumContainer(attributes)
        var json: JSONObject
        try {
            json = requestData.encode()
        } catch (e: Exception) {
            completion?.error(SubmitApi.ApiError.JsonEncodingFailed("Error encoding data to JSON"))
            return
        }
        val url = java.lang.String.format(baseUrlFormat, environment.hostUrl, "requests")
        val task = SubmitAttributesTask(URL(url), completion)
        task.execute(userIdentityToken, json.toString())

    }

    /**
     * Submits the given simple attributes to the Submit API.
     *
     * @param simpleAttributes The attributes to submit.
     * @param userIdentityToken The user identity token.
     * @param completion The callback to notify of the completion or error.
     */
    @Throws(SubmitApi.ApiError::class)
    fun submitRequest(
        simpleAttributes: Map<String, Any>,
        userIdentityToken: String,
        completion: SubmitApi.SubmitAttributeResult
    ) {
        val requestData = AttributeDatumContainer(simpleAttributes)
        var json: JSONObject
        try {
            json = requestData.encode()
        } catch (e: Exception) {
            completion.error(SubmitApi.ApiError.JsonEncodingFailed("Error encoding data to JSON"))
            return
        }
        val url = java.lang.String.format(baseUrlFormat, environment.hostUrl, "requests")
        val task = SubmitAttributesTask(URL(url), completion)
        task.execute(userIdentityToken, json.toString())
    }

    /**
     * Submits the given raw data attributes to the Submit API.
     *
     * @param rawDataAttributes The attributes to submit.
     * @param userIdentityToken The user identity token.
     * @param completion The success or error response handler
     */
    @Throws(SubmitApi.ApiError::class)
    fun submitRequest(
        rawDataAttributes: Array<MutableMap<String, Any>>,
        userIdentityToken: String,
        completion: SubmitApi.SubmitAttributeResult
    ) {
        val requestData = AttributeDatumContainer(rawDataAttributes)
        var json: JSONObject
        try {
            json = requestData.encode()
        } catch (e: Exception) {
            completion.error(SubmitApi.ApiError.JsonEncodingFailed("Error encoding data to JSON"))
            return
        }
        val url = java.lang.String.format(baseUrlFormat, environment.hostUrl, "requests")
        val task = SubmitAttributesTask(URL(url), completion)
        task.execute(userIdentityToken, json.toString())
    }
}
