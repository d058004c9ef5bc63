/*
 * Runs the step screen that collects a person's name parts and submits them. In onCreate, the
 * plan's attrsToCollect decides which of the first, middle and last name fields are shown, and a
 * text watcher is attached to each shown field. Each edit reaches valueChanged, which updates the
 * first-name and last-name validity flags, and updateEnabled then enables Next only when every
 * shown required field is valid. When Next is clicked, attrValues reads the current text and
 * passes it to submitDataAndContinue, while "do it later" closes the screen without submitting.
 */
package com.dravivia.idowner.step

import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import com.dravivia.idowner.IdOwnerGlobal
import com.dravivia.idowner.R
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

class ContactInfoStep() : InputStepBaseActivity() , View.OnClickListener, GenericTextWatcher.GenericTextChangeListener {
    /**
     * Stays null until the inject call in onCreate, so any use of it must come after that call.
     */
    @Inject @JvmField var logger : SecureLogger? = null

    /**
     * Each field is looked up on first access, which only works after setContentView, and onCreate
     * touches these fields only after that call.
     */
    private val firstNameField : TextInputLayout by lazy {
        findViewById<TextInputLayout>(R.id.contact_info_step_first_name_layout)
    }
    private val lastNameField : TextInputLayout by lazy {
        findViewById<TextInputLayout>(R.id.contact_info_step_last_name_layout)
    }
    private val middleNameField : TextInputLayout by lazy {
        findViewById<TextInputLayout>(R.id.contact_info_step_middle_name_layout)
    }

    /**
     * Both flags start false and change only in valueChanged, so a visible first or last field
     * blocks Next until the user types into it; the middle name is never checked.
     */
    private var firstNameValid          = false
    private var lastNameValid           = false

