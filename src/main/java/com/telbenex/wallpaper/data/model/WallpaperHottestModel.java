/*
 * Supplies paged hottest-wallpaper lists. It passes the "hot_" prefix and the WallPapersInfo class
 * to BaseCacheModel, which requests each page's call from getCall. That call is built from
 * BaseModel's shared device fields.
 */
package com.telbenex.wallpaper.data.model;

import com.telbenex.wallpaper.data.api.wallpaper.WallpaperHomeApi;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.BaseCacheModel;

import java.util.List;

import retrofit2.Call;

public class WallpaperHottestModel extends BaseCacheModel<WallPapersInfo, List<Wallpaper>> {

    public WallpaperHottestModel() {
        super("hot_", WallPapersInfo.class);
    }

    /**
     * "102" is this list's code, where the newest and live models pass "101" and "103". The page
     * size comes from getRequestCountPerPage, and the offset is sent as a decimal string.
     */
    @Override
    protected Call<WallPapersInfo> getCall(int offset) {
        return createApi(WallpaperHomeApi.class).getHottestWallpaperList("1"
                , sLan, sAppLan, sNet, sAndroidId
                , sBrand, sModel, sOsv, sApiLevel, sAppVersion, sMcc
                , sMnc, sVga, "102"
                , String.valueOf(getRequestCountPerPage()), "" + offset);
    }
}
