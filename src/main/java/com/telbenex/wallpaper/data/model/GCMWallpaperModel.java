/*
 * Loads a wallpaper list from the home API through one shared instance built on the caching base
 * model. Callers set the position and alias title first, then call requestGCMWallpaper. That asks
 * the base class for fresh data, and getCall builds the request from those two fields plus the
 * shared device fields. A non-empty result goes to the caller's listener, and a load error goes to
 * its error method.
 */
package com.telbenex.wallpaper.data.model;

import com.telbenex.wallpaper.data.api.wallpaper.WallpaperHomeApi;
import com.telbenex.wallpaper.data.api.wallpaper.entity.GCMWallpaperInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.BaseCacheModel;
import com.telbenex.wallpaper.data.base.DataSource;

import java.util.List;

import retrofit2.Call;

public class GCMWallpaperModel extends BaseCacheModel<GCMWallpaperInfo, List<Wallpaper>> {

    /**
     * Created lazily by getInstance under a class lock, so every caller shares one instance and
     * one cache prefix.
     */
    private static GCMWallpaperModel _model = null;

    /**
     * Set by setPos and read by getCall. On the shared instance a value stays until some caller
     * overwrites it.
     */
    private String mPos;
    private String mAliasTitle;

    private GCMWallpaperModel() {
        // Cache key prefix and the response class used to parse cached or fetched data.
        super("gcm_wallpaper_", GCMWallpaperInfo.class);
    }

    public static GCMWallpaperModel getInstance() {
        if (_model == null) {
            synchronized (GCMWallpaperModel.class) {
                if (_model == null) {
                    _model = new GCMWallpaperModel();
                }
            }
        }

        return _model;
    }

    public void setPos(String pos) {
        mPos = pos;
    }

    public void setAliasTitle(String aliasTitle) {
        mAliasTitle = aliasTitle;
    }

    @Override
    protected Call<GCMWallpaperInfo> getCall(int offset) {
        WallpaperHomeApi api = createApi(WallpaperHomeApi.class);
        return api.getGCMWallpaper("1", sLan, sAppLan, sNet, sAndroidId, sBrand, sModel, sOsv, sApiLevel, sAppVersion, sMcc, sMnc, sVga,
                mPos, mAliasTitle);
    }

    public interface onRequestResult {
        void onRequestSuccess(List<Wallpaper> wallpapers);
        void onRequestError();
    }

    public void requestGCMWallpaper(final onRequestResult result) {
        getRefreshData(true, new DataSource.OnLoadDataResultCallback<GCMWallpaperInfo>() {
            @Override
            public void onLoadSuccess(GCMWallpaperInfo data) {
                // When the count is zero neither listener method is called, so the caller gets no
                // notification at all.
                if (data.getDataCount() > 0) {
                    List<Wallpaper> wallpapers = data.getData();
                    if (result != null) {
                        result.onRequestSuccess(wallpapers);
                    }
                }
            }

            @Override
            public void onLoadError(int error) {
                if (result != null) {
                    result.onRequestError();
                }
            }
        });
    }
}
