/*
 * Pull-to-refresh container whose single child is a ScrollView wrapping a vertical LinearLayout;
 * callers add their rows through getContentView, which returns that inner layout rather than the
 * refresh view itself.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class ScrollRefreshView extends SwipeRefreshLayout
{
    private LinearLayout contentView;

    public ScrollRefreshView(Context context)
    {
        super(context);

        contentView = new LinearLayout(context);
        contentView.setOrientation(LinearLayout.VERTICAL);
        contentView.setLayoutParams(UI.Layout.layoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        ScrollView scrollView = new ScrollView(context);
        scrollView.addView(contentView);
        this.addView(scrollView);
    }

    /**
     * Add children here, not to this view: SwipeRefreshLayout expects the ScrollView as its only
     * child.
     */
    public ViewGroup getContentView()
    {
        return contentView;
    }
}
