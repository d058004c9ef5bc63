/*
 * Runs one step of a multi-step input plan that asks four yes/no health questions and a body
 * temperature in Fahrenheit, then submits the answers. onCreate inflates the layout, and setupUi
 * fills the header and shows the question blocks only when the step's attrsToCollect holds the
 * questionnaire key. While the user types, DecimalDigitsInputFilter limits the shape of the
 * temperature text and valueChanged recolours the field's border by range. Pressing next calls
 * collectAttrValues; a null result shows an error dialog, and a list is passed to
 * submitDataAndContinue.
 */
package com.dravivia.idowner.step

import android.content.Context
import android.os.Bundle
import android.text.InputFilter
import android.text.Spanned
import android.util.Log
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.dravivia.idowner.R
import com.dravivia.idowner.model.AttrData
import com.dravivia.idowner.model.InputAttrSpecific
import com.dravivia.idowner.ui.AppActionBar
import com.dravivia.idowner.ui.GenericTextWatcher
import com.dravivia.idowner.ui.NegativeButton
import com.dravivia.idowner.ui.PositiveButton
import com.dravivia.idowner.utils.LocaleUtils
import java.util.Locale
import java.util.regex.Pattern

class Covid19Step : InputStepBaseActivity(), View.OnClickListener, GenericTextWatcher.GenericTextChangeListener {

    companion object {
        private const val TAG = "Covid19Step"
        const val MIN_BODY_TEMPERATURE_FAHRENHEIT = 90f
        const val MAX_BODY_TEMPERATURE_FAHRENHEIT = 109f
    }

    /**
     * The range is closed, so both bounds count as valid: 98.6 and 109 pass, while 89.9 and 109.5
     * fail.
     */
    private val validFahrenheitTemperatureRange = MIN_BODY_TEMPERATURE_FAHRENHEIT..MAX_BODY_TEMPERATURE_FAHRENHEIT

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout must be set before setupUi, because every later findViewById depends on it.
        setContentView(R.layout.covid_19_step)

