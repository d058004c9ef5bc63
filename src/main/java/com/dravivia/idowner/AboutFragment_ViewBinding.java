/*
 * Assigns AboutFragment's toolbar, support button and list fields from views found by id under a
 * given root, and clears those fields on unbind.
 */
package com.dravivia.idowner;

import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class AboutFragment_ViewBinding implements Unbinder
{
    private AboutFragment target;

    public AboutFragment_ViewBinding(AboutFragment target, View source)
    {
        this.target = target;

        // Fails with an error naming the field if the id is missing or the view has the wrong
        // type.
        target.toolbar = Utils.findRequiredViewAsType(source, R.id.about_toolbar, "field 'toolbar'", Toolbar.class);
        target.actionSupportAction = Utils.findRequiredViewAsType(source, R.id.about_support_action, "field 'actionSupportAction'", Button.class);
        target.listView = Utils.findRequiredViewAsType(source, R.id.about_list_view, "field 'listView'", ListView.class);
    }

    @Override
    public void unbind()
    {
        AboutFragment target = this.target;
        // The target is nulled on the first unbind, so a second call is detected here and
        // rejected.
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }

        this.target = null;
        target.toolbar = null;
        target.actionSupportAction = null;
        target.listView = null;
    }
}
