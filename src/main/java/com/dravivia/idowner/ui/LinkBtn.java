/*
 * Builds a flat, text-only button with normal weight, mixed case, 12 dp horizontal padding, and an
 * empty GradientDrawable in place of the default button background.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;

import com.dravivia.idowner.R;

/**
 * Extension of the Button object for customizing branding colors and settings.
 * "Link" style button for options that aren't a primary or secondary action.
 */
public class LinkBtn extends AppCompatButton {

    /**
     * Applies none of the link styling; only the other constructors style the view.
     */
    public LinkBtn(final Context context) {
        super(context);
    }

    public LinkBtn(final Context context, final String txt) {
        // Defaults the text colour to the primaryBlue resource. The three-argument form takes a
        // resolved colour value, not a resource id.
        this(context, txt, ContextCompat.getColor(context, R.color.primaryBlue));
    }

    public LinkBtn(final Context context, final String txt, final int textCol) {
        super(context);

        setText(txt);
        setTextColor(textCol);
        setTextSize(1, UI.FontSize.MS);
        setTypeface(getTypeface(), Typeface.NORMAL);
        setAllCaps(false);

        final int padLeft = UI.dpToPx(12);
        final int padTop = UI.dpToPx(0);
        final int padRight = UI.dpToPx(12);
        final int padBottom = UI.dpToPx(0);
        setPadding(padLeft, padTop, padRight, padBottom);
        setBackground(new GradientDrawable());
    }
}
