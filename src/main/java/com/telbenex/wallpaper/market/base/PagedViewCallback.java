package com.telbenex.wallpaper.market.base;

/**
 * Adds control of a loading indicator to refresh and load more.
 */
public interface PagedViewCallback<DATA> extends ViewCallback<DATA> {
    void showLoading();

    void hideLoading();
}
