/*
 * Pairs a response body with an error; the HTTP helpers set exactly one.
 */
package com.dravivia.assuresdk.submitapiclient.model.api

data class ApiRequestResult(val responseString: String?, val error: Exception?)
