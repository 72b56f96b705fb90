/*
 * Pages through the wallpapers for one tag using the caching base model. The cache key prefix
 * comes from the tag id, so tag id "42" gives "tag_42_".
 */
package com.telbenex.wallpaper.data.model;

import com.telbenex.wallpaper.data.api.wallpaper.WallpaperHomeApi;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.BaseCacheModel;

import java.util.List;

import retrofit2.Call;

public class TagWallpapersModel extends BaseCacheModel<WallPapersInfo, List<Wallpaper>> {

    /**
     * Fixed at construction, so each tag needs its own instance and gets its own cache.
     */
    private final String mTagId;

    public TagWallpapersModel(String tagId) {
        super(String.format("tag_%s_", tagId), WallPapersInfo.class);

        mTagId = tagId;
    }

    @Override
    protected Call<WallPapersInfo> getCall(int offset) {
        WallpaperHomeApi api = createApi(WallpaperHomeApi.class);
        // Page size and offset are sent as strings. For example, offset 2 is sent as "2".
        return api.getTagWallpaperList("1", sLan, sAppLan, sNet, sAndroidId, sBrand, sModel, sOsv, sApiLevel, sAppVersion, sMcc, sMnc, sVga,
                "107" , mTagId ,getRequestCountPerPage() + "", offset + "");
    }
}
