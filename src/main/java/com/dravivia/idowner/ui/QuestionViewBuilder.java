/*
 * Builds one question-and-answer row. Set the question and answer text through the chained
 * setters, then call build. build inflates request_answers_row, binds its text views through
 * ButterKnife, and fills in the row number, question and answer.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.idowner.R;
import com.dravivia.idowner.utils.LocaleUtils;

/**
 * Builder class for building Q/A view elements programatically based on count and list of
 * questions/answers for a request response.
 */
public class QuestionViewBuilder {
    /**
     * Filled by ButterKnife.bind in build, so it is null until then; each later build replaces it
     * with the newest row's views.
     */
    @BindView(R.id.request_answers_row_question) TextView question;
    private String questionString;
    @BindView(R.id.request_answers_row_question_number) TextView questionNumber;
    @BindView(R.id.request_answers_row_answer_label) TextView answerLabel;
    @BindView(R.id.request_answers_row_answer_value) TextView answer;
    private String answerString;
    private final int num;
    private final Context context;
    private ViewGroup rootView;

    public QuestionViewBuilder(final int num, final Context context, final ViewGroup rootView) {
        this.context = context;
        this.num = num;
        this.rootView = rootView;
    }

    public QuestionViewBuilder setQuestion(final String questionString) {
        this.questionString = questionString;
        return this;
    }


    public QuestionViewBuilder setAnswer(final String answerString) {
        this.answerString = answerString;
        return this;
    }

    public View build(final String tag) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // rootView supplies layout parameters only; the row is not attached, so the returned view
        // must be added by the caller.
        final View v = inflater.inflate(R.layout.request_answers_row, rootView, false);

        //Bind the view elements to local references
        ButterKnife.bind(this, v);

        // Formats the number with the current locale; for example, num 3 gives "3.".
        questionNumber.setText(String.format(
                LocaleUtils.getCurrentLocale(context), "%d.", num));
        question.setText(questionString);
        // A question or answer that was never set reaches setText as null and shows as empty text.
        answer.setText(answerString);
        // Only the answer view is tagged, not the row.
        answer.setTag(tag);
        return v;
    }
}
