/*
 * Declares refresh and release, which every implementing view must provide.
 */
package com.telbenex.wallpaper.market.base;

public interface ViewCallback<DATA> {
    void refresh();

    void release();
}
