/*
 * Wraps one data-entry step's view in a padded RelativeLayout with a header above it: a small
 * label giving the step number out of the total from the DataEntryPlan, then the step title in
 * extra-large text. The header carries a fixed id so the step view can be placed below it. The int
 * constructor only resolves the title from a string resource and delegates.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import com.dravivia.idowner.R;
import com.dravivia.idowner.model.DataEntryPlan;
import com.dravivia.idowner.utils.LocaleUtils;

import java.util.Locale;

public class StepContentFCRAView extends RelativeLayout
{
    /** Constructor */
    public StepContentFCRAView(Context context, int title, DataEntryPlan dataEntryPlan, final View view)
    {
        this(context, context.getString(title), dataEntryPlan, view);
    }

    public StepContentFCRAView(Context context, String title, DataEntryPlan dataEntryPlan, final View view)
    {
        super(context);

        this.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        this.setBackgroundColor(ContextCompat.getColor(context, R.color.appBkgd));
        int padding = UI.dpToPx(UI.Margin.M);
        this.setPadding(padding, padding, padding, padding);


        // Add header section & content
        LinearLayout headerLayout = UI.Layout.linearLayout(context, LinearLayout.VERTICAL, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);

        Locale locale = LocaleUtils.getCurrentLocale(context);
        // The format string comes from the passed view's resources and is filled with
        // getStepNumberForLabel and getStepCount under the current locale; view and dataEntryPlan
        // must be non-null.
        String stepNumLabel = String.format(locale, view.getResources().getString(R.string.step_base_number_of),
                dataEntryPlan.getStepNumberForLabel(), dataEntryPlan.getStepCount());
        Label stepNum = new Label(context, stepNumLabel, R.color.black, UI.FontSize.S, true);
        Label stepTitle = new Label(context, title, R.color.black, UI.FontSize.XL, false);

        headerLayout.addView(stepNum, UI.Layout.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        headerLayout.addView(stepTitle, UI.Layout.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                0, UI.Margin.M, 0, UI.Margin.L));
        // Must match the BELOW rule on the step view; without that rule the view would sit at the
        // top, overlapping the header.
        headerLayout.setId(534);

        // Add header at the top and the content view below it
        this.addView(headerLayout, new UI.Layout.RelativeLayoutParamsBuilder(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT)
                .addRule(RelativeLayout.ALIGN_PARENT_TOP)
                .build());

        this.addView(view,
                new UI.Layout.RelativeLayoutParamsBuilder(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT)
                        .addRule(RelativeLayout.BELOW, 534)
                        .build());
    }
}
