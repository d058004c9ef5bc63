/*
 * Assigns LoginActivity's four bound view fields from a view tree and clears them again on unbind;
 * ButterKnife.bind(this) in LoginActivity.onCreate uses this class.
 */
package com.dravivia.idowner.register;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.CallSuper;
import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.idowner.R;

public class LoginActivity_ViewBinding implements Unbinder {
  private LoginActivity target;

  public LoginActivity_ViewBinding(LoginActivity target) {
    // The one-argument form searches from the window's decor view, so it only works after
    // setContentView.
    this(target, target.getWindow().getDecorView());
  }

  public LoginActivity_ViewBinding(LoginActivity target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type; the quoted field name
    // appears in that error.
    target.statusContent = Utils.findRequiredViewAsType(source, R.id.login_status_content, "field 'statusContent'", FrameLayout.class);
    target.socialsView = Utils.findRequiredView(source, R.id.login_socials, "field 'socialsView'");
    target.continueButton = Utils.findRequiredViewAsType(source, R.id.login_action_continue, "field 'continueButton'", Button.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.login_actionbar, "field 'toolbar'", Toolbar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LoginActivity target = this.target;
    // Bindings can be cleared only once; a second unbind throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.statusContent = null;
    target.socialsView = null;
    target.continueButton = null;
    target.toolbar = null;
  }
}
