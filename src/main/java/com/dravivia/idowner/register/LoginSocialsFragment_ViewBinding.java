/*
 * Connects LoginSocialsFragment's title and button fields to the views of an inflated layout and
 * clears them again later. The constructor fills all three fields at once, and unbind sets them
 * back to null; unbind may run only once per binding.
 */
package com.dravivia.idowner.register;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.idowner.R;

public class LoginSocialsFragment_ViewBinding implements Unbinder {
  private LoginSocialsFragment target;

  public LoginSocialsFragment_ViewBinding(LoginSocialsFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is missing or the view has another type, and names the field in
    // the message.
    target.title = Utils.findRequiredViewAsType(source, R.id.login_socials_title, "field 'title'", TextView.class);
    target.facebook = Utils.findRequiredViewAsType(source, R.id.login_socials_facebook, "field 'facebook'", Button.class);
    target.google = Utils.findRequiredViewAsType(source, R.id.login_socials_google, "field 'google'", Button.class);
  }

  @Override
  public void unbind() {
    LoginSocialsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.facebook = null;
    target.google = null;
  }
}
