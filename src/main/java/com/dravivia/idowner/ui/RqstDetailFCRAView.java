/*
 * Builds a request-detail screen as a RelativeLayout with three parts: a header holding a
 * back-mode AppActionBar with the party's wordmark, a footer with the supplied buttons and an
 * approval line, and the given content view between them. The content is tied to the header and
 * footer through fixed ids set on them; RelativeLayout resolves those rules at layout time, so the
 * content can be added before its neighbors. rp must be non-null because its wordmark URI is read
 * at once.
 */
package com.dravivia.idowner.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dravivia.idowner.R;
import com.dravivia.idowner.model.RPInfo;

public class RqstDetailFCRAView extends RelativeLayout
{
    public RqstDetailFCRAView(final AppCompatActivity activity,
                              RPInfo rp,
                              final View contentView,
                              final Button buttons[])
    {
        super(activity);
        this.setFocusable(false);
        setBackgroundColor(ContextCompat.getColor(activity, R.color.appBkgd));

        AppActionBar actionbar = new AppActionBar(activity, "", rp.getWordmarkUri(), AppActionBar.HomeMode.BACK);
        int padding = UI.dpToPx(UI.Margin.M);

        // The layout for the button(s)
        RelativeLayout buttonLayout = new RelativeLayout(activity);
        buttonLayout.setPadding(padding, padding, padding, padding);
        // A single button spans the row's width and is centered; with several, each wraps its
        // content and they are laid out from the right edge leftward.
        if (buttons.length == 1)
        {
            Button button = buttons[0];
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            button.setId(5674);
            buttonLayout.addView(button, layoutParams);
        }
        else
        {
            Integer btnid = null;
            int viewId = 5674;
            // Each button goes left of the previous one, so the array runs right to left: with
            // three buttons, buttons[0] (id 5674) sits at the right edge, buttons[1] (5675) left
            // of it and buttons[2] (5676) left of that. An empty array adds nothing.
            for (Button button : buttons)
            {
                RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                if (btnid != null)
                    layoutParams.addRule(RelativeLayout.LEFT_OF, btnid);
                else
                    layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

                button.setId(viewId);

                // btnid takes the current id, then viewId advances for the next button.
                btnid = viewId++;
                buttonLayout.addView(button, layoutParams);
            }
        }

        // Add the content view
        addView(contentView,
                new UI.Layout.RelativeLayoutParamsBuilder(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                .addRule(RelativeLayout.BELOW, 1532)
                .addRule(RelativeLayout.ABOVE, 1533)
                .build());

        // Add the header
        LinearLayout header = UI.Layout.linearLayout(activity, LinearLayout.VERTICAL, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        header.setFocusableInTouchMode(true);
        header.addView(actionbar);
        // This id and the footer's are the targets of the content view's BELOW and ABOVE rules, so
        // changing either breaks where the content is placed.
        header.setId(1532);
        addView(header,
                new UI.Layout.RelativeLayoutParamsBuilder(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                .addRule(RelativeLayout.ALIGN_PARENT_TOP)
                .build());

        // Add the footer
        LinearLayout footer = UI.Layout.linearLayout(activity, LinearLayout.VERTICAL, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footer.addView(buttonLayout, UI.Layout.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        int fontSize = UI.FontSize.XS;
        // The about URL resource is formatted into the approval string, and HTMLText renders the
        // result in blue at the extra-small size.
        String approvalHtml = String.format(getContext().getResources().getString(R.string.rqst_detail_approval), getResources().getString(R.string.url_about));
        HTMLText approvalHeader = new HTMLText(getContext(), approvalHtml, R.color.blue, fontSize);
        footer.addView(approvalHeader, UI.Layout.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                UI.Margin.L, UI.Margin.M, UI.Margin.L, UI.Margin.XL));

        footer.setId(1533);
        addView(footer,
                new UI.Layout.RelativeLayoutParamsBuilder(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                .addRule(RelativeLayout.ALIGN_PARENT_BOTTOM)
                .build());
    }
}