        setupUi()
    }

    private fun setupUi() {
        // Bail if it's not set
        if (rqst == null) {
            // Leaves before the header code runs, since setupUiHeaders dereferences rqst with !!.
            onBackPressed()
            return
        }
        setupUiHeaders()
        setupUiBody()
    }

    private fun setupUiHeaders() {
        val actionBar = AppActionBar(this, "", rqst!!.rp.wordmarkUri, AppActionBar.HomeMode.BACK)
        findViewById<LinearLayout>(R.id.covid_19_step_toolbar_container).addView(actionBar)

        val currentLocale = LocaleUtils.getCurrentLocale(this)
        // Fills the step counter from the plan's label number and total count, formatted in the
        // locale that LocaleUtils reports.
        val countLabelText = String.format(currentLocale, getString(R.string.step_base_number_of), plan.stepNumberForLabel, plan.stepCount)
        findViewById<TextView>(R.id.covid_19_step_count_label).text = countLabelText
    }

    private fun setupUiBody() {
        // Without an attribute list this returns before any button gets a listener, so neither
        // action button responds.
        val attrs = plan.step.attrsToCollect ?: return
        if (attrs.contains(InputAttrSpecific.Covid19QuestionnaireV1.attributeKey)) {
            findViewById<LinearLayout>(R.id.covid_19_step_cold_flu_symptoms_container).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.covid_19_step_contact_cold_flu_symptoms_container).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.covid_19_step_confirmed_covid_container).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.covid_19_step_contact_confirmed_covid_case_container).visibility = View.VISIBLE

            findViewById<LinearLayout>(R.id.covid_19_step_temperature_container).visibility = View.VISIBLE
            val temperatureQuestion = String.format(Locale.getDefault(), getString(R.string.covid_19_question_temperature), getString(R.string.covid_19_temperature_fahrenheit))
            findViewById<TextView>(R.id.covid_19_step_temperature_label).text = temperatureQuestion
            findViewById<EditText>(R.id.covid_19_step_temperature_input).also {
                it.addTextChangedListener(GenericTextWatcher(this, it))
                // Assigning the array replaces any filters already on the field, leaving
                // DecimalDigitsInputFilter as the only one.
                it.filters = arrayOf<InputFilter>(DecimalDigitsInputFilter())
            }
        }

        findViewById<NegativeButton>(R.id.covid_19_step_action_do_it_later).setOnClickListener(this)
        findViewById<PositiveButton>(R.id.covid_19_step_action_next_step).setOnClickListener(this)
        // Tapping anywhere on the box around the field focuses it and asks for the soft keyboard,
        // so the whole box acts as the input target.
        findViewById<LinearLayout>(R.id.covid_19_step_temperature_input_background).setOnClickListener {
            findViewById<EditText>(R.id.covid_19_step_temperature_input).requestFocus()

            val imm: InputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(findViewById<EditText>(R.id.covid_19_step_temperature_input), InputMethodManager.SHOW_IMPLICIT)
        }

    }

    /**
     * Returns null when the step has no attribute list, the temperature is missing or out of
     * range, or any of the four questions is unanswered. Otherwise it returns a list that holds
     * the questionnaire entry, or an empty list when that attribute is not requested.
     */
    internal fun collectAttrValues(): List<AttrData>? {
        val attrs = plan.step.attrsToCollect ?: return null

        return mutableListOf<AttrData>().also { attrDataCollection ->
            val coldFluCheckGroup = findViewById<RadioGroup>(R.id.covid_19_step_cold_flu_symptoms_options_group)
            // checkedRadioButtonId is -1 when nothing in the group is checked, and that falls to
            // the null branch of getAttrValueFromUserSelection.
            val coldFluSelectionValue = getAttrValueFromUserSelection(coldFluCheckGroup.checkedRadioButtonId)

            val contactColdFluCheckGroup = findViewById<RadioGroup>(R.id.covid_19_step_contact_cold_flu_symptoms_options_group)
            val contactColdFluSelectionValue = getAttrValueFromUserSelection(contactColdFluCheckGroup.checkedRadioButtonId)

            val confirmedCovidCheckGroup = findViewById<RadioGroup>(R.id.covid_19_step_confirmed_covid_options_group)
            val confirmedCovidSelectionValue = getAttrValueFromUserSelection(confirmedCovidCheckGroup.checkedRadioButtonId)

            val contactConfirmedCovidCheckGroup = findViewById<RadioGroup>(R.id.covid_19_step_contact_confirmed_covid_case_options_group)
            val contactConfirmedCovidSelectionValue = getAttrValueFromUserSelection(contactConfirmedCovidCheckGroup.checkedRadioButtonId)
            if (attrs.contains(InputAttrSpecific.Covid19QuestionnaireV1.value)) {
                val temperature = findViewById<EditText>(R.id.covid_19_step_temperature_input).text.toString().toFloatOrNull()
                // The temperature is checked before the answers. Text such as "" or "." parses to
                // null and fails here.
                if (!isValidTemperature(temperature)) {
                    return null
                }
                if (coldFluSelectionValue == null || contactColdFluSelectionValue == null || confirmedCovidSelectionValue == null || contactConfirmedCovidSelectionValue == null) {
                    return null
                }
                // The four answers are passed in the order the questions appear, with the
                // temperature last.
                val attrData = AttrData.makeCovid19QuestionnaireV1(
                    InputAttrSpecific.Covid19QuestionnaireV1,
                    coldFluSelectionValue,
                    contactColdFluSelectionValue,
                    confirmedCovidSelectionValue,
                    contactConfirmedCovidSelectionValue,
                    temperature!! // bang is acceptable because we validated the value in the 'if' check
                )
                attrDataCollection.add(attrData)
            }
        }
    }

    /**
     * Any group's yes button maps to true and any group's no button maps to false, so one lookup
     * serves all four groups.
     */
    private fun getAttrValueFromUserSelection(selectionId: Int) : Boolean? {
        return when (selectionId) {
            findViewById<RadioButton>(R.id.covid_19_step_cold_flu_symptoms_yes).id,
            findViewById<RadioButton>(R.id.covid_19_step_contact_cold_flu_symptoms_confirm_yes).id,
            findViewById<RadioButton>(R.id.covid_19_step_confirmed_covid_yes).id,
            findViewById<RadioButton>(R.id.covid_19_step_contact_confirmed_covid_case_yes).id -> true
            findViewById<RadioButton>(R.id.covid_19_step_cold_flu_symptoms_no).id,
            findViewById<RadioButton>(R.id.covid_19_step_contact_cold_flu_symptoms_confirm_no).id,
            findViewById<RadioButton>(R.id.covid_19_step_confirmed_covid_no).id,
            findViewById<RadioButton>(R.id.covid_19_step_contact_confirmed_covid_case_no).id -> false
            else -> null // selection was not made
        }
    }

    private fun isValidTemperature(temperature: Float?) : Boolean {
        // A null temperature is invalid, so text that fails to parse is rejected the same way as
        // 120.
        return (temperature != null && temperature in validFahrenheitTemperatureRange)
    }

    private fun showMissingAnswersAlert() {
        val attrs = plan.step.attrsToCollect ?: return
        // Chooses between two error texts, depending on whether the questionnaire key is
        // requested.
        val messageResourceId = if (attrs.contains(InputAttrSpecific.Covid19QuestionnaireV1.attributeKey)) {
            R.string.covid_19_questionnaire_validation_error_message
        } else {
            R.string.covid_19_questionnaire_validation_error_message_no_temperature
        }
        with(AlertDialog.Builder(this)) {
            setTitle(R.string.common_error)
            setMessage(messageResourceId)
            setNeutralButton(R.string.common_ok) { dialog, which ->
                dialog.dismiss()
            }
            show()
        }
    }

    //
    // View.OnClickListener
    //
    override fun onClick(v: View?) {
        // Compares the clicked view against fresh lookups of the two buttons, and ignores any
        // other view.
        when (v) {
            findViewById<NegativeButton>(R.id.covid_19_step_action_do_it_later) -> {
                // Nothing to submit, just back out
                finish()
            }
            findViewById<PositiveButton>(R.id.covid_19_step_action_next_step) -> {
                // Both an invalid temperature and an unanswered question lead to the same alert.
                val attrsToSubmit = collectAttrValues()
                if (attrsToSubmit == null) {
                    showMissingAnswersAlert()
                    return
                }

                Log.d(TAG, "AttrValues: $attrsToSubmit")
                // Runs only after collectAttrValues returned a non-null list.
                submitDataAndContinue(attrsToSubmit)
            }
        }
    }

    //
    // GenericTextWatcher.GenericTextChangeListener
    //
    override fun valueChanged(s: String, view: View) {
        when (view) {
            findViewById<EditText>(R.id.covid_19_step_temperature_input) -> {
                // Clearing the field gives null, so an empty field turns the border red, just as
                // 150 would.
                if (isValidTemperature(s.toFloatOrNull())) {
                    findViewById<LinearLayout>(R.id.covid_19_step_temperature_input_background).apply {
                        background = getDrawable(R.drawable.rounded_black_corners_white_background)
                    }
                } else {
                    findViewById<LinearLayout>(R.id.covid_19_step_temperature_input_background).apply {
                        background = getDrawable(R.drawable.rounded_red_corners_white_background)
                    }
                }
                findViewById<LinearLayout>(R.id.covid_19_step_temperature_input_background).apply {
                    // Requests a new layout pass after the background is swapped.
                    requestLayout()
                }
            }
        }
    }

    //
    // Util classes
    //
    class DecimalDigitsInputFilter : InputFilter {
        /**
         * Compiled once in init and reused for every keystroke.
         */
        private val mPattern: Pattern

        /**
         * Appends the incoming text to the end of the current content and tests the whole result.
         * Returning null keeps the edit and returning "" drops it. For example, with "98."
         * present, typing 6 gives "98.6", which is kept, while typing 65 gives "98.65", which is
         * dropped.
         */
        override fun filter(source: CharSequence, start: Int, end: Int, dest: Spanned, dstart: Int, dend: Int): String? {
            val matcher = mPattern.matcher(dest.toString() + source.toString())
            if (matcher.matches()) return null
            return ""
        }

        init {
            // Accepts one to three digits, optionally followed by a dot and at most one digit. It
            // also accepts an empty string or a lone dot, so a user can clear the field or start
            // with ".".
            mPattern = Pattern.compile("[0-9]{1,3}+((\\.[0-9]?)?)|(\\.)?")
        }
    }
}
