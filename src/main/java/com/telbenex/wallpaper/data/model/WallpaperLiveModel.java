/*
 * Supplies paged live-wallpaper lists. It passes the "live_" prefix and the WallPapersInfo class
 * to BaseCacheModel, which asks getCall for each page's request. That request is built from
 * BaseModel's shared device fields.
 */
package com.telbenex.wallpaper.data.model;

import com.telbenex.wallpaper.data.api.wallpaper.WallpaperHomeApi;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.BaseCacheModel;

import java.util.List;

import retrofit2.Call;

public class WallpaperLiveModel extends BaseCacheModel<WallPapersInfo, List<Wallpaper>> {

    public WallpaperLiveModel() {
        super("live_", WallPapersInfo.class);
    }

    /**
     * "103" is this list's code, where the hottest and newest models pass "102" and "101". The
     * page size comes from getRequestCountPerPage, and the offset is sent as a decimal string.
     */
    @Override
    protected Call<WallPapersInfo> getCall(int offset) {
        return createApi(WallpaperHomeApi.class).getLiveWallpaperList("1"
                , sLan, sAppLan, sNet, sAndroidId
                , sBrand, sModel, sOsv, sApiLevel, sAppVersion, sMcc
                , sMnc, sVga, "103"
                , String.valueOf(getRequestCountPerPage()), "" + offset);
    }
}
