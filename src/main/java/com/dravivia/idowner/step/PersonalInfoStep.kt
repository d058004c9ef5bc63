/*
 * Collects one personal value, a Social Security number or a date of birth, through a single text
 * field whose length limit, hint, input type and masking are set in onCreate from the step's list
 * of attributes to collect. Each edit reaches valueChanged through the text watcher, which
 * validates the text, shows or clears the error on the field's layout and stores the outcome in
 * personalInfoFieldValid. updateEnabled then copies that flag onto the next button. A click on
 * next builds the attribute list from the field and passes it to submitDataAndContinue, while the
 * later button just finishes the activity.
 */
package com.dravivia.idowner.step

import android.os.Bundle
import android.text.InputFilter
import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dravivia.idowner.IdOwnerGlobal
import com.dravivia.idowner.R
import com.dravivia.idowner.model.AttrData
import com.dravivia.idowner.model.DateValidation
import com.dravivia.idowner.model.InputAttrSpecific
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
 * Workflow step that prompts the user for their personal information such as Date of Birth, and/or
 * SSN
 */
class PersonalInfoStep : InputStepBaseActivity(), View.OnClickListener, GenericTextWatcher.GenericTextChangeListener {

    /**
     * Set by the injector built in onCreate, so it must not be read before that inject call runs,
     * or the lateinit access throws.
     */
    @Inject
    lateinit var logger: SecureLogger

    /**
     * Starts false so next stays disabled until valueChanged accepts the text; only valueChanged
     * changes it.
     */
    private var personalInfoFieldValid = false

    /**
     * Lazy so plan is read on first use; a null list becomes empty, which makes every contains
     * check false, so the field keeps its layout defaults and nothing is submitted.
     */
    private val attrsToCollect by lazy {
        plan.step.attrsToCollect ?: emptyList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Must run before the logger.d call at the end of onCreate, since that call reads the
        // injected logger.
        IdOwnerGlobal.getInstance().makeLogInjector(javaClass).inject(this)

        setContentView(R.layout.personal_info_step)

        findViewById<LinearLayout>(R.id.personal_info_step_toolbar_container)
            .addView(
                AppActionBar(
                    this,
                    "", // no title for input steps
                    rqst.rp.wordmarkUri,
                    AppActionBar.HomeMode.BACK
                )
            )

        // Fills the step label, passing stepNumberForLabel and then stepCount into the format
        // string, formatted with the current locale.
        val formattedDesc =
            String.format(LocaleUtils.getCurrentLocale(this), getString(R.string.step_base_number_of), plan.stepNumberForLabel, plan.stepCount)

        findViewById<TextView>(R.id.personal_info_step_count_label).text = formattedDesc

        findViewById<TextView>(R.id.personal_info_step_title).setOnClickListener {
            onInfoRequest()
        }

        // The watcher gets this activity as listener and the same field, so each edit calls
        // valueChanged with the new text.
        findViewById<TextInputEditText>(R.id.personal_info_step_input_field)
            .addTextChangedListener(
                GenericTextWatcher(
                    this,
                    findViewById<TextInputEditText>(R.id.personal_info_step_input_field)
                )
            )

        // Limits input to 9 characters, shows a number keyboard and masks the digits like a
        // password.
        if (attrsToCollect.contains(InputAttrSpecific.CoreSsn.value)) {
            findViewById<TextInputEditText>(R.id.personal_info_step_input_field)
                .apply {
                    filters = arrayOf<InputFilter>(
                        InputFilter.LengthFilter(9)
                    )
                }
            findViewById<TextInputLayout>(R.id.personal_info_step_text_input_layout).hint = getString(R.string.contact_info_ssn)
            findViewById<TextInputEditText>(R.id.personal_info_step_input_field).inputType = InputType.TYPE_CLASS_NUMBER
            findViewById<TextInputEditText>(R.id.personal_info_step_input_field).transformationMethod = PasswordTransformationMethod.getInstance()
        }

        // Runs after the SSN block, so if both attributes are listed the date hint and date input
        // type replace the SSN ones.
        if (attrsToCollect.contains(InputAttrSpecific.CoreDateofbirth.value)) {
            findViewById<TextInputLayout>(R.id.personal_info_step_text_input_layout).hint = getString(R.string.contact_info_dob)
            findViewById<TextInputEditText>(R.id.personal_info_step_input_field).inputType = InputType.TYPE_CLASS_DATETIME
        }

        // This activity handles clicks on both buttons in onClick.
        findViewById<PositiveButton>(R.id.personal_info_step_action_next_step).isEnabled = false
        findViewById<PositiveButton>(R.id.personal_info_step_action_next_step).setOnClickListener(this)
        findViewById<NegativeButton>(R.id.personal_info_step_action_do_it_later).setOnClickListener(this)

        logger.d(SecureLogger.Message.StepAction.CREATE)
    }

