/*
 * Outlined variant of the base button: a clear fill with a 2 px tint-coloured border and 24 dp
 * corners. Its tint-coloured, normal-weight text turns translucent while pressed or focused.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.dravivia.idowner.R;

/**
 * Extension of the Button object for customizing branding colors and settings.
 * "Negative" style button that appears as a non-primary action or destructive.
 */
public class NegativeButton extends IdOwnerBaseButton {
    public NegativeButton(final Context context, final String text) {
        super(context, text);
        // The base constructor already dispatches to this override, so init runs twice per
        // construction. Each run builds the same background, and the last one is kept.
        init(context);
    }

    public NegativeButton(final Context context) {
        super(context);
        init(context);
    }

    public NegativeButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    @Override
    protected void init(final Context context) {
        super.init(context);

        // Replaces the base button's primaryBlue text colour and bold weight.
        setTextColor(ContextCompat.getColor(context, R.color.tint));
        setTypeface(null, Typeface.NORMAL);
        final int bkgdColBy = R.color.clear;
        final int bkgdColAc = R.color.clear;
        final int bkgdColBe = R.color.clear;
        final int stkCol = R.color.tint;
        // All three fills are clear, so updateStyle changes nothing visible; press feedback comes
        // from the text colour instead.
        btnBkgd = new IdOwnerBaseButton.ButtonBackground(ContextCompat.getColor(context, bkgdColBy),
                ContextCompat.getColor(context, bkgdColAc),
                ContextCompat.getColor(context, bkgdColBe),
                UI.dpToPx(24.0F), true, ContextCompat.getColor(context, stkCol), 2);
        super.setBackground(btnBkgd);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Runs after super has updated isPressed and isFocused. It overrides the enabled or
        // disabled text colour the base just set, so a disabled button keeps only the 0.5 alpha as
        // its cue.
        if(isPressed || isFocused) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.tint_translucent));
        } else {
            setTextColor(ContextCompat.getColor(getContext(), R.color.tint));
        }
    }
}
