package com.telbenex.wallpaper.market.presenter;

import com.telbenex.wallpaper.market.base.ContextProvider;
import com.telbenex.wallpaper.market.base.ViewCallback;

public class PresenterContracts {

    /**
     * refreshCallback calls hideLoading before showData or onRefreshError. Next-page results call
     * showData alone.
     */
    public interface WallpaperListView<DATA, T extends ViewCallback> extends
            ContextProvider<DATA, T> {

        void showData(DATA data);

        void onRefreshError(int errCode);

        void onLoadMoreError();

        void hideLoading();
    }
}
