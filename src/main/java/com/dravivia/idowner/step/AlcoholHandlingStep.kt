/*
 * Collects one alcohol-service certification number as a step of the flow provided by
 * InputStepBaseActivity. onCreate injects the logger, builds the screen, and picks the field hint
 * from the first certification key it finds in the current plan step's attrsToCollect.
 * valueChanged, onInfoRequest and getAttrValues walk the certifications in the same
 * ServSafe-then-TIPS order. Each text change validates the input, shows or clears the field error,
 * and stores the result in alcoholCertFieldValid, which updateEnabled copies onto the next button.
 * Next submits the trimmed value through submitDataAndContinue, while do-it-later finishes the
 * activity without submitting.
 */
package com.dravivia.idowner.step

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import com.dravivia.idowner.IdOwnerGlobal
import com.dravivia.idowner.R
import com.dravivia.idowner.model.AttrData
import com.dravivia.idowner.model.InputAttrSpecific.CertificationsServsafeServsafe_alcoholCertnumber
import com.dravivia.idowner.model.InputAttrSpecific.CertificationsTipsConcessionsCertnumber
import com.dravivia.idowner.model.InputAttrSpecific.CertificationsTipsGamingCertnumber
import com.dravivia.idowner.model.InputAttrSpecific.CertificationsTipsOff_premiseCertnumber
import com.dravivia.idowner.model.InputAttrSpecific.CertificationsTipsOn_premiseCertnumber
import com.dravivia.idowner.model.InputAttrSpecific.CertificationsTipsUniversityCertnumber
import com.dravivia.idowner.ui.AppActionBar
import com.dravivia.idowner.ui.GenericTextWatcher
import com.dravivia.idowner.ui.NegativeButton
import com.dravivia.idowner.ui.PositiveButton
import com.dravivia.idowner.utils.LocaleUtils
import com.dravivia.logging.SecureLogger
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout

import javax.inject.Inject

/**
 * The specific activity used to collect alcohol responsible server certification info
 */
