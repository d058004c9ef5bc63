/*
 * Builds one clickable row for a required step by inflating required_step_row and filling it from
 * values set through chained setters. The setters only store values, so they must be called before
 * build, which reads them once. build binds the row's views into this object's fields, sets the
 * trimmed title and description, shows a completion icon that is tinted when input was already
 * provided, and reports clicks with the constructor's step number.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.dravivia.idowner.R;
import com.dravivia.idowner.utils.ImageUtils;

public class StepsViewBuilder
{
    private final Context context;
    private final int stepNumber;
    private StepClickListener stepClickListener;
    private ViewGroup rootView;

    private String title;
    private String description;
    private boolean userInputAlreadyProvided;

    @BindView(R.id.required_step_row_root_container) RelativeLayout rootContainer;
    @BindView(R.id.required_step_row_description) TextView stepDescription;
    @BindView(R.id.required_step_row_title) TextView stepTitle;
    @BindView(R.id.required_step_row_status) ImageView stepStatus;

    public interface StepClickListener
    {
        void onStepClicked(int stepNumber);
    }

    //----------  Constructor ------------

    public StepsViewBuilder(int stepNumber, Context context,
                            StepClickListener stepClickListener, ViewGroup rootView)
    {
        this.context = context;
        this.stepNumber  = stepNumber;
        this.stepClickListener = stepClickListener;
        this.rootView = rootView;
    }

    public StepsViewBuilder setTitle(String title)
    {
        this.title = title;
        return this;
    }

    public StepsViewBuilder setDescription(String description)
    {
        this.description = description;
        return this;
    }

    public StepsViewBuilder setUserInputAlreadyProvided(boolean userInputProvided)
    {
        this.userInputAlreadyProvided = userInputProvided;
        return this;
    }

    public View build()
    {
        // rootView supplies layout params for the row, but with attachToRoot false the caller must
        // add the returned view itself.
        View rootLayout = LayoutInflater.from(context).inflate(R.layout.required_step_row, rootView, false);

        // Setup bindings to UI elements
        ButterKnife.bind(this, rootLayout);

        // Set step description / info
        if (title != null)
            stepTitle.setText(title.trim());
        // A null title or description leaves the layout's own text in place.
        if (description != null)
            stepDescription.setText(description.trim());

        Drawable drawable = ContextCompat.getDrawable(context, R.drawable.icon_complete);

        // Without provided input the icon keeps its own colors; with it, the same drawable is
        // tinted with R.color.tint.
        if (userInputAlreadyProvided)
        {
            drawable = ImageUtils.getTintedDrawable(drawable, ContextCompat.getColor(context, R.color.tint));
        }

        stepStatus.setImageDrawable(drawable);
        stepStatus.setVisibility(View.VISIBLE);

        rootContainer.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The listener field is read at click time and may be null, in which case the
                // click does nothing.
                if (stepClickListener != null)
                    stepClickListener.onStepClicked(stepNumber);
            }
        });
        return rootLayout;
    }
}
