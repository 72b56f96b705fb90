/*
 * Sends a caller-built report of action, position, upack and data string through
 * reportWallpaperShowList, together with BaseModel's shared device fields.
 */
package com.telbenex.wallpaper.data.model;

import com.telbenex.wallpaper.data.api.wallpaper.WallpaperHomeApi;
import com.telbenex.wallpaper.data.base.BaseModel;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallpaperShowListModel extends BaseModel {

    public void reportShowWallpaperList(String action, String pos, String upack, String data){
        enqueue(((WallpaperHomeApi) createApi(WallpaperHomeApi.class)).reportWallpaperShowList("1"
                , sLan, sAppLan, sNet, sAndroidId
                , sBrand, sModel, sOsv, sApiLevel, sAppVersion, sMcc
                , sMnc, sVga, action, pos, upack, data), new Callback() {
            // The response and any failure are both ignored, so callers receive no result.
            @Override
            public void onResponse(Call call, Response response) {

            }

            @Override
            public void onFailure(Call call, Throwable t) {

            }
        });
    }

}
