/*
 * ButterKnife view binding for RequestShareInfoActivity: the constructors look up each bound view
 * by id and assign it to the matching activity field, and unbind sets those fields back to null.
 * The one-argument constructor searches the window's decor view, so it must run after
 * setContentView. The field-name strings appear only in the error raised when a view is missing or
 * of the wrong type.
 */
package com.dravivia.idowner.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.idowner.R;

public class RequestShareInfoActivity_ViewBinding implements Unbinder {
  /**
   * Set to null by unbind and used as the already-cleared marker.
   */
  private RequestShareInfoActivity target;

  public RequestShareInfoActivity_ViewBinding(RequestShareInfoActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public RequestShareInfoActivity_ViewBinding(RequestShareInfoActivity target, View source) {
    this.target = target;

    target.contentView = Utils.findRequiredViewAsType(source, R.id.request_shareinfo_contentview, "field 'contentView'", NestedScrollView.class);
    target.actionbar = Utils.findRequiredViewAsType(source, R.id.request_shareinfo_actionbar, "field 'actionbar'", AppActionBar.class);
    target.requestCard = Utils.findRequiredViewAsType(source, R.id.request_shareinfo_card, "field 'requestCard'", CardView.class);
    target.rpHeaderLineTop = Utils.findRequiredViewAsType(source, R.id.request_shareinfo_rp_header_line_top, "field 'rpHeaderLineTop'", FrameLayout.class);
    target.rpHeaderLogo = Utils.findRequiredViewAsType(source, R.id.request_shareinfo_rp_header_logo, "field 'rpHeaderLogo'", AppCompatImageView.class);
    target.rpHeaderLineBottom = Utils.findRequiredViewAsType(source, R.id.request_shareinfo_rp_header_line_bottom, "field 'rpHeaderLineBottom'", FrameLayout.class);
    target.requestHeader = Utils.findRequiredViewAsType(source, R.id.request_shareinfo_request_header, "field 'requestHeader'", TextView.class);
    target.listview = Utils.findRequiredViewAsType(source, R.id.request_shareinfo_list, "field 'listview'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    RequestShareInfoActivity target = this.target;
    // Clearing target first makes a second unbind fail with IllegalStateException instead of
    // nulling the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.contentView = null;
    target.actionbar = null;
    target.requestCard = null;
    target.rpHeaderLineTop = null;
    target.rpHeaderLogo = null;
    target.rpHeaderLineBottom = null;
    target.requestHeader = null;
    target.listview = null;
  }
}
