/*
 * Paged list whose model MarketUtils builds from a context and page type.
 */
package com.telbenex.wallpaper.market.presenter;

import android.content.Context;

import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.base.PaginatedModel;
import com.telbenex.wallpaper.market.util.MarketUtils;

public class WallpapersInfoPresenter extends BasePaginatedPresenter<WallPapersInfo> {
    private final Context context;

    public WallpapersInfoPresenter(Context context, PresenterContracts.WallpaperListView view,
            int pageType) {
        super(view, pageType);
        // Must come before the next line, because createModel reads this field.
        this.context = context;
        setModel(createModel(pageType));
    }

    @Override
    protected PaginatedModel createModel(int pageType) {
        return MarketUtils.createModel(context, pageType);
    }
}
