/*
 * Wires LauncherActivity's layout views to its fields and click methods, and undoes that wiring.
 * The constructor looks up six labels and four clickable views in the given root view, and fails
 * if any one is missing. Each click listener calls the matching activity method. unbind clears the
 * fields and listeners and can succeed only once per binding.
 */
package com.dravivia.idowner;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LauncherActivity_ViewBinding implements Unbinder {
  private LauncherActivity target;

  /**
   * The four clickable views are kept so unbind can remove their listeners.
   */
  private View view7f0801f7;

  private View view7f0801f8;

  private View view7f0801f6;

  private View view7f0801f5;

  @UiThread
  public LauncherActivity_ViewBinding(LauncherActivity target) {
    // Uses the window's decor view as the root, so the layout must already be set;
    // renderLoginScreen calls setContentView first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public LauncherActivity_ViewBinding(final LauncherActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if the id is absent or the view is not a TextView. The quoted
    // field name appears in that error.
    target.facebookLoginLineOne = Utils.findRequiredViewAsType(source, R.id.launcher_login_facebook_line_one, "field 'facebookLoginLineOne'", TextView.class);
    target.facebookLoginLineTwo = Utils.findRequiredViewAsType(source, R.id.launcher_login_facebook_line_two, "field 'facebookLoginLineTwo'", TextView.class);
    target.googleLoginLineOne = Utils.findRequiredViewAsType(source, R.id.launcher_login_google_line_one, "field 'googleLoginLineOne'", TextView.class);
    target.googleLoginLineTwo = Utils.findRequiredViewAsType(source, R.id.launcher_login_google_line_two, "field 'googleLoginLineTwo'", TextView.class);
    target.emailLoginLineOne = Utils.findRequiredViewAsType(source, R.id.launcher_login_email_line_one, "field 'emailLoginLineOne'", TextView.class);
    target.emailLoginLineTwo = Utils.findRequiredViewAsType(source, R.id.launcher_login_email_line_two, "field 'emailLoginLineTwo'", TextView.class);
    view = Utils.findRequiredView(source, R.id.launcher_action_login_facebook, "method 'actionAuthFacebook'");
    view7f0801f7 = view;
    // The debouncing listener drops a click that arrives before the previous one has been handled,
    // so one tap cannot start two sign-ins.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionAuthFacebook();
      }
    });
    view = Utils.findRequiredView(source, R.id.launcher_action_login_google, "method 'actionAuthGoogle'");
    view7f0801f8 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionAuthGoogle();
      }
    });
    view = Utils.findRequiredView(source, R.id.launcher_action_login_email, "method 'actionAuthEvident'");
    view7f0801f6 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionAuthEvident();
      }
    });
    view = Utils.findRequiredView(source, R.id.launcher_action_info, "method 'actionEvidentInfo'");
    view7f0801f5 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.actionEvidentInfo();
      }
    });
  }

  @Override
  public void unbind() {
    LauncherActivity target = this.target;
    // target is nulled below, so a second unbind throws instead of clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.facebookLoginLineOne = null;
    target.facebookLoginLineTwo = null;
    target.googleLoginLineOne = null;
    target.googleLoginLineTwo = null;
    target.emailLoginLineOne = null;
    target.emailLoginLineTwo = null;

    // Removing the listeners drops their references to the activity before the view fields are
    // cleared.
    view7f0801f7.setOnClickListener(null);
    view7f0801f7 = null;
    view7f0801f8.setOnClickListener(null);
    view7f0801f8 = null;
    view7f0801f6.setOnClickListener(null);
    view7f0801f6 = null;
    view7f0801f5.setOnClickListener(null);
    view7f0801f5 = null;
  }
}
