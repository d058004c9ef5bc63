/*
 * Shows the medium-risk badge: it inflates its layout and, on each resume, sets the body text and
 * footer from HTML string resources and writes the effective date built from the request date
 * supplied by Covid19BadgeFragment. Only the footer is made link-clickable, so anchors in the body
 * text are displayed but cannot be tapped.
 */
package com.dravivia.idowner.ui.covid.badge

import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.text.HtmlCompat
import com.dravivia.idowner.R

class Covid19MediumRiskBadgeFragment : Covid19BadgeFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.covid_19_badge_medium_risk, container, false)
    }

    /**
     * Refreshing on each resume fills the views once they exist and repeats it whenever the
     * fragment returns.
     */
    override fun onResume() {
        super.onResume()

        refreshUi()
    }

    private fun refreshUi() {
        setupHtmlTextViews()

        val covidBadgeEffectiveDate = getString(R.string.covid_19_badge_effective_date, getRequestDateForDisplay())
        // The formatted date uses the same effective-date string resource as the other badge
        // fragments.
        requireView().findViewById<TextView>(R.id.covid_19_badge_medium_risk_date).apply { text = covidBadgeEffectiveDate }
    }

    private fun setupHtmlTextViews() {
        // Set HTML text
        requireView().findViewById<TextView>(R.id.covid_19_badge_medium_risk_text).apply {
            text = HtmlCompat.fromHtml(resources.getString(R.string.covid_19_badge_medium_risk_text), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        // Set HTML text
        requireView().findViewById<TextView>(R.id.covid_19_badge_medium_risk_footer).apply {
            // Allowing links from html to be clickable
            isClickable = true
            // LinkMovementMethod, set below, handles the taps that these two flags let through to
            // the footer's anchor spans.
            setLinksClickable(true)
            text = HtmlCompat.fromHtml(resources.getString(R.string.covid_19_badge_medium_risk_footer), HtmlCompat.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkMovementMethod.getInstance() // make the link clickable and also scrollable
        }
    }

}
