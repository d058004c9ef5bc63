/*
 * Shows one consent question whose HTML text is fetched through ApiService from a URL that the
 * fragment arguments map to the question's attribute key. Once the activity is created, initUi
 * sets the question number and title through the base class and loads the HTML into a WebView
 * whose chrome client toggles a loading indicator. It enables the agree button only when text was
 * obtained. Tapping the button hashes that same lazily fetched text and passes agreement, hash and
 * question to the receiver from registerResultReceiver, which must be registered first or the
 * result is dropped.
 */
package com.dravivia.idowner.ui.covid.questionnaire

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.widget.Button
import android.widget.ProgressBar

import androidx.core.content.ContextCompat

import com.dravivia.idowner.R
import com.dravivia.idowner.service.ApiService
import com.dravivia.idowner.utils.StringUtils

import java.security.NoSuchAlgorithmException

/**
 * Fragment for handling consent input in the COVID-19 questionnaire. The consent result is passed
 * to a registered ConsentResultReceiver.
 *
 */

class ConsentFragment : Covid19QuestionnaireFragment() {
    companion object {
        /**
         * Arguments key for a serialized HashMap from attribute key to consent HTML URL, read by
         * getConsentHtml.
         */
        const val ARG_RP_CONSENTS = "rpConsents"
    }

    /**
     * Stays null until registerResultReceiver runs; saveUserInputs reports nothing while it is
     * null.
     */
    private var resultReceiver: ConsentResultReceiver? = null
    /**
     * Lazy, so the HTML is fetched once on first read in loadConsentHtml, and the hash in
     * saveUserInputs covers exactly the displayed text.
     */
    private val consentText: String? by lazy { getConsentHtml() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.covid_consent_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUi()
    }

    override fun registerResultReceiver(resultReceiver: ResultReceiver) {
        // Any other ResultReceiver is rejected with IllegalArgumentException, since only this
        // subtype offers consentResult.
        if (resultReceiver !is ConsentResultReceiver) {
            throw IllegalArgumentException(
                "resultReceiver for ${this.javaClass.simpleName} must be of type ${ConsentResultReceiver::class.java.simpleName}")
        }
        this.resultReceiver = resultReceiver
    }

    private fun initUi() {
        val questionsToHandle = handledQuestions()

        if (questionsToHandle != null) {
            super.setQuestionNumberText(requireView().findViewById(R.id.covid_consent_question_number))
            super.setQuestionAndSubtitle(requireView().findViewById(R.id.covid_consent_question),
                requireView().findViewById(R.id.covid_consent_question_subtitle), questionsToHandle[0])

            /** Setup webview */
            val webView = requireView().findViewById<WebView>(R.id.covid_consent_question_html)
            webView.webChromeClient = webViewClient
            loadConsentHtml()

            (requireView().findViewById<View>(R.id.covid_consent_action_continue) as? Button)?.setText(R.string.common_iagree)
            // Disabled when the fetch gave null or an empty string, so agreement cannot be given
            // without consent text.
            requireView().findViewById<View>(R.id.covid_consent_action_continue).isEnabled = (consentText?.isNotEmpty() == true)
            requireView().findViewById<View>(R.id.covid_consent_action_continue).setOnClickListener {
                //Note that this is an essential consent question - can only be answered with yes / agree.
                saveUserInputs(questionsToHandle)
            }
        }
    }

    override fun saveUserInputs(questionsToHandle: ArrayList<Covid19QuestionnaireManager.Question>) {
        // Falls back to an empty hash when there is no consent text or the digest algorithm is
        // missing; consent is still reported.
        val hash = try {
            consentText?.let { StringUtils.getSha265Hash(it) } ?: ""
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            ""
        }

        resultReceiver?.consentResult(true, hash, questionsToHandle[0])
    }

    private fun loadConsentHtml() {
        consentText?.let {
            requireView().findViewById<WebView>(R.id.covid_consent_question_html)
                .loadDataWithBaseURL(null, it, "text/html", "UTF-8", null)
        }
        requireView().findViewById<WebView>(R.id.covid_consent_question_html).setBackgroundColor(
            ContextCompat.getColor(requireView().findViewById<WebView>(R.id.covid_consent_question_html).context,
                R.color.window_background)
        )
    }

    private fun getConsentHtml(): String? {
        // Only the first handled question is looked up; with no questions the result is null.
        val question = super.handledQuestions()?.get(0)?: return null

        (arguments?.getSerializable(ARG_RP_CONSENTS) as? HashMap<String, String>)?.let { consentHashMap ->
            consentHashMap.keys.forEach {
                // The first key equal to the question's attribute key decides; e.g. map {"email"
                // -> url} with attributeKey "email" fetches url, and any other attribute key gives
                // null.
                if (it == question.inputAttribute.attributeKey)
                    consentHashMap[it]?.let { htmlContentUrl ->
                        return ApiService.getRpConsentHtml(htmlContentUrl)
                    }
            }
        }
        return null
    }

    /**
     *  WebChromeClient that can handle showing a progressbar while the Webview is loading
     */
    private var webViewClient =
        object : WebChromeClient() {
            override fun onProgressChanged(view: WebView?, newProgress: Int) {
                // Shows the indicator at the first progress below 100 and hides it at 100.
                if (newProgress < 100 && requireView().findViewById<ProgressBar>(R.id.covid_consent_question_loading_indicator).visibility
                    == View.GONE
                ) {
                    requireView().findViewById<ProgressBar>(R.id.covid_consent_question_loading_indicator).visibility = View.VISIBLE
                }
                if (newProgress == 100) {
                    requireView().findViewById<ProgressBar>(R.id.covid_consent_question_loading_indicator).visibility = View.GONE
                }
            }
        }


    /**
     * In this fragment consentResult is only ever called with consent true.
     */
    interface ConsentResultReceiver : ResultReceiver {
        fun consentResult(consent: Boolean, consentTextHash: String, forQuestion: Covid19QuestionnaireManager.Question)
    }
}
