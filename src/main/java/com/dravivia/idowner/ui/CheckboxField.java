/*
 * Wraps an AppCompatCheckBox in a RelativeLayout with a label, size and weight chosen by the
 * caller. It exposes the checked state and a change callback, and the callback reports the wrapper
 * rather than the inner checkbox.
 */
package com.dravivia.idowner.ui;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.ContextCompat;

import com.dravivia.idowner.R;

public class CheckboxField extends RelativeLayout {
    private static int TEXT_COLOR_HIGHLIGHT = 0xFFf0f0f0;
    /**
     * Only the four-argument constructor creates this. After the one-argument constructor it stays
     * null.
     */
    private AppCompatCheckBox field;

    public CheckboxField(Context context) {
        super(context);
    }

    public CheckboxField(Context context, String checkboxText, int textSize, boolean isBold) {
        super(context);

        //Create a checkbox
        field = new AppCompatCheckBox(context);
        addView(field, new UI.Layout.RelativeLayoutParamsBuilder(MATCH_PARENT, WRAP_CONTENT).addRule(ALIGN_PARENT_LEFT).build());
        field.setHighlightColor(TEXT_COLOR_HIGHLIGHT);
        // The size is in dip units rather than sp, so it does not follow the user's font scale
        // setting.
        field.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSize);
        // Derives a bold or normal variant from the checkbox's current typeface instead of
        // replacing the font family.
        field.setTypeface(Typeface.create(field.getTypeface(), isBold ? Typeface.BOLD : Typeface.NORMAL));
        field.setTextColor(ContextCompat.getColor(context, R.color.black));
        field.setText(checkboxText);
    }

    public AppCompatCheckBox getCheckbox() {
        return field;
    }

    /**
     * Replaces any earlier listener, because the checkbox holds a single OnCheckedChangeListener.
     * The callback fires for user taps and also for programmatic setChecked calls that change the
     * state.
     */
    public void setValueChangedListener(final ValueChangedListener valueChangedListener) {
        field.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Passes this wrapper as the view, so callers can compare it with the
                // CheckboxField they registered on.
                valueChangedListener.onValueChanged(CheckboxField.this, isChecked);
            }
        });
    }

    public boolean getValue() {
        return field.isChecked();
    }

    public View getView() {
        return this;
    }


    public interface ValueChangedListener {
        void onValueChanged(View v, boolean isChecked);
    }
}
