/*
 * Base fragment that reads a completed RPRequest from its arguments once the activity exists, and
 * leaves the screen when the request is absent. Subclasses should read completedRequest only after
 * onActivityCreated has run, or check isCompletedRequestAvailable first, because a missing
 * argument leaves it uninitialized.
 */
package com.dravivia.idowner.ui.covid.badge

import android.os.Bundle
import android.util.Log
import androidx.fragment.app.Fragment
import com.dravivia.idowner.model.RPRequest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Open so it can be inherited.
 * Purpose of this class is to handle all common COVID-19 requirements that inherited classes should get for free
 */
open class Covid19BadgeFragment: Fragment() {
    protected lateinit var completedRequest: RPRequest

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (arguments == null) {
            handleMissingRequest("Missing COMPLETED_COVID_19_REQUEST argument")
        } else {
            // A missing key or a value of another type yields null, which leaves completedRequest
            // uninitialized so the check below catches it.
            val request = arguments?.getParcelable<RPRequest>(COMPLETED_COVID_19_REQUEST) as? RPRequest
            if (request != null) {
                completedRequest = request  // setup lateinit var here
            }

            if (!isCompletedRequestAvailable()) {
                handleMissingRequest("COMPLETED_COVID_19_REQUEST cannot be null")
            }
        }
    }

    protected fun getRequestDateForDisplay(): String {
        // Formats the current time, not any date held by the request, with the default locale's
        // month abbreviation.
        return SimpleDateFormat("MMM dd, yyyy", Locale.getDefault()).format(Date())
    }

    protected fun isCompletedRequestAvailable(): Boolean {
        return ::completedRequest.isInitialized
    }

    private fun handleMissingRequest(errorMessage: String) {
        Log.d(TAG, errorMessage)
        activity?.onBackPressed()
    }

    companion object {
        private const val TAG = "Covid19BadgeFragment"
        const val COMPLETED_COVID_19_REQUEST = "completedCovid19Request"
    }
}
