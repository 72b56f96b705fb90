/*
 * Supplies the Context of the view that implements it.
 */
package com.telbenex.wallpaper.market.base;

import android.content.Context;

public interface ContextProvider<DATA, T extends ViewCallback> {
    Context getViewContext();
}