    /**
     * SSN is checked first, so the date branch runs only when SSN is not listed. With neither
     * attribute listed the flag keeps its value and only updateEnabled runs.
     */
    override fun valueChanged(s: String, view: View) {
        if (attrsToCollect.contains(InputAttrSpecific.CoreSsn.value)) {
            personalInfoFieldValid = Validator.SSNValidator().validate(s)

            val infoText =
                if (personalInfoFieldValid) null
                else getString(R.string.myinfo_identity_social_security_number_error_message)

            findViewById<TextInputLayout>(R.id.personal_info_step_text_input_layout)
                .apply {
                    isErrorEnabled = !personalInfoFieldValid
                    error = infoText
                }
        } else if (attrsToCollect.contains(InputAttrSpecific.CoreDateofbirth.value)) {
            val date = DateValidation.parseDate(s)
            // A null parse stops at the && check, so isDateBeforeNow only gets a parsed date; text
            // that does not parse counts as invalid, and so does a date that is not before now.
            personalInfoFieldValid = date != null && DateValidation.isDateBeforeNow(date)
            val infoText =
                if (personalInfoFieldValid) null
                else getString(R.string.contact_info_dob_validation)

            findViewById<TextInputLayout>(R.id.personal_info_step_text_input_layout)
                .apply {
                    isErrorEnabled = !personalInfoFieldValid
                    error = infoText
                }
        }

        // Runs on every change, so the next button follows the latest result.
        updateEnabled()
    }

    /**
     * Uses the same order as valueChanged: SSN help if listed, else date-of-birth help, else
     * nothing.
     */
    private fun onInfoRequest() {
        if (attrsToCollect.contains(InputAttrSpecific.CoreSsn.value)) {
            showInfo(
                resources.getString(R.string.contact_info_ssn),
                InputAttrSpecific.CoreSsn
            )
        } else if (attrsToCollect.contains(InputAttrSpecific.CoreDateofbirth.value)) {
            showInfo(
                resources.getString(R.string.contact_info_dob),
                InputAttrSpecific.CoreDateofbirth
            )
        }
    }

    /**
     * Compares the clicked view with each button looked up by id; any other view is ignored.
     */
    override fun onClick(view: View) {
        when (view) {
            findViewById<PositiveButton>(R.id.personal_info_step_action_next_step) -> submitDataAndContinue(logger, attrValues)
            findViewById<NegativeButton>(R.id.personal_info_step_action_do_it_later) -> finish()
        }
    }

    /**
     * Recomputed on each read from the field's current trimmed text. The SSN is stored as that
     * string, while the date of birth is stored as the result of DateValidation.parseDate. If both
     * attributes are listed, both entries come from the same text.
     */
    private val attrValues: List<AttrData>
        get() {
            val attrList = mutableListOf<AttrData>()
            if (attrsToCollect.contains(InputAttrSpecific.CoreSsn.value)) {
                val attr = InputAttrSpecific.CoreSsn
                val value = findViewById<TextInputEditText>(R.id.personal_info_step_input_field).text?.toString()?.trim()
                attrList.add(AttrData(attr, value))
            }
            if (attrsToCollect.contains(InputAttrSpecific.CoreDateofbirth.value)) {
                val attr = InputAttrSpecific.CoreDateofbirth
                val value = findViewById<TextInputEditText>(R.id.personal_info_step_input_field).text?.toString()?.trim()

                val date = DateValidation.parseDate(value)
                attrList.add(AttrData(attr, date))
            }
            return attrList
        }

    private fun updateEnabled() {
        findViewById<PositiveButton>(R.id.personal_info_step_action_next_step).isEnabled = personalInfoFieldValid
    }
}
