/*
 * Wraps request loading from ApiService in Firebase Performance traces and caches one repository
 * per ApiService instance. getInstance compares by identity, so passing a different ApiService
 * replaces the cached repository, and clearInstance drops it. Both loaders start a trace under the
 * same name, delegate to the ApiService and stop the trace once the call returns.
 */
package com.dravivia.idowner.data

import com.dravivia.idowner.model.RPRequest
import com.dravivia.idowner.service.ApiService
import com.google.firebase.perf.FirebasePerformance

class NetworkRepository private constructor(private val apiService: ApiService) {

    companion object {
        /**
         * Volatile lets the unlocked first check see a repository published by another thread.
         */
        @Volatile private var instance: NetworkRepository? = null

        // A new ApiService (after sign-out / sign-in) gets a new repository
        fun getInstance(apiService: ApiService) =
                instance?.takeIf { it.apiService === apiService } ?: synchronized(this) {
                    // Checking again inside the lock keeps two threads that both missed from each
                    // building a repository.
                    instance?.takeIf { it.apiService === apiService } ?: NetworkRepository(apiService).also { instance = it }
                }

        fun clearInstance() {
            instance = null
        }
    }

    fun loadRpRequest(requestId: String): RPRequest? {
        val trace = FirebasePerformance.startTrace("covid_badge_polling_load_request")
        return apiService.loadRpRequest(requestId).also {
            trace.stop()
        }
    }

    fun loadRpRequestIfComplete(requestId: String): RPRequest? {
        val trace = FirebasePerformance.startTrace("covid_badge_polling_load_request")
        return apiService.loadRpRequestIfComplete(requestId).also {
            trace.stop()
        }
    }

}
