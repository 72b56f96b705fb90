/*
 * Converts dp values to whole pixels using display metrics read once from AppContextHolder's
 * context when the class loads; if that read throws, an empty DisplayMetrics is used instead.
 */
package com.telbenex.wallpaper.commonutils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

public class DensityUtils {
    private static DisplayMetrics displayMetrics = new DisplayMetrics();

    static {
        try {
            Context context = AppContextHolder.getInstance().getContext();
            displayMetrics = context.getResources().getDisplayMetrics();
        } catch (Exception e) {
        }
    }

    public static int dipToPx(float dpValue) {
        // The cast truncates, e.g. 10.5 px becomes 10.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpValue, displayMetrics);
    }
}
