/*
 * Connects a DocTypeSelectorAdapter.ViewHolder to the name TextView of one document-type row by
 * id. unbind clears that reference, and a second unbind call throws IllegalStateException.
 */
package com.dravivia.idowner.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.idowner.R;

public class DocTypeSelectorAdapter$ViewHolder_ViewBinding implements Unbinder {
  private DocTypeSelectorAdapter.ViewHolder target;

  public DocTypeSelectorAdapter$ViewHolder_ViewBinding(DocTypeSelectorAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.name = Utils.findRequiredViewAsType(source, R.id.doctype_row_name, "field 'name'", TextView.class);
  }

  @Override
  public void unbind() {
    DocTypeSelectorAdapter.ViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.name = null;
  }
}
