/*
 * Performs blocking HTTP GET and POST requests over HttpURLConnection, wrapped for Firebase
 * Performance Monitoring, and returns every outcome as an ApiRequestResult instead of throwing
 * exceptions. Both functions follow the same path: set 30-second timeouts and headers, connect,
 * read the status code and capture any error-stream body as the message. They then either map the
 * status to a SubmitApi.ApiError or read the body from the input stream. Any exception along the
 * way is returned as the result's error.
 */
package com.dravivia.assuresdk.submitapiclient.network

import android.util.Log

import com.dravivia.assuresdk.basesdk.api.HttpStatusCode
import com.dravivia.assuresdk.submitapiclient.SubmitApi
import com.dravivia.assuresdk.submitapiclient.model.api.ApiRequestResult
import com.google.firebase.perf.network.FirebasePerfUrlConnection

import java.io.OutputStreamWriter
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection

import kotlin.text.Charsets

private const val TAG = "HttpCalls"

/**
 * GET with no body or auth header. Any status at or above HttpStatusCode.ClientError becomes
 * HttpService with the error-stream text and the code.
 */
internal fun executeHttpGet(url: URL): ApiRequestResult {
    var apiService: URLConnection? = null
    try {
        // instrument returns an Object wrapping the connection so Firebase can time the request,
        // hence the cast back.
        apiService = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection

        var responseString = "Unknown error"
        val connection: HttpURLConnection
        if (apiService is HttpURLConnection) {
            connection = apiService

            connection.readTimeout = 30000
            connection.connectTimeout = 30000

            connection.requestMethod = "GET"
            connection.setRequestProperty("Content-Type","application/json")
            connection.connect()
            val responseCode = connection.responseCode

            // errorStream is null when the server sent no error body, which leaves responseString
            // as "Unknown error".
            connection.errorStream?.let { errorStream ->
                responseString = errorStream.bufferedReader().readText()
            }

            Log.d(TAG, "ResponseCode: ${connection.responseCode}")
            Log.d(TAG, "ResponseMessage: ${connection.responseMessage}")

            if (responseCode >= HttpStatusCode.ClientError.code) {
                val error = SubmitApi.ApiError.HttpService(responseString, responseCode)
                return ApiRequestResult(null, error).also {
                    connection.disconnect()
                }
            }

            // Only statuses below the client-error threshold get here. If the body read fails, the
            // result is Unknown with responseString.
            return try {
                val response = connection.inputStream.bufferedReader().readText()
                ApiRequestResult(response, null)
            } catch (e: Exception) {
                val error = SubmitApi.ApiError.Unknown(responseString)
                ApiRequestResult(null, error)
            }.also {
                connection.disconnect()
            }
        } else {
            // A connection that is not HTTP, such as one for a file: URL, is never connected, and
            // the error carries the fallback text.
            return ApiRequestResult(null, SubmitApi.ApiError.Unknown(responseString))
        }

    } catch (e: Exception) {
        e.printStackTrace()
        // The caught exception itself becomes the error, so callers may get an IOException rather
        // than an ApiError. Disconnect failures, including a failed cast, are only printed.
        return ApiRequestResult(null, e).also {
            apiService?.let {
                try {
                    (it as HttpURLConnection).disconnect()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}

/**
 * POST that sends payloadData as a UTF-8 body with a Bearer token; for example, userToken abc
 * gives the header "Bearer abc".
 */
internal fun executePost(url: URL, userToken: String, payloadData: String): ApiRequestResult {

    var apiService: URLConnection? = null
    try {
        apiService = FirebasePerfUrlConnection.instrument(url.openConnection()) as URLConnection

        var responseString = "Unknown error"
        val connection: HttpURLConnection
        if (apiService is HttpURLConnection) {
            connection = apiService

            connection.readTimeout = 30000
            connection.connectTimeout = 30000

            connection.requestMethod = "POST"

            connection.setRequestProperty("Content-Type","application/json")
            connection.setRequestProperty("Authorization", "Bearer $userToken")

            connection.doInput = true
            connection.doOutput = true
            connection.connect()

            // The body must be written and closed before responseCode is read, since reading the
            // status sends the request.
            OutputStreamWriter(connection.outputStream, Charsets.UTF_8).apply {
                write(payloadData)
                flush()
                close()
            }

            val responseCode = connection.responseCode

            connection.errorStream?.let { errorStream ->
                responseString = errorStream.bufferedReader().readText()
            }

            Log.d(TAG, "ResponseCode: ${connection.responseCode}")
            Log.d(TAG, "ResponseMessage: ${connection.responseMessage}")

            // The server-error test comes first, so a code passing both thresholds becomes
            // HttpService and never reaches the 401 or 404 mapping.
            when {
                responseCode >= HttpStatusCode.ServerError.code -> {
                    val error = SubmitApi.ApiError.HttpService(responseString, responseCode)
                    return ApiRequestResult(null, error).also {
                        connection.disconnect()
                    }
                }
                responseCode >= HttpStatusCode.ClientError.code ->  {
                    return when (responseCode) {
                        401 -> {
                            val error = SubmitApi.ApiError.Unauthorized("Client not authorized")
                            ApiRequestResult(null, error)
                        }
                        404 -> {
                            val error = SubmitApi.ApiError.RpRequestNotFound("Request was not found")
                            ApiRequestResult(null, error)
                        }
                        else -> {
                            val error = SubmitApi.ApiError.HttpService(responseString, responseCode)
                            ApiRequestResult(null, error)
                        }
                    }.also {
                        connection.disconnect()
                    }
                }
                else -> return try {
                    val response = connection.inputStream.bufferedReader().readText()
                    Log.d(TAG, "Response String: $response")
                    ApiRequestResult(response, null)
                } catch (e: Exception) {
                    val error = SubmitApi.ApiError.Unknown(responseString)
                    ApiRequestResult(null, error)
                }.also {
                    connection.disconnect()
                }
            }
        } else {
            return ApiRequestResult(null, SubmitApi.ApiError.Unknown(responseString))
        }

    } catch (e: Exception) {
        e.printStackTrace()
        // As in executeHttpGet, the raw exception is returned.
        return ApiRequestResult(null, e).also {
            apiService?.let {
                try {
                    (it as HttpURLConnection).disconnect()
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }
    }
}
