/*
 * Connects a RpRequestsAdapter.ListHeaderViewHolder to the profile name, email and avatar views of
 * the header layout by id. Binding fails if any view is missing or is a different widget type.
 * unbind drops the holder and its three references and can run only once.
 */
package com.dravivia.idowner.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.idowner.R;

public class RpRequestsAdapter$ListHeaderViewHolder_ViewBinding implements Unbinder {
  private RpRequestsAdapter.ListHeaderViewHolder target;

  public RpRequestsAdapter$ListHeaderViewHolder_ViewBinding(
      RpRequestsAdapter.ListHeaderViewHolder target, View source) {
    this.target = target;

    target.userDisplayName = Utils.findRequiredViewAsType(source, R.id.home_profile_name, "field 'userDisplayName'", TextView.class);
    target.userEmail = Utils.findRequiredViewAsType(source, R.id.home_profile_email, "field 'userEmail'", TextView.class);
    target.userAvatar = Utils.findRequiredViewAsType(source, R.id.home_profile_avatar, "field 'userAvatar'", ImageView.class);
  }

  @Override
  public void unbind() {
    RpRequestsAdapter.ListHeaderViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulling target before the fields makes any second call throw at the check above.
    this.target = null;

    target.userDisplayName = null;
    target.userEmail = null;
    target.userAvatar = null;
  }
}
