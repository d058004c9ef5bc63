/*
 * Shows the high-risk isolation badge: it inflates its layout, then on every resume fills its text
 * views from HTML string resources and writes an effective date built from the request date that
 * Covid19BadgeFragment supplies. The two footer views get LinkMovementMethod so that anchors in
 * their HTML respond to taps.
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

class Covid19HighRiskIsolationBadgeFragment : Covid19BadgeFragment() {

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.covid_19_badge_high_risk_isolation, container, false)
    }

    /**
     * The views are filled on resume rather than in onCreateView because requireView needs the
     * inflated view; filling them here also repeats it each time the screen comes back.
     */
    override fun onResume() {
        super.onResume()

        refreshUi()
    }

    private fun refreshUi() {
        setupHtmlTextViews()

        // covid_19_badge_effective_date is a format string whose single argument is the date text
        // from getRequestDateForDisplay.
        val covidBadgeEffectiveDate = getString(R.string.covid_19_badge_effective_date, getRequestDateForDisplay())
        requireView().findViewById<TextView>(R.id.covid_19_badge_high_risk_isolation_date).apply { text = covidBadgeEffectiveDate }
    }

    private fun setupHtmlTextViews() {
        requireView().findViewById<TextView>(R.id.covid_19_badge_high_risk_isolation_text).apply {
            // FROM_HTML_MODE_LEGACY separates block-level elements with blank lines, as
            // Html.fromHtml did before its mode flags existed.
            text = HtmlCompat.fromHtml(resources.getString(R.string.covid_19_badge_high_risk_isolation_text), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }
        requireView().findViewById<TextView>(R.id.covid_19_badge_high_risk_isolation_text2).apply {
            text = HtmlCompat.fromHtml(resources.getString(R.string.covid_19_badge_high_risk_isolation_text2), HtmlCompat.FROM_HTML_MODE_LEGACY)
        }

        requireView().findViewById<TextView>(R.id.covid_19_badge_high_risk_isolation_footer).apply {
            // isClickable and linksClickable, together with the movement method, let taps on
            // anchor spans reach their links.
            isClickable = true
            setLinksClickable(true)
            text = HtmlCompat.fromHtml(resources.getString(R.string.covid_19_badge_high_risk_isolation_footer), HtmlCompat.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkMovementMethod.getInstance() // make the link clickable and also scrollable
        }

        requireView().findViewById<TextView>(R.id.covid_19_badge_high_risk_isolation_footer_link).apply {
            isClickable = true
            setLinksClickable(true)
            text = HtmlCompat.fromHtml(resources.getString(R.string.covid_19_badge_high_risk_isolation_footer_link), HtmlCompat.FROM_HTML_MODE_LEGACY)
            movementMethod = LinkMovementMethod.getInstance() // make the link clickable and also scrollable
        }
    }
}
