/*
 * Connects a RpRequestsAdapter.ListItemViewHolder to the logo, status icon, date, title,
 * description and divider views of one request card. The first five lookups also check the widget
 * type. unbind clears all six references and throws if it is called again.
 */
package com.dravivia.idowner.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.idowner.R;

public class RpRequestsAdapter$ListItemViewHolder_ViewBinding implements Unbinder {
  private RpRequestsAdapter.ListItemViewHolder target;

  public RpRequestsAdapter$ListItemViewHolder_ViewBinding(
      RpRequestsAdapter.ListItemViewHolder target, View source) {
    this.target = target;

    target.rpLogo = Utils.findRequiredViewAsType(source, R.id.info_request_card_rp_logo, "field 'rpLogo'", ImageView.class);
    target.requestStatusIcon = Utils.findRequiredViewAsType(source, R.id.info_request_card_status_icon, "field 'requestStatusIcon'", ImageView.class);
    target.requestDate = Utils.findRequiredViewAsType(source, R.id.info_request_card_request_date, "field 'requestDate'", TextView.class);
    target.requestTitle = Utils.findRequiredViewAsType(source, R.id.info_request_card_request_title, "field 'requestTitle'", TextView.class);
    target.requestDesc = Utils.findRequiredViewAsType(source, R.id.info_request_card_request_desc, "field 'requestDesc'", TextView.class);
    // No type check here: any view with this id is accepted, matching the divider field's plain
    // View type.
    target.contentDivider = Utils.findRequiredView(source, R.id.info_request_card_content_divider, "field 'contentDivider'");
  }

  @Override
  public void unbind() {
    RpRequestsAdapter.ListItemViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeat call fail at the null check.
    this.target = null;

    target.rpLogo = null;
    target.requestStatusIcon = null;
    target.requestDate = null;
    target.requestTitle = null;
    target.requestDesc = null;
    target.contentDivider = null;
  }
}
