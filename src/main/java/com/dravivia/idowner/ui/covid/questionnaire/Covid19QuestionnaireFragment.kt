/*
 * Base for questionnaire screens: it reads the questions, the current position and the total from
 * the fragment arguments under the companion keys. It offers helpers that fill the question
 * number, title and subtitle, while subclasses accept the result receiver and save answers.
 */
package com.dravivia.idowner.ui.covid.questionnaire

import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.fragment.app.Fragment

import com.dravivia.idowner.R

/**
 *  Abstract base class for questionnaire screen fragments.
 *
 */

abstract class Covid19QuestionnaireFragment : Fragment() {
    companion object {
        const val ARG_QUESTIONS_TO_HANDLE = "questionsToHandle"
        const val ARG_CURRENT_QUESTION = "currentQuestion"
        const val ARG_TOTAL_QUESTIONS = "totalQuestions"
    }

    protected abstract fun saveUserInputs(questionsToHandle: ArrayList<Covid19QuestionnaireManager.Question>)
    abstract fun registerResultReceiver(resultReceiver: ResultReceiver)

    /**
     *  Marker interface for receivers of a questionnaire fragment's result.
     */
    interface ResultReceiver

    protected fun setQuestionNumberText(textView: TextView) {
        constructQuestionNumberString()?.let { textView.text = it }
    }

    /**
     * Returns null without arguments; missing numbers default to 0. E.g. current 3 and total 7 are
     * passed in that order to the common_questionof format string.
     */
    protected fun constructQuestionNumberString(): String? {
        return arguments?.let {
            val current = it.getInt(ARG_CURRENT_QUESTION, 0)
            val total = it.getInt(ARG_TOTAL_QUESTIONS, 0)
            String.format(getString(R.string.common_questionof), current, total)
        }
    }

    protected fun setQuestionAndSubtitle(questionTextView: TextView, subtitleTextView: TextView?,
                                         question: Covid19QuestionnaireManager.Question) {
        questionTextView.text = question.title

        if(subtitleTextView == null) return
        // The literal "N/A" marks a question without subtitle, which is then hidden; any other
        // text is shown.
        if (question.description == "N/A")
            subtitleTextView.visibility = View.GONE
        else {
            subtitleTextView.visibility = View.VISIBLE
            subtitleTextView.text = question.description
        }
    }



    /**
     * Null when arguments are absent or hold no list under ARG_QUESTIONS_TO_HANDLE.
     */
    fun handledQuestions(): ArrayList<Covid19QuestionnaireManager.Question>? {
        return (arguments?.getParcelableArrayList(ARG_QUESTIONS_TO_HANDLE))
    }
}
