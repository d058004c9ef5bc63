/*
 * Lists one questionnaire question, its selectable options and a continue button in a recycler
 * view, where every row, including the question and button rows, is an entry of the selection item
 * list. The cell type of each entry picks the layout and holder for its row, and binding forwards
 * option taps and continue taps to callbacks supplied by the caller. The adapter only draws
 * selection state: it reads each item's own selected flag and the list of selected options passed
 * in at construction.
 */
package com.dravivia.idowner.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.dravivia.idowner.R
import com.dravivia.idowner.model.Covid19QuestionnaireMultipleSelectionItem

class Covid19QuestionnaireMultipleSelectionAdapter(
    private val questionNumberString: String,
    private val question: String,
    private val selectionItems: List<Covid19QuestionnaireMultipleSelectionItem>,
    private val userSelectedOptions: List<Covid19QuestionnaireMultipleSelectionItem>,
    private val itemClickListener: (View, Covid19QuestionnaireMultipleSelectionItem, Int) -> Unit,
    private val continueButtonClickListener: () -> Unit
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * View type codes returned by getItemViewType and matched in onCreateViewHolder; any cell type
     * other than question or continue button maps to the option layout.
     */
    private var typeQuestionCell = 0
    private val typeOptionItemCell = 1
    private val typeContinueCell = 2

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        val holder: RecyclerView.ViewHolder

        if(viewType == typeQuestionCell){
            val view = inflater.inflate(R.layout.covid_multiple_selection_question_cell, parent, false)
            holder = QuestionCellHolder(view)
        }else if (viewType == typeContinueCell){
            val view = inflater.inflate(R.layout.covid_questionnaire_continue, parent, false)
            // The continue holder keeps a reference to the selected options list, so its enabled
            // state reflects that list's contents at the moment each bind runs.
            holder = ContinueButtonHolder(view, this.continueButtonClickListener, this.userSelectedOptions)
        }else{
            val view = inflater.inflate(R.layout.covid_multiple_selction_item_cell, parent, false)
            holder = SelectionItemViewHolder(view)
        }

        return holder
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The item is fetched for every row type, so the list must hold an entry at each position,
        // including the question and button rows.
        val item = selectionItems[position]
        when(holder){
            is SelectionItemViewHolder -> {
                holder.bind(item, position, itemClickListener)
            }
            is QuestionCellHolder -> {
                holder.bind(this.questionNumberString, this.question)
            }
            is ContinueButtonHolder -> {
                holder.bind()
            }
        }
    }

    override fun getItemCount(): Int {
        return selectionItems.size
    }

    override fun getItemViewType(position: Int): Int {
        // For example, a list holding a question, three options and a continue button yields types
        // 0, 1, 1, 1, 2.
        return  when(selectionItems[position].cellType){
            Covid19QuestionnaireMultipleSelectionItem.CellType.Question -> this.typeQuestionCell
            Covid19QuestionnaireMultipleSelectionItem.CellType.ContinueButton -> this.typeContinueCell
            else -> this.typeOptionItemCell
        }
    }

    class SelectionItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(
            selectionItem: Covid19QuestionnaireMultipleSelectionItem,
            position: Int,
            itemClickListener: (View, Covid19QuestionnaireMultipleSelectionItem, Int) -> Unit
        ){
            // An item whose text is exactly "None" shows a localized string resource instead of
            // its raw text.
            if(selectionItem.displayText == "None"){
                itemView.findViewById<TextView>(
                    R.id.covid_multiple_selection_item_label).text = itemView.context.getString(
                    R.string.covid_19_questionnaire_symptoms_noneoftheabove_option)
            }else {
                itemView.findViewById<TextView>(
                    R.id.covid_multiple_selection_item_label).text = selectionItem.displayText
            }

            // Both branches set the icon, background and text color, so a recycled row never keeps
            // the look of the item it showed before.
            if(selectionItem.selected){
                itemView.findViewById<ImageView>(
                    R.id.covid_multiple_selection_item_icon).setImageResource(R.drawable.ic_symptom_on)

                itemView.findViewById<LinearLayout>(R.id.covid_multiple_selection_item_container).
                    setBackgroundResource(R.drawable.covid_multiple_selection_cell_selected_background)

                itemView.findViewById<TextView>(R.id.covid_multiple_selection_item_label).
                    setTextColor(ContextCompat.getColor(itemView.context, R.color.white))
            }else{
                itemView.findViewById<ImageView>(
                    R.id.covid_multiple_selection_item_icon).setImageResource(R.drawable.ic_symptom_off)

                itemView.findViewById<LinearLayout>(R.id.covid_multiple_selection_item_container).
                    setBackgroundResource(R.drawable.covid_multiple_selection_cell_normal_background)

                itemView.findViewById<TextView>(R.id.covid_multiple_selection_item_label).
                    setTextColor(ContextCompat.getColor(itemView.context, R.color.title2))
            }

            // The listener is replaced on every bind and captures this item and position, so a tap
            // reports the row as it was last bound.
            itemView.setOnClickListener {
                itemClickListener(itemView, selectionItem, position)
            }
        }
    }

    private class QuestionCellHolder(itemView: View): RecyclerView.ViewHolder(itemView){
        fun bind(questionNumberText: String, question: String){
            itemView.findViewById<TextView>(R.id.covid_multiple_selection_question_number).text = questionNumberText
            itemView.findViewById<TextView>(R.id.covid_multiple_selection_question).text = question
        }
    }

    private class ContinueButtonHolder(
        itemView: View,
        val clickListener: () -> (Unit),
        val userSelectedOptions: List<Covid19QuestionnaireMultipleSelectionItem>
    ) : RecyclerView.ViewHolder(itemView){
        fun bind(){
            // The button row is disabled while the list of selected options is empty.
            itemView.isEnabled = userSelectedOptions.isNotEmpty()
            itemView.setOnClickListener {
                this.clickListener.invoke()
            }
        }
    }
}
