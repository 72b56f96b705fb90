package com.telbenex.wallpaper.market.base;

/**
 * Adds a refresh with the loading flag set, and loading of the next page.
 */
public interface PagedViewCallback<DATA> extends ViewCallback<DATA> {
    void showLoading();

    void loadNextPage();
}
