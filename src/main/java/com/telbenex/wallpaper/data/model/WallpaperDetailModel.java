/*
 * Serves the detail screen for one wallpaper, identified by its alias title, by combining two
 * cached models. One fetches the wallpaper's detail, and the other pages through similar
 * wallpapers, with a position value sent on each page request. Detail always comes from the
 * network, while the similar list supports refresh and load-more through the base class. Two
 * reports, for illegal content and for downloads, are sent directly and their results ignored.
 */
package com.telbenex.wallpaper.data.model;

import com.telbenex.wallpaper.data.api.wallpaper.WallpaperDetailApi;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallpaperDetail;
import com.telbenex.wallpaper.data.base.BaseCacheModel;
import com.telbenex.wallpaper.data.base.BaseModel;
import com.telbenex.wallpaper.data.base.DataSource;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallpaperDetailModel extends BaseModel {

    /**
     * Each inner model has its own cache key prefix built from the alias title.
     */
    private final DetailModel mDetailModel;
    private final SimilarWallpaper mSimilarWallpaper;

    public WallpaperDetailModel(String aliasTitle, String pos) {
        mDetailModel = new DetailModel(aliasTitle);
        mSimilarWallpaper = new SimilarWallpaper(aliasTitle);
        // The position is used only by the similar-list requests.
        mSimilarWallpaper.setReportPos(pos);
    }

    public void getWallpaperDetailData(DataSource.OnLoadDataResultCallback<WallpaperDetail> callback) {
        mDetailModel.getWallpaperDetailData(callback);
    }

    /**
     * isLatest is passed through unchanged to the cached model's refresh.
     */
    public void getRefreshSimilarWallpapers(boolean isLatest, DataSource.OnLoadDataResultCallback<WallPapersInfo> callback) {
        mSimilarWallpaper.getRefreshData(isLatest, callback);
    }

    public void getMoreSimilarWallpapers(DataSource.OnLoadDataResultCallback<WallPapersInfo> callback) {
        mSimilarWallpaper.getMoreData(callback);
    }

    public void reportIllegalWallpaper(String imageId, String url) {
        WallpaperDetailApi api = (WallpaperDetailApi) createApi(WallpaperDetailApi.class);
        Call call = api.reportIllegalWallpaper("1", sLan, sAppLan, sNet, sAndroidId, sBrand, sModel, sOsv, sApiLevel, sAppVersion, sMcc, sMnc,
                sVga, imageId, url == null ? "" : url);

        enqueue(call, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    public void reportDownloadWallpaper(String imageId, String position, String downloadType, String from) {
        WallpaperDetailApi api = (WallpaperDetailApi) createApi(WallpaperDetailApi.class);
        Call call = api.reportDownloadWallpaper("1", sLan, sAppLan, sNet, sAndroidId, sBrand, sModel, sOsv, sApiLevel, sAppVersion, sMcc, sMnc,
                sVga, imageId, position, downloadType, from);

        enqueue(call, new Callback() {
            @Override
            public void onResponse(Call call, Response response) {
            }

            @Override
            public void onFailure(Call call, Throwable t) {
            }
        });
    }

    /**
     * Detail model; alias "sunset" gives the cache prefix "wallpaper_sunset_".
     */
    private static class DetailModel extends BaseCacheModel<WallpaperDetail, WallpaperDetail.Detail> {

        private final String mAliasTitle;

        public DetailModel(String aliasTitle) {
            super(String.format("wallpaper_%s_", aliasTitle), WallpaperDetail.class);

            mAliasTitle = aliasTitle;
        }

        public void getWallpaperDetailData(DataSource.OnLoadDataResultCallback<WallpaperDetail> callback) {
            // Always requests from the network with offset 0. getCall ignores the offset.
            requestDataFromNet(0, callback);
        }

        @Override
        protected Call<WallpaperDetail> getCall(int offset) {
            WallpaperDetailApi api = createApi(WallpaperDetailApi.class);
            // Sends only these five values, not the full device parameter set the other requests
            // use.
            return api.getWallpaperDetailData(sVga, sAndroidId, mAliasTitle, sMcc, sAppVersion);
        }
    }

    /**
     * Similar-list model; alias "sunset" gives the cache prefix "wallpaper_detail_recom_sunset_".
     */
    private static class SimilarWallpaper extends BaseCacheModel<WallPapersInfo, List<Wallpaper>> {

        private final String mAliasTitle;

        /**
         * Set once by the outer constructor before any request; it stays null only if it is never
         * set.
         */
        private String mPos;

        public SimilarWallpaper(String aliasTitle) {
            super(String.format("wallpaper_detail_recom_%s_", aliasTitle), WallPapersInfo.class);

            mAliasTitle = aliasTitle;
        }

        public void setReportPos(String pos) {
            mPos = pos;
        }

        @Override
        protected Call<WallPapersInfo> getCall(int offset) {
            WallpaperDetailApi api = createApi(WallpaperDetailApi.class);
            // The page size and offset are sent as decimal strings, so page size 20 at offset 40
            // is sent as "20" and "40".
            return api.getSimilarWallpaperList("1", sLan, sAppLan, sNet, sAndroidId, sBrand, sModel, sOsv, sApiLevel, sAppVersion, sMcc, sMnc,
                    sVga, mPos, mAliasTitle, getRequestCountPerPage() + "", offset + "");
        }
    }
}
