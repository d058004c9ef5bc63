/*
 * Connects a RequestShareInfoListAdapter.ViewHolder to the five views of one share-info list item:
 * the title, two value lines, the lock icon and the status text. Each lookup requires the id to
 * exist with the stated widget type. unbind nulls all five fields and throws if it is called a
 * second time.
 */
package com.dravivia.idowner.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.idowner.R;

public class RequestShareInfoListAdapter$ViewHolder_ViewBinding implements Unbinder {
  private RequestShareInfoListAdapter.ViewHolder target;

  public RequestShareInfoListAdapter$ViewHolder_ViewBinding(
      RequestShareInfoListAdapter.ViewHolder target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.request_shareinfo_listitem_title, "field 'title'", TextView.class);
    target.value = Utils.findRequiredViewAsType(source, R.id.request_shareinfo_listitem_value, "field 'value'", TextView.class);
    target.value2 = Utils.findRequiredViewAsType(source, R.id.request_shareinfo_listitem_value2, "field 'value2'", TextView.class);
    target.locked = Utils.findRequiredViewAsType(source, R.id.request_shareinfo_listitem_valuelocked, "field 'locked'", ImageView.class);
    target.status = Utils.findRequiredViewAsType(source, R.id.request_shareinfo_listitem_status, "field 'status'", TextView.class);
  }

  @Override
  public void unbind() {
    RequestShareInfoListAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the fields makes a repeat call fail at the null check above.
    this.target = null;

    target.title = null;
    target.value = null;
    target.value2 = null;
    target.locked = null;
    target.status = null;
  }
}
