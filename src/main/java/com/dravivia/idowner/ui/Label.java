/*
 * Builds a TextView from the given text, colour resource id, size and weight; size unit 1 means
 * the size is in dp.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.graphics.Typeface;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

/**
 * Extension of the TextView object for customizing branding colors and settings.
 */
public class Label extends AppCompatTextView {
    public Label(final Context context, final String txt, final int textColor, final int textSize,
                 final boolean isBold) {
        super(context);

        final Context ctx = context;

        setText(txt);
        setTextColor(ContextCompat.getColor(ctx, textColor));
        setTextSize(1, textSize);
        setTypeface(getTypeface(), isBold?Typeface.BOLD:Typeface.NORMAL);
    }
}
