/*
 * Connects a CountrySelectorAdapter.ViewHolder to the name text and flag image of one inflated
 * country row. The constructor finds both views by id in the row. unbind clears them and may run
 * only once.
 */
package com.dravivia.idowner.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.idowner.R;

public class CountrySelectorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private CountrySelectorAdapter.ViewHolder target;

  public CountrySelectorAdapter$ViewHolder_ViewBinding(CountrySelectorAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.country_selector_row_name, "field 'name'", TextView.class);
    target.flag = Utils.findRequiredViewAsType(source, R.id.country_selector_row_flag, "field 'flag'", ImageView.class);
  }

  @Override
  public void unbind() {
    CountrySelectorAdapter.ViewHolder target = this.target;
    // A second call finds target already nulled and throws IllegalStateException instead of
    // clearing the fields again.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
    target.flag = null;
  }
}
