/*
 * Wires four views of a step row into a StepsViewBuilder and later releases them. The constructor
 * finds each view in the source by id, checks its type and stores it in the target's field. Unbind
 * nulls those fields and drops the stored target, so a second unbind throws.
 */
package com.dravivia.idowner.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.dravivia.idowner.R;

public class StepsViewBuilder_ViewBinding implements Unbinder {
    private StepsViewBuilder target;

    public StepsViewBuilder_ViewBinding(StepsViewBuilder target, View source) {
        this.target = target;

        // The quoted field name only feeds the error raised when the id is missing or the view has
        // another type.
        target.stepTitle = Utils.findRequiredViewAsType(source, R.id.required_step_row_title,
                "field 'stepTitle'", TextView.class);
        target.stepDescription = Utils.findRequiredViewAsType(source, R.id.required_step_row_description,
                "field 'stepDescription'", TextView.class);
        target.stepStatus = Utils.findRequiredViewAsType(source, R.id.required_step_row_status,
                "field 'stepStatus'", ImageView.class);
        target.rootContainer = Utils.findRequiredViewAsType(source, R.id.required_step_row_root_container,
                "field 'rootContainer'", RelativeLayout.class);
    }

    @Override
    public void unbind() {
        StepsViewBuilder target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stepTitle = null;
        target.stepDescription = null;
        target.stepStatus = null;
        target.rootContainer = null;
    }
}
