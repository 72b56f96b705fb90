/*
 * Thin static wrappers over View calls: removeLayoutListener only forwards to
 * removeGlobalLayoutListener, which unregisters the listener from the view's current tree
 * observer, and setBackground hands the drawable straight to the view.
 */
package com.telbenex.wallpaper.market.util;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewTreeObserver;

public class LayoutListenerUtils {

    public static void removeGlobalLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        view.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
    }

    public static void removeLayoutListener(View view, ViewTreeObserver.OnGlobalLayoutListener listener) {
        removeGlobalLayoutListener(view, listener);
    }

    public static void setBackground(View view, Drawable background) {
        view.setBackground(background);
    }
}
