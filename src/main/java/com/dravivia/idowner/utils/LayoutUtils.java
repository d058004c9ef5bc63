/*
 * Converts dp to rounded pixels: 10 at density 2.75 gives 27.5, which rounds to 28.
 */
package com.dravivia.idowner.utils;

import android.content.Context;

public class LayoutUtils {

    public static int dpiToPixels(Context context, int dpi) {
        return Math.round(dpi * context.getResources().getDisplayMetrics().density);
    }
}
