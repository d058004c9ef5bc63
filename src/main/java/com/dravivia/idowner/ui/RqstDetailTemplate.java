/*
 * Builds a request-detail screen as a vertical LinearLayout: a back-mode AppActionBar showing the
 * party's wordmark, then one ScrollView that scrolls everything else together. Inside it come a
 * divider in the party's primary color, the given content view, a second divider of the same
 * color, and a footer with the supplied buttons in a row and an approval line below them. Here the
 * buttons scroll with the content instead of staying pinned to the bottom.
 */
package com.dravivia.idowner.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dravivia.idowner.R;
import com.dravivia.idowner.model.RPInfo;

public class RqstDetailTemplate extends LinearLayout
{
    public RqstDetailTemplate(final AppCompatActivity activity,
                              RPInfo rp,
                              final View contentView,
                              final Button buttons[])
    {
        super(activity);

        // Configure root view
        this.setOrientation(VERTICAL);
        this.setLayoutParams(UI.Layout.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setBackgroundColor(ContextCompat.getColor(activity, R.color.appBkgd));

        // Create actionbar at top of view
        AppActionBar actionbar = new AppActionBar(activity, "", rp.getWordmarkUri(), AppActionBar.HomeMode.BACK);
        int padding = UI.dpToPx(UI.Margin.M);

        // Create bottom portion of scrollview that has approval buttons
        LinearLayout footer = UI.Layout.linearLayout(activity, LinearLayout.VERTICAL, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        // Add buttons to the approve row on the footer
        LinearLayout approveRow = UI.Layout.linearLayout(activity, LinearLayout.HORIZONTAL, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        approveRow.setPadding(padding, padding, padding, padding);
        // The empty View goes ahead of the buttons with its own params (START gravity and a
        // trailing 1), while each button gets extra-small margins on every side.
        approveRow.addView(new View(activity), UI.Layout.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 0,0,0,0, Gravity.START,1));
        for (Button button : buttons)
            approveRow.addView(button, UI.Layout.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, UI.Margin.XS, UI.Margin.XS, UI.Margin.XS, UI.Margin.XS));

        // Add the approval attestation line under the buttons.
        String approvalHtml = String.format(getContext().getResources().getString(R.string.rqst_detail_approval), getResources().getString(R.string.url_about));
        HTMLText approvalHeader = new HTMLText(getContext(), approvalHtml, R.color.primaryBlue, UI.FontSize.XS);

        footer.addView(approveRow, UI.Layout.linearParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        footer.addView(approvalHeader, UI.Layout.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                UI.Margin.L, UI.Margin.M, UI.Margin.L, 0));

        // Create the scrollview root view that contains request header/details and footer approval portion.
        LinearLayout contentRoot = UI.Layout.linearLayout(activity, LinearLayout.VERTICAL, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        contentRoot.setFocusableInTouchMode(true);
        int footerTopHeight = 5;
        // footerTopHeight is the first divider's size argument and the divider after the content
        // passes 2; both use rp's primary color, so rp must be non-null.
        contentRoot.addView(new Divider(activity, rp.getPrimaryColor(), footerTopHeight));
        contentRoot.addView(contentView, UI.Layout.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        contentRoot.addView(new Divider(activity, rp.getPrimaryColor(), 2));
        contentRoot.addView(footer, UI.Layout.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        ScrollView scrollView = new ScrollView(activity);
        // A ScrollView takes one direct child, so the dividers, content and footer are grouped in
        // contentRoot first.
        scrollView.addView(contentRoot);

        addView(actionbar);
        addView(scrollView);
    }
}
