/*
 * Stacks one data-entry step in a white, padded vertical LinearLayout: an optional step-number
 * label, then the title, then the caller's view. The four constructors differ only in whether the
 * title is a string resource and whether bStepInTitle is given; when it is omitted it defaults to
 * true.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.LinearLayout;

import com.dravivia.idowner.R;
import com.dravivia.idowner.model.DataEntryPlan;
import com.dravivia.idowner.utils.LocaleUtils;

import java.util.Locale;

    public class StepContentTemplate extends LinearLayout
    {
        /** Constructor */
        public StepContentTemplate(Context context, int title, DataEntryPlan dataEntryPlan, final View view, boolean bStepInTitle)
        {
            this(context, context.getString(title), dataEntryPlan, view, bStepInTitle);
        }

        public StepContentTemplate(Context context, int title, DataEntryPlan dataEntryPlan, final View view)
        {
            this(context, context.getString(title), dataEntryPlan, view, true);
        }

        public StepContentTemplate(Context context, String title, DataEntryPlan dataEntryPlan, final View view)
        {
            this(context, title, dataEntryPlan, view, true);
        }

        public StepContentTemplate(Context context, String title, DataEntryPlan dataEntryPlan, final View view, boolean bStepInTitle)
        {
            super(context);


            this.setOrientation(LinearLayout.VERTICAL);
            this.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            this.setBackgroundColor(Color.WHITE);
            int padding = UI.dpToPx(UI.Margin.M);
            this.setPadding(padding, padding, padding, padding);


            // Add header section & content
            Label stepTitle = new Label(context, title, R.color.black, UI.FontSize.XL, false);
            // dataEntryPlan is read only in this branch, so with bStepInTitle false it may be
            // null; the label shows the step number out of the step count, formatted for the
            // current locale.
            if (bStepInTitle)
            {
                Locale locale = LocaleUtils.getCurrentLocale(context);
                String stepNumLabel = String.format(locale, view.getResources().getString(R.string.step_base_number_of),
                        dataEntryPlan.getStepNumberForLabel(), dataEntryPlan.getStepCount());
                Label stepNum = new Label(context, stepNumLabel, R.color.black, UI.FontSize.S, true);

                this.addView(stepNum, UI.Layout.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            }


            // The title is created before the branch but added after it, so the step label, when
            // present, sits above the title.
            this.addView(stepTitle, UI.Layout.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                    0, UI.Margin.M, 0, 0));

            // The step view follows the title with zero margins, filling the width.
            this.addView(view,
                    UI.Layout.linearParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                            0, 0, 0, 0));
        }
    }
