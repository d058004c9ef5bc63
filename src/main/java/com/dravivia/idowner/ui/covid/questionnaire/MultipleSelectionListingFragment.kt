package com.dravivia.idowner.ui.covid.questionnaire

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.idowner.R
import com.dravivia.idowner.adapters.Covid19QuestionnaireMultipleSelectionAdapter
import com.dravivia.idowner.model.Covid19QuestionnaireMultipleSelectionItem
import com.dravivia.idowner.model.Covid19QuestionnaireMultipleSelectionItem.CellType
import com.dravivia.idowner.ui.covid.questionnaire.Covid19QuestionnaireFragment.ResultReceiver
import com.dravivia.idowner.ui.covid.questionnaire.Covid19QuestionnaireManager.Question

/**
 * This fragment implements a questionnaire with multiple selection options.
 */
class MultipleSelectionListingFragment : Covid19QuestionnaireFragment() {

    /**
     * Any fragment that needs to use this fragment should implement this callback interface
     * to receive the [List] of items that the user selected. The "None" option is never
     * part of the [List], so an empty [List] means no other option was selected.
     */
    interface SelectedItemsReceiver : ResultReceiver {
        fun selectedItems(items: List<String>, forQuestion: Question)
    }

    private val selectionItemsList = mutableListOf<Covid19QuestionnaireMultipleSelectionItem>()
    private val selectionItemsAdapter by lazy {
        Covid19QuestionnaireMultipleSelectionAdapter(constructQuestionNumberString() ?: "",
                handledQuestions()?.takeIf { it.isNotEmpty() }?.get(0)?.title ?: "",
                selectionItemsList, userSelectedOptions, ::selectionItemClickListener, ::continueButtonClickListener)
    }
    private var resultReceiver: SelectedItemsReceiver? = null
    private val userSelectedOptions = mutableListOf<Covid19QuestionnaireMultipleSelectionItem>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.covid_multiple_selection_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initUi()
    }

    override fun registerResultReceiver(resultReceiver: ResultReceiver) {
        if (resultReceiver !is SelectedItemsReceiver) {
            throw IllegalArgumentException("resultReceiver for ${this::class.java.simpleName} " +
                    "must be of type ${resultReceiver::class.java.simpleName}")
        }

        this.resultReceiver = resultReceiver as SelectedItemsReceiver
    }

    override fun saveUserInputs(questionsToHandle: ArrayList<Question>) {
        val question = questionsToHandle[0]
        val userSelectedItems = mutableListOf<String>()

        userSelectedOptions.forEach {
            if (it.displayText != NONE_OF_THE_ABOVE_OPTION) {
                userSelectedItems.add(it.displayText)
            }
        }

        resultReceiver?.selectedItems(userSelectedItems, question)
    }

    private fun initUi() {
        handledQuestions()?.let {
            setUpRecyclerView()
            populateOptionsList(it[0].description ?: "")
            loadPreviousUserSelections()
        }
    }

    private fun loadPreviousUserSelections() {
        Log.d(TAG, "loadPreviousUserSelections")

        val selectedOptions = arguments?.getStringArrayList(SELECTED_OPTIONS)
        Log.d(TAG, "loadPreviousUserSelections: selectedOptions: $selectedOptions")
        if (selectedOptions != null) {
            if (selectedOptions.isEmpty()) {
                // Since the none of the above option is left out of the saved selections,
                // the list will be empty even if the user selected none of the above. But we
                // need to show the user which option is selected when coming back. So if the
                // list is empty it means none of the above was selected
                selectionItemsList.forEach {
                    if (it.displayText == NONE_OF_THE_ABOVE_OPTION) {
                        it.selected = true
                        userSelectedOptions.add(it)
                    }
                }
            } else {
                selectionItemsList.forEach {
                    if (selectedOptions.contains(it.displayText)) {
                        it.selected = true
                        userSelectedOptions.add(it)
                    }
                }
            }
        }

        selectionItemsAdapter.notifyDataSetChanged()
    }

    private fun setUpRecyclerView() {
        val context = context ?: return

        requireView().findViewById<RecyclerView>(R.id.covid_multiple_selection_options_listing).apply {
            adapter = selectionItemsAdapter
        }

        requireView().findViewById<RecyclerView>(R.id.covid_multiple_selection_options_listing).apply {
            layoutManager = LinearLayoutManager(context)
        }
    }

    private fun populateOptionsList(optionsString: String) {
        selectionItemsList.clear()
        userSelectedOptions.clear()

        val options = optionsString.split(OPTIONS_STRING_SEPARATOR).map { it.trim() }
        options.forEach {
            selectionItemsList.add(Covid19QuestionnaireMultipleSelectionItem(
                    it, false, CellType.OptionItem))
        }

        selectionItemsList.add(
                0, Covid19QuestionnaireMultipleSelectionItem("", false, CellType.Question))
        selectionItemsList.add(Covid19QuestionnaireMultipleSelectionItem(
                "", false, CellType.ContinueButton))

        selectionItemsAdapter.notifyDataSetChanged()
    }

    @Suppress("UNUSED_PARAMETER")
    internal fun selectionItemClickListener(clickedView: View,
                                            clickedItem: Covid19QuestionnaireMultipleSelectionItem,
                                            position: Int) {
        val item = selectionItemsList[position]
        if (item.selected) {
            // The user has deselected this option. Mark it as unselected
            item.selected = false
            userSelectedOptions.remove(item)
        } else {
            // The user has selected this option. Mark it as selected and also implement the
            // selection rules below before saving the user input
            item.selected = true

            if (item.displayText == NONE_OF_THE_ABOVE_OPTION) {
                // This is the none of the above option and hence we need to deselect all
                // other options as they are exclusive with this one
                resetAllOptionsSelection()
            } else {
                // Since the selected option is not the None of the above, we need to
                // deselect that option if it is currently selected
                resetNoneOfTheAboveSelection()
            }

            userSelectedOptions.add(item)
        }

        // Now reflect the user choices
        selectionItemsAdapter.notifyDataSetChanged()
    }

    internal fun continueButtonClickListener() {
        val question = handledQuestions() ?: return
        saveUserInputs(question)
    }

    /**
     * Un-selects all options except None of The Above
     */
    private fun resetAllOptionsSelection() {
        selectionItemsList.forEach {
            if (it.displayText != NONE_OF_THE_ABOVE_OPTION) {
                it.selected = false
            }
        }

        userSelectedOptions.clear()
    }

    /**
     * Un-selects the None of the above option (if it is currently selected).
     */
    private fun resetNoneOfTheAboveSelection() {
        selectionItemsList.forEach {
            if (it.displayText == NONE_OF_THE_ABOVE_OPTION) {
                it.selected = false
                userSelectedOptions.remove(it)
                return
            }
        }
    }

    companion object {
        private const val TAG = "MultipleSelectionFrag"
        const val OPTIONS_STRING_SEPARATOR = "||"
        const val SELECTED_OPTIONS = "selectedOptionsString"
        const val NONE_OF_THE_ABOVE_OPTION = "None"
    }
}
