/*
 * Assigns AnswersActivity's view fields from its layout and routes clicks on the share and
 * do-not-share buttons to actionButtonClicked. The target and both clickable views are kept so
 * that unbind can null every field and detach both listeners. Unbind may be called only once,
 * after which the target is released.
 */
package com.dravivia.idowner;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dravivia.idowner.ui.HTMLText;

public class AnswersActivity_ViewBinding implements Unbinder
{
    /**
     * A non-null value means the bindings are live; unbind sets it to null.
     */
    private AnswersActivity target;

    /**
     * Each clickable view is kept only so that unbind can remove its click listener; the
     * do-not-share button has no field on the target.
     */
    private View actionShareView;
    private View actionDoNotShareView;

    public AnswersActivity_ViewBinding(AnswersActivity target)
    {
        // Binds against the window's decor view, so ids anywhere in the activity's window can be
        // found.
        this(target, target.getWindow().getDecorView());
    }

    public AnswersActivity_ViewBinding(final AnswersActivity target, View source)
    {
        this.target = target;

        target.toolbar = Utils.findRequiredViewAsType(source, R.id.request_answers_toolbar, "field 'toolbar'", Toolbar.class);
        target.rpLogo = Utils.findRequiredViewAsType(source, R.id.request_answers_rp_logo, "field 'rpLogo'", ImageView.class);
        target.questionAnswerContent = Utils.findRequiredViewAsType(source, R.id.request_answers_content, "field 'questionAnswerContent'", LinearLayout.class);
        target.rootContainer = Utils.findRequiredViewAsType(source, R.id.request_answers_data_container, "field 'rootContainer'", LinearLayout.class);
        // The dividers are bound as plain Views, so no type check or cast is applied.
        target.headerDivider = Utils.findRequiredView(source, R.id.request_answers_header_divider, "field 'headerDivider'");
        target.footerDivider = Utils.findRequiredView(source, R.id.request_answers_footer_divider, "field 'footerDivider'");
        target.date = Utils.findRequiredViewAsType(source, R.id.request_answers_date, "field 'date'", TextView.class);
        target.instruction = Utils.findRequiredViewAsType(source, R.id.request_answers_instruction, "field 'instruction'", TextView.class);
        target.disputeInformation = Utils.findRequiredViewAsType(source, R.id.dispute_information, "field 'disputeInformation'", HTMLText.class);
        target.rpRequestProgressLayout = Utils.findRequiredViewAsType(source, R.id.request_answers_progress_layout, "field 'rpRequestProgressLayout'", LinearLayout.class);

        // The description names both the field and the method, so an error for a missing view
        // points to both uses.
        View viewActionShare = Utils.findRequiredView(source, R.id.request_answers_action_share, "field 'actionShare' and method 'actionButtonClicked'");
        target.actionShare = Utils.castView(viewActionShare, R.id.request_answers_action_share, "field 'actionShare'", Button.class);
        actionShareView = viewActionShare;
        // DebouncingOnClickListener collapses rapid repeat taps, so a quick double tap calls the
        // method only once.
        viewActionShare.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                // castParam passes the clicked view as a Button and fails with an error naming the
                // method and parameter if it is not one; both buttons call the same method with
                // their own view.
                target.actionButtonClicked(Utils.castParam(v, "doClick", 0, "actionButtonClicked", 0, Button.class));
            }
        });

        // The do-not-share button is looked up only to attach a click listener, since the target
        // has no field for it.
        View viewActionDoNotShare = Utils.findRequiredView(source, R.id.request_answers_action_do_not_share, "method 'actionButtonClicked'");
        actionDoNotShareView = viewActionDoNotShare;
        viewActionDoNotShare.setOnClickListener(new DebouncingOnClickListener()
        {
            @Override
            public void doClick(View v)
            {
                target.actionButtonClicked(Utils.castParam(v, "doClick", 0, "actionButtonClicked", 0, Button.class));
            }
        });
    }

    @Override
    public void unbind()
    {
        AnswersActivity target = this.target;
        if (target == null)
        {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.toolbar = null;
        target.rpLogo = null;
        target.questionAnswerContent = null;
        target.rootContainer = null;
        target.headerDivider = null;
        target.footerDivider = null;
        target.date = null;
        target.instruction = null;
        target.disputeInformation = null;
        target.rpRequestProgressLayout = null;
        target.actionShare = null;

        // The anonymous listeners capture the target, so removing them stops these views from
        // keeping the activity reachable.
        actionShareView.setOnClickListener(null);
        actionShareView = null;
        actionDoNotShareView.setOnClickListener(null);
        actionDoNotShareView = null;
    }
}
