/*
 * Finds the two summary TextViews by id within a given view and stores them in the activity's
 * fields. The one-argument constructor searches the whole window's decor view. unbind clears both
 * fields and detaches the target.
 */
package com.dravivia.idowner;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class RequestDetailActivity_ViewBinding implements Unbinder {
  private RequestDetailActivity target;

  public RequestDetailActivity_ViewBinding(RequestDetailActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RequestDetailActivity_ViewBinding(RequestDetailActivity target, View source) {
    this.target = target;

    // Throws if the id is missing or the view is not a TextView; the quoted string names the field
    // in that error.
    target.requestSummary = Utils.findRequiredViewAsType(source, R.id.required_step_row_title, "field 'requestSummary'", TextView.class);
    target.requestDesc = Utils.findRequiredViewAsType(source, R.id.required_step_row_description, "field 'requestDesc'", TextView.class);
  }

  @Override
  public void unbind() {
    RequestDetailActivity target = this.target;
    // The target is nulled right after this check, so a second unbind fails here instead of
    // clearing the fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.requestSummary = null;
    target.requestDesc = null;
  }
}
