/*
 * Asks the user to pick a scuba agency from a spinner of four localized labels, set up only when
 * the step lists the agency affiliation attribute. Each selection runs updateEnabled, which
 * enables next once the spinner's selected item is non-empty. A click on next maps the chosen
 * label to a fixed code in mapScubaDropDown and submits it through submitDataAndContinue. The help
 * icon opens the agency info whichever attributes are listed, and the later button finishes the
 * activity.
 */
package com.dravivia.idowner.step

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView
import com.dravivia.idowner.IdOwnerGlobal
import com.dravivia.idowner.R
import com.dravivia.idowner.adapters.SimpleSpinnerAdapter
import com.dravivia.idowner.model.AttrData
import com.dravivia.idowner.model.InputAttrSpecific
import com.dravivia.idowner.ui.AppActionBar
import com.dravivia.idowner.ui.NegativeButton
import com.dravivia.idowner.ui.PositiveButton
import com.dravivia.idowner.utils.LocaleUtils
import com.dravivia.logging.SecureLogger
import javax.inject.Inject

/**
 * Workflow step that prompts the user for their scuba agency affiliation.
 */
class ScubaStep : InputStepBaseActivity(), View.OnClickListener {

    /**
     * Set by the injector in onCreate, which must run before the logger.d call there.
     */
    @Inject
    lateinit var logger: SecureLogger

    /**
     * A null list becomes empty, which skips the spinner setup and leaves attrValues empty.
     */
    private val attrsToCollect by lazy {
        plan.step.attrsToCollect ?: emptyList()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        IdOwnerGlobal.getInstance().makeLogInjector(javaClass).inject(this)

        setContentView(R.layout.scuba_step)

        findViewById<LinearLayout>(R.id.scuba_step_toolbar_container)
            .addView(
                AppActionBar(
                    this,
                    "", // no title for input steps
                    rqst.rp.wordmarkUri,
                    AppActionBar.HomeMode.BACK
                )
            )

        // Passes stepNumberForLabel and then stepCount into the format string, formatted with the
        // current locale.
        val formattedDesc =
            String.format(
                LocaleUtils.getCurrentLocale(this),
                getString(R.string.step_base_number_of),
                plan.stepNumberForLabel,
                plan.stepCount
            )

        findViewById<TextView>(R.id.scuba_step_count_label).text = formattedDesc

        findViewById<ImageView>(R.id.scuba_step_help)
            .setOnClickListener {
                onInfoRequest()
            }

        // The spinner gets its adapter and listener only here; otherwise nothing calls
        // updateEnabled, so next stays disabled.
        if (attrsToCollect.contains(InputAttrSpecific.ScubaAgencyAffiliation.value)) {

            // The spinner shows the labels in this order, and mapScubaDropDown compares against
            // the same four strings.
            val spinnerSelections = arrayOf(
                getString(R.string.scuba_spinner_input_divers_international), getString(R.string.scuba_spinner_input_professional_association),
                getString(R.string.scuba_spinner_input_underwater_association), getString(R.string.scuba_spinner_input_sub_aqua_club)
            )

            findViewById<Spinner>(R.id.scuba_step_agency_picker)
                .apply {
                    adapter = SimpleSpinnerAdapter(
                        this@ScubaStep,
                        spinnerSelections
                    )
                }

            findViewById<Spinner>(R.id.scuba_step_agency_picker)
                .apply {
                    // Every selection re-checks the next button; onNothingSelected does nothing,
                    // so the button keeps its last state.
                    onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
                        override fun onItemSelected(adapter: AdapterView<*>?, view: View?, position: Int, id: Long) {
                            updateEnabled()
                        }

                        override fun onNothingSelected(adapter: AdapterView<*>?) {
                        }
                    }
                }
        }

        // Starts disabled; only the spinner listener can enable it.
        findViewById<PositiveButton>(R.id.scuba_step_action_next_step).isEnabled = false
        findViewById<PositiveButton>(R.id.scuba_step_action_next_step).setOnClickListener(this)
        findViewById<NegativeButton>(R.id.scuba_step_action_do_it_later).setOnClickListener(this)

        logger.d(SecureLogger.Message.StepAction.CREATE)
    }

    private fun onInfoRequest() {
        showInfo(
            resources.getString(R.string.scuba_agency), InputAttrSpecific.ScubaAgencyAffiliation
        )
    }

    override fun onClick(view: View) {
        when (view) {
            findViewById<PositiveButton>(R.id.scuba_step_action_next_step) -> submitDataAndContinue(
                logger,
                attrValues
            )
            findViewById<NegativeButton>(R.id.scuba_step_action_do_it_later) -> finish()
        }
    }

    /**
     * Compares the label with the localized strings, so the code sent is the same in any language.
     * Text matching none of them is returned unchanged; an empty selection gives an empty string.
     */
    private fun mapScubaDropDown(scubaAgency: String): String {
        var scubaValue = scubaAgency
        if (scubaAgency == getString(R.string.scuba_spinner_input_divers_international)) {
            scubaValue = "SDI"
        } else if (scubaAgency == getString(R.string.scuba_spinner_input_professional_association)) {
            scubaValue = "PADI"
        } else if (scubaAgency == getString(R.string.scuba_spinner_input_underwater_association)) {
            scubaValue = "NAUI"
        } else if (scubaAgency == getString(R.string.scuba_spinner_input_sub_aqua_club)) {
            scubaValue = "BSAC"
        }
        return scubaValue
    }

    /**
     * Built fresh on each read from the spinner's current selection, holding at most one entry.
     */
    private val attrValues: List<AttrData>
        get() {
            val attrList = mutableListOf<AttrData>()

            if (attrsToCollect.contains(InputAttrSpecific.ScubaAgencyAffiliation.value)) {
                val attr = InputAttrSpecific.ScubaAgencyAffiliation
                val value = mapScubaDropDown(selectedItem)
                attrList.add(AttrData(attr, value))
            }

            return attrList
        }

    private fun updateEnabled() {
        // Any non-empty label enables next.
        findViewById<PositiveButton>(R.id.scuba_step_action_next_step).isEnabled = selectedItem.isNotEmpty()
    }

    private val selectedItem: String
        get() {
            // A null selected item, as when the spinner has no adapter or no items, becomes an
            // empty string, so callers need no null check.
            return findViewById<Spinner>(R.id.scuba_step_agency_picker).selectedItem?.toString() ?: ""
        }
}
