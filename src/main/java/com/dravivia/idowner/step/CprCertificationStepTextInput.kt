/*
 * Collects a CPR certificate issuer from a spinner and a certificate number from a text field,
 * checks the number against the chosen issuer's rule, and submits both as one JSON attribute.
 * onCreate wires the views. Every text change, through GenericTextWatcher, and every spinner
 * selection lands in valueChanged, so validity is always recomputed from the current issuer and
 * text together. valueChanged stores the result in cprTextInputValid and shows or clears the
 * error, and updateEnabled copies that flag onto the Next button. Next submits the values from
 * getAttrValues, while the other button finishes the activity without submitting.
 */
package com.dravivia.idowner.step

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.dravivia.idowner.IdOwnerGlobal
import com.dravivia.idowner.R
import com.dravivia.idowner.adapters.SimpleSpinnerAdapter
import com.dravivia.idowner.model.AttrContentType
import com.dravivia.idowner.model.AttrData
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
import org.json.JSONObject

class CprCertificationStepTextInput : InputStepBaseActivity(), View.OnClickListener, GenericTextWatcher.GenericTextChangeListener {

    @Inject
    lateinit var logger: SecureLogger

    /**
     * A null list from the plan is treated as empty, which disables the whole CPR branch below.
     */
    private val attrsToCollect: List<String> by lazy {
        plan.step.attrsToCollect ?: emptyList()
    }

    /**
     * Lazy, so it must not be read before setContentView in onCreate has inflated the layout.
     */
    private val cprTextInputField: TextInputEditText by lazy {
        this.findViewById<TextInputEditText>(R.id.cpr_text_input_step_input_field)
    }

    private val redCrossValidator: Validator.StringValidator = RedCrossValidator
    private val americanHeartsAssociationValidator: Validator.StringValidator = AmericanHeartsAssociationValidator

    /**
     * Starts false and is written only by valueChanged, so Next stays disabled until a validation
     * passes.
     */
    private var cprTextInputValid: Boolean = false

    /**
     * Returns an empty list when CPR_INPUT is not requested. Otherwise it returns one entry
     * holding a JSON object with the "$objectType", provider and trimmed cert_id keys.
     */
    private fun getAttrValues(): List<AttrData> {
        val attrValues = arrayListOf<AttrData>()
        if (attrsToCollect.contains(InputAttrSpecific.CPR_INPUT.value)) {
            val cprData = JSONObject()
            try {
                cprData.put("\$objectType", AttrData.ObjectType.CPRData.value)
                cprData.put("provider", mapCprDropDownToStr(getSelectedItem()))
                cprData.put("cert_id", getInputText())
            } catch (ignore: Exception) {
                logger.e(arrayOf(SecureLogger.Message.StepAction.DATASUBMISSION, SecureLogger.Event.NO_VALUE))
            }
            attrValues.add(AttrData(InputAttrSpecific.CPR_INPUT, cprData, AttrContentType.String))
        }
        return attrValues
    }

    /**
     * Matches the spinner label against the same localized strings used to fill the spinner. Any
     * other label, including "" when nothing is selected, yields null, which valueChanged treats
     * as invalid.
     */
    private fun mapCprDropDown(agency: String): Validator.StringValidator? {
        if (agency == resources.getString(R.string.cpr_spinner_input_cert_number_aha)) {
            return americanHeartsAssociationValidator
        }
        if (agency == resources.getString(R.string.cpr_spinner_input_cert_number_redcross)) {
            return redCrossValidator
        }
        return null
    }

    @Suppress("DuplicatedCode")
    private fun mapCprDropDownToStr(agency: String): String? {
        if (agency == resources.getString(R.string.cpr_spinner_input_cert_number_aha)) {
            return "american_heart_association"
        }
        if (agency == resources.getString(R.string.cpr_spinner_input_cert_number_redcross)) {
            return "american_red_cross"
        }
        return null
    }

    /**
     * Returns null for an unknown label, so the error line then shows no message even though the
     * field is marked invalid.
     */
    private fun mapCprDropDownToErrStr(agency: String): String? {
        if (agency == resources.getString(R.string.cpr_spinner_input_cert_number_aha)) {
            return resources.getString(R.string.cpr_spinner_input_cert_number_aha_validation)
        }
        if (agency == resources.getString(R.string.cpr_spinner_input_cert_number_redcross)) {
            return resources.getString(R.string.cpr_spinner_input_cert_number_redcross_validation)
        }
        return null
    }

    @Suppress("unused")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come before any use of logger, including the debug log at the end of this
        // method.
        IdOwnerGlobal.getInstance().makeLogInjector(javaClass).inject(this)
        // Every later findViewById here, and the lazy input field, depends on this layout being
        // set first.
        setContentView(R.layout.cpr_certification_text_input_step)