    /**
     * Rebuilt on every access from the current text: "  Ann " becomes "Ann", and blank text
     * becomes null. If CoreFullname is requested, the result is one combined entry; otherwise it
     * has one entry for each requested part, in the order first, last, middle.
     */
    private val attrValues : List<AttrData>
    get() {
        val fname       = findViewById<TextInputEditText>(R.id.contact_info_step_first_name_input_field).text?.toString()?.trim()?.ifEmpty { null }
        val mname       = findViewById<TextInputEditText>(R.id.contact_info_step_middle_name_input_field).text?.toString()?.trim()?.ifEmpty { null }
        val lname       = findViewById<TextInputEditText>(R.id.contact_info_step_last_name_input_field).text?.toString()?.trim()?.ifEmpty { null }
        // A null attrsToCollect counts as empty, and then the getter returns an empty list.
        val attrs       = plan.step.attrsToCollect ?: emptyList()
        if (attrs.contains(InputAttrSpecific.CoreFullname.value)) {
            return listOf(AttrData.makeFullname(InputAttrSpecific.CoreFullname, fname, mname, lname))
        } else {
            val result = ArrayList<AttrData>()
            if (attrs.contains(InputAttrSpecific.CoreFirstname.value)) {
                result.add(AttrData(InputAttrSpecific.CoreFirstname, fname))
            }
            if (attrs.contains(InputAttrSpecific.CoreLastname.value )) {
                result.add(AttrData(InputAttrSpecific.CoreLastname, lname))
            }
            if (attrs.contains(InputAttrSpecific.CoreMiddlename.value)) {
                result.add(AttrData(InputAttrSpecific.CoreMiddlename, mname))
            }
            return result
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Inject dependencies.
        IdOwnerGlobal.getInstance().makeLogInjector(this::class.java).inject(this)
        // Set layout.
        setContentView(R.layout.contact_info_step)
        // The action bar gets an empty title and a back-style home button.
        findViewById<LinearLayout>(R.id.contact_info_step_toolbar_container).addView(
            AppActionBar( this, "", rqst.rp.wordmarkUri, AppActionBar.HomeMode.BACK)
        )
        val currentLocale = LocaleUtils.getCurrentLocale(this)

        // The locale-aware format fills the "number of" string with the step's label number and
        // the total step count.
        val progress    = String.format(
            currentLocale, getString(R.string.step_base_number_of),
            plan.stepNumberForLabel, plan.stepCount
        )
        findViewById<TextView>(R.id.contact_info_step_count_label).text = progress
        // Log activity.
        logger!!.d(SecureLogger.Message.StepAction.CREATE)
        findViewById<TextView>(R.id.contact_info_step_title).setOnClickListener { onInfoRequest() }

        // Each field is shown when its own attribute is requested, and CoreFullname shows all
        // three; fields that are not requested keep the visibility set by the layout.
        val attrs = plan.step.attrsToCollect ?: emptyList()
        if (attrs.contains(InputAttrSpecific.CoreFirstname.value) || attrs.contains(InputAttrSpecific.CoreFullname.value)) {
            firstNameField.visibility = View.VISIBLE
            // The watcher is given the edit text so that valueChanged can tell which field
            // changed.
            findViewById<TextInputEditText>(R.id.contact_info_step_first_name_input_field).addTextChangedListener(
                GenericTextWatcher(this, findViewById<TextInputEditText>(R.id.contact_info_step_first_name_input_field))
            )
        }

        if (attrs.contains(InputAttrSpecific.CoreMiddlename.value) || attrs.contains(InputAttrSpecific.CoreFullname.value)) {
            middleNameField.visibility = View.VISIBLE
            findViewById<TextInputEditText>(R.id.contact_info_step_middle_name_input_field).addTextChangedListener(
                GenericTextWatcher(this, findViewById<TextInputEditText>(R.id.contact_info_step_middle_name_input_field))
            )
        }

        if (attrs.contains(InputAttrSpecific.CoreLastname.value ) || attrs.contains(InputAttrSpecific.CoreFullname.value)) {
            lastNameField.visibility = View.VISIBLE
            findViewById<TextInputEditText>(R.id.contact_info_step_last_name_input_field).addTextChangedListener(
                GenericTextWatcher(this, findViewById<TextInputEditText>(R.id.contact_info_step_last_name_input_field))
            )
        }

        findViewById<PositiveButton>(R.id.contact_info_step_action_next_step).setOnClickListener(this)
        findViewById<NegativeButton>(R.id.contact_info_step_action_do_it_later).setOnClickListener(this)

        // Sets the first button state: with both flags false, Next starts disabled whenever the
        // first or last field is visible.
        updateEnabled()
    }

    /**
     * Only the first and last fields are handled; edits to the middle field change nothing.
     * Whitespace-only text such as "  " counts as invalid and shows the error.
     */
    override fun valueChanged(s: String, view: View) {
        if (view == findViewById<TextInputEditText>(R.id.contact_info_step_first_name_input_field)) {
            firstNameValid = s.isNotBlank()
            val errorMsg = if (!firstNameValid)  resources.getString(R.string.contact_info_fname_validation) else null
            firstNameField.isErrorEnabled = !firstNameValid
            firstNameField.error = errorMsg
            updateEnabled()
        } else if (view == findViewById<TextInputEditText>(R.id.contact_info_step_last_name_input_field)) {
            lastNameValid = s.isNotBlank()
            val errorMsg = if (!lastNameValid)  resources.getString(R.string.contact_info_lname_validation) else null
            lastNameField.isErrorEnabled = !lastNameValid
            lastNameField.error = errorMsg
            updateEnabled()
        }
    }

    private fun onInfoRequest() {
        // Safe calls mean a missing plan or step shows nothing.
        val attrs = plan?.step?.attrsToCollect
        if (!attrs.isNullOrEmpty()) {
            try {
                // Only the first requested attribute picks the info content.
                showInfo(resources.getString(R.string.rqst_detail_contact_title),
                    InputAttrSpecific.get(attrs[0])
                )
            } catch (cnfe : ClassNotFoundException) {
                // A lookup failure is printed and no info is shown.
                cnfe.printStackTrace()
            }
        }
    }

    override fun onClick(view: View) {
        if (view == findViewById<PositiveButton>(R.id.contact_info_step_action_next_step)) {
            // The values are read at click time, so they reflect the latest edits.
            submitDataAndContinue(logger, attrValues)
        } else if (view == findViewById<NegativeButton>(R.id.contact_info_step_action_do_it_later)) {
            // Closes the step without submitting anything.
            finish()
        }
    }

    private fun updateEnabled() {
        // Only the fields the step shows are required
        val btnDisabled = (firstNameField.visibility == View.VISIBLE && !firstNameValid) ||
            (lastNameField.visibility == View.VISIBLE && !lastNameValid)
        // A hidden field never blocks the button, so a step that shows only the middle name keeps
        // Next enabled.
        findViewById<PositiveButton>(R.id.contact_info_step_action_next_step).isEnabled = !btnDisabled
    }
}
