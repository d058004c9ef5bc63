/*
 * A full-width horizontal line in a given color and thickness.
 */
package com.dravivia.idowner.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class Divider extends View {
    public Divider(Context context) {
        super(context);
    }

    public Divider(Context context, int color, int thickness) {
        super(context);
        setBackgroundColor(color);
        // A thickness of 1 stays one raw pixel. Other values go through UI.dpToPx and are floored
        // to whole pixels.
        float t = thickness == 1 ? thickness : UI.dpToPx(thickness);
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) Math.floor(t)));
    }
}
