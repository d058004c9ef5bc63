/*
 * Collects one certification number in a single text field, choosing between the food-handler and
 * the manager attribute according to which one the current plan step lists. Each edit revalidates
 * the text, updates the field's error and enables the next button only while the latest check
 * passed. Next submits the trimmed text as one AttrData through submitDataAndContinue, while
 * do-it-later just finishes the activity. Setup, validation, info and submission all test the
 * attributes in the same order, so if both are listed the food-handler one wins everywhere.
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

class FoodHandlingStep : InputStepBaseActivity(), View.OnClickListener, GenericTextWatcher.GenericTextChangeListener {

    /**
     * Filled by the injector call in onCreate, and every later use dereferences it with !!, so
     * nothing may log before that call.
     */
    @Inject
    @JvmField
    var logger: SecureLogger? = null

    /**
     * Lazy, so the plan is first read when onCreate needs it rather than at construction; a null
     * list becomes empty, and then no branch of any when below matches.
     */
    private val attrsToCollect: List<String> by lazy { plan.step.attrsToCollect ?: emptyList() }

    /**
     * Result of the most recent check; it starts false, so the next button stays disabled until
     * valid input arrives.
     */
    private var servsafeFoodValid = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before the logger call at the end of this method.
        IdOwnerGlobal.getInstance().makeLogInjector(javaClass).inject(this)

        setContentView(R.layout.food_handling_step)
        findViewById<LinearLayout>(R.id.food_handling_step_toolbar_container).addView(
            AppActionBar(this, "", rqst.rp.wordmarkUri, AppActionBar.HomeMode.BACK)
        )
        // Fills step_base_number_of with the label number and the step count, formatted for the
        // current locale.
        val countText = String.format(LocaleUtils.getCurrentLocale(this), getString(R.string.step_base_number_of),
            plan.stepNumberForLabel, plan.stepCount)
        findViewById<TextView>(R.id.food_handling_step_count_label).text = countText

        findViewById<TextView>(R.id.food_handling_step_title).setOnClickListener { onInfoRequest() }

        with(findViewById<TextInputEditText>(R.id.food_handling_step_input_field)) {
            // The watcher reports each edit back through valueChanged, passing this field as the
            // source view.
            addTextChangedListener(GenericTextWatcher(this@FoodHandlingStep, this))
        }

        when {
            // Only the hint changes here; if neither attribute is listed, the layout's own hint
            // stays.
            attrsToCollect.contains(InputAttrSpecific.CertificationsServsafeServsafe_food_handlerCertnumber.value) -> {
                findViewById<TextInputLayout>(R.id.food_handling_step_text_input_layout).hint = getString(R.string.food_servsafe_foodhandler)
            }
            attrsToCollect.contains(InputAttrSpecific.CertificationsServsafeFood_protection_manager_certificationCertnumber.value) -> {
                findViewById<TextInputLayout>(R.id.food_handling_step_text_input_layout).hint = getString(R.string.food_servsafe_foodmanager)
            }
        }

        (findViewById<View>(R.id.food_handling_step_action_next_step) as PositiveButton).setOnClickListener(this)
        (findViewById<View>(R.id.food_handling_step_action_do_it_later) as NegativeButton).setOnClickListener(this)

        // Applies the initial false flag so the next button starts disabled.
        updateEnabled()

        logger!!.d(SecureLogger.Message.StepAction.CREATE)
    }


    override fun valueChanged(text: String, fromView: View) {
        var errMessage: String? = null
        when {
            // Both branches run the same check and differ only in error text; with neither
            // attribute listed, the flag keeps its old value and errMessage stays null.
            attrsToCollect.contains(InputAttrSpecific.CertificationsServsafeServsafe_food_handlerCertnumber.value) -> {
                servsafeFoodValid = Validation.servSafeValid(text)
                if (!servsafeFoodValid) errMessage = getString(R.string.food_servsafe_foodhandler_validation)
            }
            attrsToCollect.contains(InputAttrSpecific.CertificationsServsafeFood_protection_manager_certificationCertnumber.value) -> {
                servsafeFoodValid = Validation.servSafeValid(text)
                if (!servsafeFoodValid) errMessage = getString(R.string.food_servsafe_foodmanager_validation)
            }
        }

        // The error area is on exactly when the last check failed.
        findViewById<TextInputLayout>(R.id.food_handling_step_text_input_layout).isErrorEnabled = !servsafeFoodValid
        findViewById<TextInputLayout>(R.id.food_handling_step_text_input_layout).error = errMessage

        updateEnabled()
    }

    /**
     * Does nothing when neither attribute is listed.
     */
    private fun onInfoRequest() {
        when {
            attrsToCollect.contains(InputAttrSpecific.CertificationsServsafeServsafe_food_handlerCertnumber.value) -> showInfo(resources.getString(R.string.food_servsafe_foodhandler), InputAttrSpecific.CertificationsServsafeServsafe_food_handlerCertnumber)
            attrsToCollect.contains(InputAttrSpecific.CertificationsServsafeFood_protection_manager_certificationCertnumber.value) -> showInfo(resources.getString(R.string.food_servsafe_foodmanager), InputAttrSpecific.CertificationsServsafeFood_protection_manager_certificationCertnumber)
        }
    }

    override fun onClick(v: View) {
        // Both buttons share this listener and are told apart by identity with the views looked up
        // now.
        if (v === findViewById<PositiveButton>(R.id.food_handling_step_action_next_step)) {
            // attrValues is rebuilt from the field's current text at click time.
            submitDataAndContinue(logger, attrValues)
        } else if (v === findViewById<NegativeButton>(R.id.food_handling_step_action_do_it_later)) {
            // Leaves the step without submitting anything.
            finish()
        }
    }

    private fun updateEnabled() {
        findViewById<PositiveButton>(R.id.food_handling_step_action_next_step).isEnabled = servsafeFoodValid
    }

    /**
     * Recomputed on every read, giving one entry, or an empty list when neither attribute is
     * listed.
     */
    private val attrValues: List<@JvmSuppressWildcards AttrData>
        private get() {
            val attrValues: MutableList<AttrData> = ArrayList()
            with(findViewById<TextInputEditText>(R.id.food_handling_step_input_field)) {
                // Strips surrounding whitespace, so "  1234 " is sent as "1234"; null when the
                // field has no text object.
                val food = text?.trim()?.toString()
                when  {
                    attrsToCollect.contains(InputAttrSpecific.CertificationsServsafeServsafe_food_handlerCertnumber.value) -> attrValues.add(AttrData(InputAttrSpecific.CertificationsServsafeServsafe_food_handlerCertnumber, food))
                    attrsToCollect.contains(InputAttrSpecific.CertificationsServsafeFood_protection_manager_certificationCertnumber.value) -> attrValues.add(AttrData(InputAttrSpecific.CertificationsServsafeFood_protection_manager_certificationCertnumber, food))
                }
            }
            return attrValues
        }
}