        (this as AppCompatActivity).also {
            // Setup our toolbar
            val actionBarLayout = findViewById<LinearLayout>(R.id.cpr_text_input_step_toolbar_container)
            val appActionBar = AppActionBar(it, "", rqst.rp.wordmarkUri, AppActionBar.HomeMode.BACK)
            actionBarLayout.addView(appActionBar)

            // Setup the step counter label
            val stepCountStr = String.format(
                    LocaleUtils.getCurrentLocale(this),
                    getString(R.string.step_base_number_of),
                    plan.stepNumberForLabel,
                    plan.stepCount)

            val stepCountView = findViewById<TextView>(R.id.cpr_text_input_step_count_label)
            stepCountView.text = stepCountStr

            // Setup our UI
            this@CprCertificationStepTextInput.findViewById<TextView>(R.id.cpr_text_input_step_title).apply {
                setOnClickListener { onInfoRequest() }
            }
            // Routes each edit of the field to valueChanged.
            cprTextInputField.addTextChangedListener(GenericTextWatcher(this@CprCertificationStepTextInput, cprTextInputField))
            // When CPR_INPUT is not requested, the spinner gets no adapter and no listener.
            // getSelectedItem then returns "", so validation always fails and Next never enables.
            if (attrsToCollect.contains(InputAttrSpecific.CPR_INPUT.value)) {
                // Order sets the spinner positions, and the labels must stay identical to the
                // strings compared in the three mapping functions.
                val pickerArray = arrayOf(
                        getString(R.string.cpr_spinner_input_cert_number_aha),
                        getString(R.string.cpr_spinner_input_cert_number_redcross)
                )
                this@CprCertificationStepTextInput.findViewById<Spinner>(R.id.cpr_text_input_step_issuer_picker).also {
                    it.adapter = SimpleSpinnerAdapter(this@CprCertificationStepTextInput, pickerArray)
                }
                this@CprCertificationStepTextInput.findViewById<TextInputLayout>(R.id.cpr_text_input_step_text_input_layout).also {
                    it.hint = getString(R.string.cpr_spinner_input_cert_number)
                }
                this@CprCertificationStepTextInput.findViewById<Spinner>(R.id.cpr_text_input_step_issuer_picker).also {
                    it.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            // Revalidates the current text against the newly chosen issuer. For
                            // example, switching to the six-character rule with "12345" typed
                            // disables Next and shows that issuer's error.
                            this@CprCertificationStepTextInput.valueChanged("", this@CprCertificationStepTextInput.findViewById<Spinner>(R.id.cpr_text_input_step_issuer_picker))
                        }

                        override fun onNothingSelected(parent: AdapterView<*>?) {
                        }
                    }
                }
            }

            this@CprCertificationStepTextInput.findViewById<PositiveButton>(R.id.cpr_text_input_step_action_next_step).also {
                // Disabled until a validation passes, because no validation has run when the view
                // is first built.
                it.isEnabled = false
            }

            this@CprCertificationStepTextInput.findViewById<NegativeButton>(R.id.cpr_text_input_step_action_do_it_later).apply {
                setOnClickListener(this@CprCertificationStepTextInput)
            }

            this@CprCertificationStepTextInput.findViewById<PositiveButton>(R.id.cpr_text_input_step_action_next_step).apply {
                setOnClickListener(this@CprCertificationStepTextInput)
            }

            logger.d(SecureLogger.Message.StepAction.CREATE)
        }
    }

    override fun valueChanged(s: String, view: View) {
        val validator = mapCprDropDown(getSelectedItem())
        // The raw, untrimmed text is validated, while getInputText trims it for submission. If
        // there is no validator, the result is false.
        cprTextInputValid = validator?.validate(cprTextInputField.text?.toString()) ?: false

        val componentError: String? = if (!cprTextInputValid) {
            mapCprDropDownToErrStr(getSelectedItem())
        } else {
            null
        }

        this.findViewById<TextInputLayout>(R.id.cpr_text_input_step_text_input_layout).also {
            // Error display is turned on only while the value is invalid, so a valid entry removes
            // the error line.
            it.isErrorEnabled = !cprTextInputValid
            it.error = componentError
        }

        updateEnabled()
    }

    private fun onInfoRequest() {
        showInfo(resources.getString(R.string.cpr_spinner_input_cert_number), InputAttrSpecific.CPR_INPUT)
    }

    /**
     * Falls back to "" when the spinner has no adapter or no selection, which every mapping
     * function treats as unmatched.
     */
    private fun getSelectedItem(): String {
        return this.findViewById<Spinner>(R.id.cpr_text_input_step_issuer_picker).selectedItem?.toString()
                ?: ""
    }

    private fun getInputText(): String? {
        return cprTextInputField.text?.toString()?.trim()
    }

    override fun onClick(view: View) {
        // Buttons are identified by looking them up again and comparing them with the clicked
        // view.
        if (view == this@CprCertificationStepTextInput.findViewById<PositiveButton>(R.id.cpr_text_input_step_action_next_step)) {
            submitDataAndContinue(logger, getAttrValues())
        } else if (view == this@CprCertificationStepTextInput.findViewById<NegativeButton>(R.id.cpr_text_input_step_action_do_it_later)) {
            finish()
        }
    }

    /**
     * Called after each validation so the button state never lags behind cprTextInputValid.
     */
    private fun updateEnabled() {
        this@CprCertificationStepTextInput.findViewById<PositiveButton>(R.id.cpr_text_input_step_action_next_step).also {
            it.isEnabled = cprTextInputValid
        }
    }
}