@dagger.Module
internal class AlcoholHandlingStep : InputStepBaseActivity(), View.OnClickListener,
    GenericTextWatcher.GenericTextChangeListener {

    /**
     *
     * @property logger SecureLogger
     */
    @Inject
    lateinit var logger: SecureLogger

    /**
     *
     * @property alcoholCertFieldValid Boolean
     */
    private var alcoholCertFieldValid = false

    /**
     * Custom OnCreate processing
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Injection has to run before logger is first used on the lines below, because reading an
        // unset lateinit property throws.
        IdOwnerGlobal.getInstance().makeLogInjector(javaClass).inject(this)

        // The layout must be set before any findViewById call below, or the lookups have no views
        // to find.
        setContentView(R.layout.alcohol_handling_step)
        logger.i(SecureLogger.Message.StepAction.CREATE)

        // Apply appbar
        findViewById<LinearLayout>(R.id.alcohol_handling_step_toolbar_container).addView(
            AppActionBar(
                this, "", rqst.rp.wordmarkUri, AppActionBar.HomeMode.BACK
            )
        )

        // Setup text indicating the number of steps
        findViewById<TextView>(R.id.alcohol_handling_step_count_label).text =
            String.format(
                LocaleUtils.getCurrentLocale(this@AlcoholHandlingStep),
                getString(R.string.step_base_number_of),
                plan.stepNumberForLabel,
                plan.stepCount
            )

        // Set step title and allow tappable icon behavior
        findViewById<TextView>(R.id.alcohol_handling_step_title).setOnClickListener {
            // Tapping the title opens the explanation dialog for whichever certification this step
            // collects.
            onInfoRequest()
        }

        // Configure the UX and text labels based on the input attribute required
        findViewById<TextInputEditText>(R.id.alcohol_handling_step_input_field).apply {
            // Registers this activity as the change listener, with the field itself as the watched
            // view.
            addTextChangedListener(
                GenericTextWatcher(
                    this@AlcoholHandlingStep,
                    this
                )
            )
        }
        // The first matching key wins, so if attrsToCollect held both the ServSafe key and a TIPS
        // key, the hint would be the ServSafe label. When no known key is present, the hint is an
        // empty string.
        val title: String = when {
            attrsToCollect.contains(CertificationsServsafeServsafe_alcoholCertnumber.attributeKey) -> {
                getString(R.string.alcohol_servsafe)
            }
            attrsToCollect.contains(CertificationsTipsConcessionsCertnumber.attributeKey) -> {
                getString(R.string.alcohol_tips_concessions)
            }
            attrsToCollect.contains(CertificationsTipsGamingCertnumber.attributeKey) -> {
                getString(R.string.alcohol_tips_gaming)
            }
            attrsToCollect.contains(CertificationsTipsOn_premiseCertnumber.attributeKey) -> {
                getString(R.string.alcohol_tips_onpremise)
            }
            attrsToCollect.contains(CertificationsTipsOff_premiseCertnumber.attributeKey) -> {
                getString(R.string.alcohol_tips_offpremise)
            }
            attrsToCollect.contains(CertificationsTipsUniversityCertnumber.attributeKey) -> {
                getString(R.string.alcohol_tips_university)
            }
            else -> {
                ""
            }
        }
        // The same label becomes the floating hint of the input layout.
        findViewById<TextInputLayout>(R.id.alcohol_handling_step_text_input_layout).hint =
            title

        // Setup onclick for buttons
        findViewById<PositiveButton>(R.id.alcohol_handling_step_action_next_step).apply {
            // Both buttons send taps to onClick, which tells them apart by comparing the tapped
            // view.
            setOnClickListener(this@AlcoholHandlingStep)
        }
        findViewById<NegativeButton>(R.id.alcohol_handling_step_action_do_it_later).apply {
            setOnClickListener(this@AlcoholHandlingStep)
        }

        // alcoholCertFieldValid starts false, so the next button stays disabled until valid input
        // has been typed.
        updateEnabled()
    }

    /**
     * The basic property for the required attributes to be handled.
     */
    private val attrsToCollect: List<String> by lazy {
        // Evaluated on first access, which is the title lookup in onCreate, and cached after that.
        // A null list from the step becomes empty, which sends every when in this class to its
        // else branch or to no branch at all.
        plan.step.attrsToCollect ?: emptyList<String>()
    }

    /**
     *
     * @param s String The next attr value
     * @param view View A reference to the specific text view we want to check
     */
    override fun valueChanged(s: String, view: View) {
        // Stays null when the value is valid, so an error message left from earlier input is
        // cleared.
        var errorText: String? = null
        // Uses the same key order as the title lookup. ServSafe numbers go through servSafeValid,
        // while the five TIPS variants share tipsValid and differ only in their error message.
        when {
            attrsToCollect.contains(CertificationsServsafeServsafe_alcoholCertnumber.attributeKey) -> {
                // Validate ServSafe
                alcoholCertFieldValid =
                    com.dravivia.idowner.step.Validation.servSafeValid(s)
                // Only the text is chosen here; the layout shows it once, after the when finishes.
                if (!alcoholCertFieldValid) {
                    errorText = getString(R.string.alcohol_servsafe_validation)
                }
            }
            attrsToCollect.contains(CertificationsTipsConcessionsCertnumber.attributeKey) -> {
                // Validate Tips Concessions
                alcoholCertFieldValid =
                    com.dravivia.idowner.step.Validation.tipsValid(s)
                if (!alcoholCertFieldValid) {
                    errorText = getString(R.string.alcohol_tips_concessions_validation)
                }
            }
            attrsToCollect.contains(CertificationsTipsGamingCertnumber.attributeKey) -> {
                // Validate Tips Gaming
                alcoholCertFieldValid =
                    com.dravivia.idowner.step.Validation.tipsValid(s)
                if (!alcoholCertFieldValid) {
                    errorText = getString(R.string.alcohol_tips_gaming_validation)
                }
            }
            attrsToCollect.contains(CertificationsTipsOn_premiseCertnumber.attributeKey) -> {
                // Validate Tips On Premise
                alcoholCertFieldValid =
                    com.dravivia.idowner.step.Validation.tipsValid(s)
                if (!alcoholCertFieldValid) {
                    errorText = getString(R.string.alcohol_tips_onpremise_validation)
                }
            }
            attrsToCollect.contains(CertificationsTipsOff_premiseCertnumber.attributeKey) -> {
                // Validate Tips Off Premise
                alcoholCertFieldValid =
                    com.dravivia.idowner.step.Validation.tipsValid(s)
                if (!alcoholCertFieldValid) {
                    errorText = getString(R.string.alcohol_tips_offpremise_validation)
                }
            }
            attrsToCollect.contains(CertificationsTipsUniversityCertnumber.attributeKey) -> {
                // Validate Tips University
                alcoholCertFieldValid =
                    com.dravivia.idowner.step.Validation.tipsValid(s)
                if (!alcoholCertFieldValid) {
                    errorText = getString(R.string.alcohol_tips_university_validation)
                }
            }
            else -> {
                // unexpected attr
                errorText = null
            }
        }
        // The error area is turned on only while the last check failed.
        findViewById<TextInputLayout>(R.id.alcohol_handling_step_text_input_layout).isErrorEnabled =
            !alcoholCertFieldValid
        findViewById<TextInputLayout>(R.id.alcohol_handling_step_text_input_layout).apply {
            error = errorText
        }
        // Runs after every change so the next button follows the latest validation result.
        updateEnabled()
    }

    /**
     * Handle button taps
     *
     * @param view View The button that initiated the action
     */
    override fun onClick(view: View) {
        // when(view) compares the tapped view with each looked-up button; a view that matches
        // neither does nothing.
        when (view) {
            findViewById<PositiveButton>(R.id.alcohol_handling_step_action_next_step) -> {
                // Hands this step's logger and the collected values to the base class for
                // submission.
                submitDataAndContinue(logger, getAttrValues())
            }
            findViewById<NegativeButton>(R.id.alcohol_handling_step_action_do_it_later) -> {
                // Closes this step without sending anything, and the entered text is dropped.
                finish()
            }
        }
    }

    /**
     * Extract the specific attribute values from the UX that should be submitted to the backend
     *
     * @return MutableList<AttrData>
     */
    private fun getAttrValues(): MutableList<AttrData> {
        // Holds at most one entry, since the when below stops at its first matching branch; the
        // list stays empty when no branch matches.
        val submitValues = mutableListOf<AttrData>()
        findViewById<TextInputEditText>(R.id.alcohol_handling_step_input_field).apply {
            // Surrounding whitespace is removed, so input "  1234 " is submitted as "1234"; a null
            // editor text gives a null value.
            val inputValue: String? = text?.toString()?.trim()
            when {
                // Tests the certifications in the same ServSafe-then-TIPS order as the other
                // lookups and pairs the trimmed text with the attribute that matched.
                attrsToCollect.contains(CertificationsServsafeServsafe_alcoholCertnumber.value) -> {
                    submitValues.add(
                        AttrData(CertificationsServsafeServsafe_alcoholCertnumber, inputValue)
                    )
                }
                attrsToCollect.contains(CertificationsTipsConcessionsCertnumber.value) -> {
                    submitValues.add(
                        AttrData(CertificationsTipsConcessionsCertnumber, inputValue)
                    )
                }
                attrsToCollect.contains(CertificationsTipsGamingCertnumber.value) -> {
                    submitValues.add(
                        AttrData(CertificationsTipsGamingCertnumber, inputValue)
                    )
                }
                attrsToCollect.contains(CertificationsTipsOn_premiseCertnumber.value) -> {
                    submitValues.add(
                        AttrData(CertificationsTipsOn_premiseCertnumber, inputValue)
                    )
                }
                attrsToCollect.contains(CertificationsTipsOff_premiseCertnumber.value) -> {
                    submitValues.add(
                        AttrData(CertificationsTipsOff_premiseCertnumber, inputValue)
                    )
                }
                attrsToCollect.contains(CertificationsTipsUniversityCertnumber.value) -> {
                    submitValues.add(
                        AttrData(CertificationsTipsUniversityCertnumber, inputValue)
                    )
                }
            }
        }
        return submitValues
    }

    /**
     * Upon user request show modal message explaining why this data is collected
     */
    private fun onInfoRequest() {
        // Passes the same label used for the field hint, together with the attribute, so the
        // dialog matches the step. With no known key, the tap does nothing.
        when {
            attrsToCollect.contains(CertificationsServsafeServsafe_alcoholCertnumber.attributeKey) -> {
                showInfo(
                    getString(R.string.alcohol_servsafe),
                    CertificationsServsafeServsafe_alcoholCertnumber
                )
            }
            attrsToCollect.contains(CertificationsTipsConcessionsCertnumber.attributeKey) -> {
                showInfo(
                    getString(R.string.alcohol_tips_concessions),
                    CertificationsTipsConcessionsCertnumber
                )
            }
            attrsToCollect.contains(CertificationsTipsGamingCertnumber.attributeKey) -> {
                showInfo(
                    getString(R.string.alcohol_tips_gaming),
                    CertificationsTipsGamingCertnumber
                )
            }
            attrsToCollect.contains(CertificationsTipsOn_premiseCertnumber.attributeKey) -> {
                showInfo(
                    getString(R.string.alcohol_tips_onpremise),
                    CertificationsTipsOn_premiseCertnumber
                )
            }
            attrsToCollect.contains(CertificationsTipsOff_premiseCertnumber.attributeKey) -> {
                showInfo(
                    getString(R.string.alcohol_tips_offpremise),
                    CertificationsTipsOff_premiseCertnumber
                )
            }
            attrsToCollect.contains(CertificationsTipsUniversityCertnumber.attributeKey) -> {
                showInfo(
                    getString(R.string.alcohol_tips_university),
                    CertificationsTipsUniversityCertnumber
                )
            }
            else -> {
                // do nothing
            }
        }
    }

    /**
     * Update the next action button to be in the correct state
     */
    private fun updateEnabled() {
        // The enabled state mirrors the stored validity flag and changes only when onCreate or
        // valueChanged calls this.
        findViewById<PositiveButton>(R.id.alcohol_handling_step_action_next_step).isEnabled =
            alcoholCertFieldValid
    }
}
