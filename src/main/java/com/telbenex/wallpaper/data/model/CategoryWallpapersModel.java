/*
 * Loads the wallpapers of one category by offset, with a cache prefix built from the category id.
 * The id is fixed when the model is built, so each category needs its own instance, and each
 * instance has its own cache prefix.
 */
package com.telbenex.wallpaper.data.model;

import com.telbenex.wallpaper.data.api.wallpaper.WallpaperHomeApi;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.BaseCacheModel;

import java.util.List;

import retrofit2.Call;

public class CategoryWallpapersModel extends BaseCacheModel<WallPapersInfo, List<Wallpaper>> {

    private final String mCategoryId;

    public CategoryWallpapersModel(String categoryId) {
        // Category 42 gives the prefix cate_42_.
        super(String.format("cate_%s_", categoryId), WallPapersInfo.class);
        mCategoryId = categoryId;
    }

    @Override
    protected Call<WallPapersInfo> getCall(int offset) {
        return createApi(WallpaperHomeApi.class).getCategoryWallpaperList(
                "1", sLan, sAppLan, sNet, sAndroidId, sBrand, sModel,
                sOsv, sApiLevel, sAppVersion, sMcc, sMnc, sVga,
                "106",
                mCategoryId, getRequestCountPerPage() + "", offset + "");
    }
}
