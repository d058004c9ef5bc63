/*
 * Shows one yes/no question from the COVID-19 questionnaire and passes the tapped answer to a
 * registered receiver. After the layout is inflated, onActivityCreated runs initUi. initUi takes
 * the questions handed to this screen, fills the number, question and subtitle from the first one,
 * and wires both buttons. The answer reaches the caller only through the receiver set by
 * registerResultReceiver, which must be a YesNoResultReceiver.
 */
package com.dravivia.idowner.ui.covid.questionnaire

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.dravivia.idowner.R
import com.dravivia.idowner.utils.StringUtils

class YesNoFragment : Covid19QuestionnaireFragment() {

    /**
     * Callback contract: selection is true for the yes button and false for the no button, paired
     * with the question that was shown.
     */
    interface YesNoResultReceiver : ResultReceiver {
        fun onSelectionComplete(
            selection: Boolean,
            forQuestion: Covid19QuestionnaireManager.Question
        )

    }

    companion object {
        const val SELECTED_YES_NO_OPTION = "selectedYesNoOption"
    }

    /**
     * Stays null until registerResultReceiver accepts a receiver; the click handlers use a safe
     * call, so a tap before registration is silently dropped.
     */
    private var resultReceiver: YesNoResultReceiver? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.covid_yes_no_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // initUi relies on requireView(), which works here because onCreateView has already
        // returned the inflated layout.
        initUi()
    }

    private fun initUi() {
        val questionsToHandle = handledQuestions()
        // When handledQuestions() returns null, the inflated defaults stay and no click listeners
        // are attached; otherwise the list must hold at least one question, since index 0 is read
        // below and again on every click.
        questionsToHandle?.let { qsToHandle ->
            val questionNumberTextView: TextView =
                requireView().findViewById(R.id.covid_yes_no_question_number)
            setQuestionNumberText(questionNumberTextView)

            val questionTextView: TextView = requireView().findViewById(R.id.covid_yes_no_question)
            // findViewById gives null when the id is not in the inflated layout, and the nullable
            // type passes that null on to setQuestionAndSubtitle instead of failing here.
            val subtitleTextView: TextView? =
                requireView().findViewById(R.id.covid_yes_no_question_subtitle)
            setQuestionAndSubtitle(questionTextView, subtitleTextView, qsToHandle[0])

            // Both button labels come from the shared yes/no strings and go through
            // StringUtils.firstUpperCase before being shown.
            val yesString =
                StringUtils.firstUpperCase(requireView().findViewById<Button>(R.id.covid_yes_no_action_yes).context.getString(R.string.common_yes))
            requireView().findViewById<Button>(R.id.covid_yes_no_action_yes).text = yesString
            val noString =
                StringUtils.firstUpperCase(requireView().findViewById<Button>(R.id.covid_yes_no_action_no).context.getString(R.string.common_no))
            requireView().findViewById<Button>(R.id.covid_yes_no_action_no).text = noString

            // Register the click listeners
            requireView().findViewById<Button>(R.id.covid_yes_no_action_yes)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        resultReceiver?.onSelectionComplete(true, qsToHandle[0])
                    }
                })

            requireView().findViewById<Button>(R.id.covid_yes_no_action_no)
                .setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        resultReceiver?.onSelectionComplete(false, qsToHandle[0])
                    }
                })
        }
    }

    override fun saveUserInputs(questionsToHandle: ArrayList<Covid19QuestionnaireManager.Question>) {
    }

    override fun registerResultReceiver(resultReceiver: ResultReceiver) {
        // A receiver of the wrong type fails immediately with an IllegalArgumentException naming
        // both classes, rather than being stored and ignored at click time.
        if (resultReceiver is YesNoResultReceiver) {
            this.resultReceiver = resultReceiver
        } else {
            throw IllegalArgumentException("resultReceiver for ${javaClass.simpleName} must be of type ${YesNoResultReceiver::class.java.simpleName}")
        }
    }
}
