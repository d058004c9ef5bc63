/*
 * Filled variant of the base button: a solid tint background with 24 dp corners and no border. Its
 * navigation_tint text is normal weight and turns translucent while pressed or focused.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.dravivia.idowner.R;

/**
 * Extension of the Button object for customizing branding colors and settings.
 * "Positive" style button that appears as a primary action or constructive.
 */
public class PositiveButton extends IdOwnerBaseButton {

    public PositiveButton(final Context context) {
        super(context);
        // init is also reached from the base constructor through dispatch, so it runs twice and
        // the second background replaces the first.
        init(context);
    }

    public PositiveButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PositiveButton(final Context context, final String text) {
        super(context, text);
        init(context);
    }

    @Override
    protected void init(final Context context) {
        super.init(context);

        setTextColor(ContextCompat.getColor(context, R.color.navigation_tint));
        setTypeface(null, Typeface.NORMAL);
        // The rest, pressed and focused fills are all tint, so the background stays the same on
        // press.
        final int bkgdColBy = R.color.tint;
        final int bkgdColAc = R.color.tint;
        final int bkgdColBe = R.color.tint;
        final int stkCol = R.color.tint;
        // hasStroke is false, so the stroke width is 0 and the width 3 is unused.
        btnBkgd = new IdOwnerBaseButton.ButtonBackground(ContextCompat.getColor(context, bkgdColBy),
                ContextCompat.getColor(context, bkgdColAc),
                ContextCompat.getColor(context, bkgdColBe),
                UI.dpToPx(24.0F), false, ContextCompat.getColor(context, stkCol), 3);
        super.setBackground(btnBkgd);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        // Checked after super refreshes isFocused and isPressed. It replaces the base's enabled or
        // disabled text colour, leaving the 0.5 alpha as the disabled cue.
        if(isFocused || isPressed) {
            setTextColor(ContextCompat.getColor(getContext(), R.color.navigation_tint_translucent));
        } else {
            setTextColor(ContextCompat.getColor(getContext(), R.color.navigation_tint));
        }
    }
}
