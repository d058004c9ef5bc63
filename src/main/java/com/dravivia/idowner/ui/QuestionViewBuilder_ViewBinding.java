/*
 * Binds and releases the four TextView fields of QuestionViewBuilder for ButterKnife. The
 * constructor looks up each id in the inflated row and assigns it, and unbind clears them.
 */
package com.dravivia.idowner.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.idowner.R;

public class QuestionViewBuilder_ViewBinding implements Unbinder {
  private QuestionViewBuilder target;

  public QuestionViewBuilder_ViewBinding(QuestionViewBuilder target, View source) {
    this.target = target;

    // findRequiredViewAsType throws when the id is missing or has another view type; the quoted
    // string names the field in that error.
    target.questionNumber = Utils.findRequiredViewAsType(source, R.id.request_answers_row_question_number, "field 'questionNumber'", TextView.class);
    target.question = Utils.findRequiredViewAsType(source, R.id.request_answers_row_question, "field 'question'", TextView.class);
    target.answerLabel = Utils.findRequiredViewAsType(source, R.id.request_answers_row_answer_label, "field 'answerLabel'", TextView.class);
    target.answer = Utils.findRequiredViewAsType(source, R.id.request_answers_row_answer_value, "field 'answer'", TextView.class);
  }

  @Override
  public void unbind() {
    QuestionViewBuilder target = this.target;
    // A second unbind call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.questionNumber = null;
    target.question = null;
    target.answerLabel = null;
    target.answer = null;
  }
}
