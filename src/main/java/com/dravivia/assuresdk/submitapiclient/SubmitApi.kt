/*
 * Defines the Submit API's error types and the callbacks through which asynchronous requests
 * report back. Each callback has a success method, which for the countries query receives country
 * codes, and an error method taking any Exception, so ApiError subclasses and other failures
 * arrive the same way.
 */
package com.dravivia.assuresdk.submitapiclient

class SubmitApi {
    /**
     * Each subclass only forwards its message to Exception, so callers tell failures apart by
     * subclass.
     */
    abstract class ApiError(errorMsg: String) : Exception(errorMsg) {
        class JsonEncodingFailed(errorMessage: String) : ApiError(errorMessage)

        class JpegEncodingFailed(errorMessage: String) : ApiError(errorMessage)

        class Unauthorized(errorMessage: String) : ApiError(errorMessage)

        class RpRequestNotFound(errorMessage: String) : ApiError(errorMessage)

        /**
         * Only this subclass keeps a value besides the message, the status code.
         */
        class HttpService(errorMessage: String, val statusCode: Int) : ApiError(errorMessage)

        class ParseResponse(errorMessage: String) : ApiError(errorMessage)

        class Unknown(errorMessage: String = "Unknown error") : ApiError(errorMessage)
    }

    /**
     * Result from the asynchronous Async Task call to [SubmitApiClient.submitRequest].
     */
    interface SubmitAttributeResult {
        fun success()

        fun error(error: Exception)
    }

    /**
     * Result from the asynchronous Async Task call to [SubmitApiClient.getCountries].
     */
    interface CountriesForRegionResult {
        fun success(countryCodes: List<String>)

        fun error(error: Exception)
    }

}
