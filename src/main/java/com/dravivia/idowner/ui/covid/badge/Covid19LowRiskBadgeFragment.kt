/*
 * Shows the low-risk badge with a live countdown to 24 hours after the completed request's
 * timestamp. On resume it backs out if the base fragment reports no completed request; otherwise
 * it fills the footer and date and starts a one-second CountDownTimer that rewrites the hours,
 * minutes and seconds. The timer is cancelled on pause and rebuilt from the wall clock on resume,
 * and when it finishes the fragment backs out.
 */
package com.dravivia.idowner.ui.covid.badge

import android.os.Bundle
import android.os.CountDownTimer
import android.text.method.LinkMovementMethod
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.dravivia.idowner.R

class Covid19LowRiskBadgeFragment : Covid19BadgeFragment() {

    /**
     * Held so that onPause and a restart can cancel the running timer before another one is
     * created.
     */
    private var requestCountdownTimer: CountDownTimer? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.covid_19_badge_low_risk, container, false)
    }

    override fun onResume() {
        super.onResume()
        // completedRequest is read only after isCompletedRequestAvailable has confirmed that it
        // exists.
        if (!isCompletedRequestAvailable()) {
            Log.d(TAG, "Completed Request is not available")
            activity?.onBackPressed()
        } else {
            refreshUi()
            startRequestCountdown(completedRequest.requestTs)
        }
    }

    /**
     * Cancelling on pause keeps onTick from updating views, and onFinish from pressing back, while
     * the fragment is not resumed.
     */
    override fun onPause() {
        super.onPause()
        requestCountdownTimer?.cancel()
    }

    private fun refreshUi() {
        setupHtmlTextViews()
        val covidBadgeEffectiveDate = getString(R.string.covid_19_badge_effective_date, getRequestDateForDisplay())
        requireView().findViewById<TextView>(R.id.covid_19_badge_low_risk_date).apply { text =  covidBadgeEffectiveDate}
    }

    private fun startRequestCountdown(requestCreatedTime: Long) {
        requestCountdownTimer?.cancel()
        requestCountdownTimer = null

        // Calculate 24 hours from stored requestCreatedTime to call onFinish
        val requestExpirationDate = requestCreatedTime + COVID_REQUEST_EXPIRATION_OFFSET
        val nowTimestamp = System.currentTimeMillis()
        // Example: a request created 10 h ago leaves 86,400,000 − 36,000,000 = 50,400,000 ms. A
        // request older than 24 h gives zero or less, and CountDownTimer then calls onFinish at
        // once, so the fragment backs out.
        val msLeftFromFullDay =  requestExpirationDate - nowTimestamp


        // A 1000 ms interval lets the seconds field change once per tick.
        requestCountdownTimer = object : CountDownTimer(msLeftFromFullDay, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                updateCountdownText(millisUntilFinished)
            }

            override fun onFinish() {
                Log.d(TAG, "Request creation time is past 24 hours countdown and badge is not valid anymore. Falling back to HomeScreen")
                activity?.onBackPressed()
            }
        }
        requestCountdownTimer?.start()
    }

    /**
     * Splits the remaining time into clock fields, each padded to two digits: 3,723,000 ms shows
     * as 01, 02 and 03. Hours are taken modulo 24.
     */
    fun updateCountdownText(millisUntilFinished: Long) {
        val seconds = millisUntilFinished / 1000 % 60
        val minutes = millisUntilFinished / (1000 * 60) % 60
        val hours = millisUntilFinished / (1000 * 60 * 60) % 24

        requireView().findViewById<TextView>(R.id.covid_19_badge_low_risk_hours).apply { text = hours.toString().padStart(2, '0') }
        requireView().findViewById<TextView>(R.id.covid_19_badge_low_risk_minutes).apply { text = minutes.toString().padStart(2, '0') }
        requireView().findViewById<TextView>(R.id.covid_19_badge_low_risk_seconds).apply {
            text = seconds.toString().padStart(2, '0')
        }
    }

    private fun setupHtmlTextViews() {
        // Set HTML text
        requireView().findViewById<TextView>(R.id.covid_19_badge_low_risk_footer).apply {
            isClickable = true
            setLinksClickable(true)
            text = HtmlCompat.fromHtml(resources.getString(R.string.covid_19_badge_low_risk_footer), HtmlCompat.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkMovementMethod.getInstance() // make the link clickable and also scrollable
        }
    }

    companion object {
        private const val TAG = "Covid19LowRiskBadgeFrag"
        /**
         * 24 × 3600 × 1000 = 86,400,000 ms; the trailing L makes the product a Long.
         */
        private const val COVID_REQUEST_EXPIRATION_OFFSET = 24 * 3600 * 1000L
    }
}
