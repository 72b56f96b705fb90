/*
 * Fetches daily wallpapers for a list of dates, saves each one through a DAO and loads their
 * preview bitmaps before reporting back. The process-wide instance needs init to create the DAO
 * and setImageLoad to supply the Volley ImageLoader. downloadWallpaper and downloadData set the
 * date list and call getRefreshData with a DownloadDataResult, which saves the returned wallpapers
 * and passes them to requestImage. requestImage keeps one DownloadBitmapResult per caller key,
 * which counts finished image loads and calls the onHttpResult listener once all are done. The
 * model also holds the day's wallpaper and a show tag for callers.
 */
package com.telbenex.wallpaper.data.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telbenex.wallpaper.data.api.wallpaper.WallpaperHomeApi;
import com.telbenex.wallpaper.data.api.wallpaper.entity.DailyWallpaperInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.BaseCacheModel;
import com.telbenex.wallpaper.data.base.DataSource;
import com.telbenex.wallpaper.data.provider.dao.DailyWallpaperDao;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;

public class DailyWallpaperModel extends BaseCacheModel<DailyWallpaperInfo, List<Wallpaper>> {

    private DailyWallpaperDao mDao;
    private Context mContext;
    private ImageLoader mImageLoad;
    private int mTheDayShowTag = -1;
    private List<String> mDate;
    private Wallpaper mTheDayWallpaper;
    /**
     * One bitmap tracker per caller key, reused across requests with that key, so a new request
     * for a key replaces the list and listener of a load still running under it.
     */
    private Map<String, DownloadBitmapResult> mDownloadBmpResultMap = new HashMap<String, DownloadBitmapResult>();
    private static DailyWallpaperModel _model;

    /**
     * Every element is followed by a comma, so [a, b] becomes a,b, and a null or empty list gives
     * an empty string.
     */
    public static String arrayToString(List<String> lists) {
        String str = "";
        if (lists != null) {
            for (int i = 0; i < lists.size(); i++) {
                str += lists.get(i);
                str += ",";
            }
        }
        return str;
    }

    private DailyWallpaperModel() {
        super("daily_", DailyWallpaperInfo.class);
        setSaveToLocal(false);
    }

    /**
     * Created lazily; the null check is repeated inside the class lock so two callers racing here
     * produce a single instance.
     */
    public static DailyWallpaperModel getInstance() {
        if (_model == null) {
            synchronized (DailyWallpaperModel.class) {
                if (_model == null) {
                    _model = new DailyWallpaperModel();
                }
            }
        }
        return _model;
    }

    /**
     * Until this runs, queryLocalDailyWallpaper returns null and insert does nothing.
     */
    public void init(Context context) {
        mContext = context;
        mDao = new DailyWallpaperDao(mContext);
    }

    public void setImageLoad(ImageLoader imageLoad) {
        mImageLoad = imageLoad;
    }

    public void setDate(List<String> date) {
        mDate = date;
    }

    @Override
    protected Call<DailyWallpaperInfo> getCall(int offset) {
        return createApi(WallpaperHomeApi.class).getDailyWallpaperList("1", sLan, sAppLan, sNet,
                sAndroidId, sBrand, sModel, sOsv, sApiLevel, sAppVersion, sMcc, sMnc, sVga,
                "122", arrayToString(mDate));
    }

    public Wallpaper queryLocalDailyWallpaper(String publishTime) {
        return mDao != null ? mDao.findByPublishTime(publishTime) : null;
    }

    public void insert(Wallpaper wallpaper) {
        if (mDao != null) {
            mDao.save(wallpaper);
        }
    }

    public void downloadBitmap(String key, List<Wallpaper> loadWallpaperList, onHttpResult listener) {
        requestImage(key, loadWallpaperList, listener);
    }

    public void downloadWallpaper(String key, List<String> date, onHttpResult onHttpResult) {
        DownloadDataResult downListener = new DownloadDataResult(key);
        downListener.setHttpResult(onHttpResult);
        setDate(date);
        getRefreshData(true, downListener);
    }

    /**
     * Only wallpapers missing a title or a preview URL are fetched, by publish time. If none is
     * missing and a listener exists, it gets the input list at once with no network or bitmap
     * work. With three wallpapers where one lacks a previewUrl, only that date is fetched, and the
     * listener then receives only the wallpapers the server returns.
     */
    public void downloadData(String key, List<Wallpaper> loadWallpaperList, onHttpResult onHttpResult) {
        DownloadDataResult downListener = new DownloadDataResult(key);
        downListener.setHttpResult(onHttpResult);
        List<String> emptyData = new ArrayList<String>();
        for (int i = 0; i < loadWallpaperList.size(); i++) {
            Wallpaper wp = loadWallpaperList.get(i);
            if (isEmptyWallpaper(wp)) {
                emptyData.add(wp.publishTime);
            }
        }
        if (emptyData.size() <= 0 && onHttpResult != null) {
            onHttpResult.onHttpResultSuccess(loadWallpaperList);
        } else {
            setDate(emptyData);
            getRefreshData(true, downListener);
        }
    }

    private boolean isEmptyWallpaper(Wallpaper wp) {
        return TextUtils.isEmpty(wp.aliasTitle) || TextUtils.isEmpty(wp.previewUrl);
    }

    public Wallpaper getTheDayWallpaperCache() {
        return mTheDayWallpaper;
    }

    public void setTheDayWallpaperCache(Wallpaper mTheDayWallpaper) {
        this.mTheDayWallpaper = mTheDayWallpaper;
    }

    public int getTheDayShowTag() {
        return mTheDayShowTag;
    }

    public void setTheDayShowTag(int mTheDayShowTag) {
        this.mTheDayShowTag = mTheDayShowTag;
    }

    /**
     * Counts image loads for one batch. putList sets the count to the batch size, each finished or
     * failed load takes one off, and at zero the listener fires once and is then dropped. With
     * three wallpapers, the third completion triggers the callback.
     */
    private static class DownloadBitmapResult implements ImageLoader.ImageListener {

        private boolean startIn = false;
        private List<Wallpaper> mDownloadWp = new ArrayList<Wallpaper>();
        private onHttpResult mResult;
        private int downloadCount = 0;

        public void setListener(onHttpResult listener) {

            mResult = listener;
        }

        public void start() {
            startIn = true;
        }

        public void end() {
            startIn = false;
            downloadCount = 0;
        }

        public boolean isStartIn() {
            return startIn;
        }

        public void putList(List<Wallpaper> downloadWp) {
            downloadCount = downloadWp.size();
            mDownloadWp.clear();
            mDownloadWp.addAll(downloadWp);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer container, boolean isImmediate) {
            // Volley can first answer with no bitmap, as in the immediate call made when the image
            // is not cached. That call is not counted, so only the real delivery or an error
            // counts down.
            if (container.getBitmap() != null) {
                for (int i = 0; i < mDownloadWp.size(); i++) {
                    // Every wallpaper in the batch whose preview URL matches the request gets the
                    // bitmap.
                    if (container.getRequestUrl().equals(mDownloadWp.get(i).previewUrl)) {
                        mDownloadWp.get(i).setPreviewBitmap(container.getBitmap());
                    }
                }
                onResult();
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            onResult();
        }

        /**
         * Errors count down like successes, so the list passed on can still hold wallpapers
         * without a bitmap when some loads failed.
         */
        private void onResult() {
            downloadCount--;
            Log.d("DailyWallpaperViewPager", "onResult donwloadCount" + downloadCount);
          
            if (downloadCount <= 0) {
                end();
                if (mResult != null) {
                    mResult.onHttpResultSuccess(mDownloadWp);
                    mResult = null;
                }
            }
        }
    }

    /**
     * Passes data results on to onHttpResult. The listener is held only weakly, so a listener with
     * no other reference left gets no callback.
     */
    private class DownloadDataResult implements DataSource.OnLoadDataResultCallback<DailyWallpaperInfo> {

        private boolean mHasDownloadBmp = true;
        private String mKey;
        private WeakReference<onHttpResult> mHttpResult;

        public DownloadDataResult(String key) {
            mKey = key;
        }

        public void setDownloadBitmap(boolean download) {
            mHasDownloadBmp = download;
        }

        public void setHttpResult(onHttpResult result) {
            mHttpResult = new WeakReference<onHttpResult>(result);
        }

        @Override
        public void onLoadSuccess(DailyWallpaperInfo dailyWallpaperInfo) {
            // Each returned wallpaper is marked as daily, stamped with the response's date and
            // saved before any bitmap work. A count of zero reports failure code -1.
            if (dailyWallpaperInfo.getDataCount() > 0) {
                List<Wallpaper> loadWp = dailyWallpaperInfo.getData();
                for (int i = 0; i < loadWp.size(); i++) {
                    Wallpaper wp = loadWp.get(i);
                    wp.setDailyWallpaper();
                    wp.mDailyWpOnLineDate = dailyWallpaperInfo.mExtension.sDate;
                    insert(wp);
                }
                // mHasDownloadBmp stays true unless setDownloadBitmap(false) is called, so
                // normally the listener hears back only after the previews are loaded.
                if (mHasDownloadBmp) {
                    requestImage(mKey, loadWp, mHttpResult!=null && mHttpResult.get()!=null? mHttpResult.get() : null);
                } else {
                    if (mHttpResult != null && mHttpResult.get() != null) {
                        mHttpResult.get().onHttpResultSuccess(loadWp);
                    }
                }
            } else {
                Log.d("requestimage", "onLoadSuccess dailyWallpaperInfo.getDataCount() <= 0");
              if (mHttpResult != null && mHttpResult.get() != null) {
                  mHttpResult.get().onHttpResultFail(-1);
              }
            }
        }

        @Override
        public void onLoadError(int errorCode) {
            Log.d("requestimage", "onLoadError errorCode = " + errorCode);
            if (mHttpResult != null && mHttpResult.get() != null) {
                mHttpResult.get().onHttpResultFail(errorCode);
            }
        }
    }

    /**
     * Reuses or creates the key's tracker, swaps in this listener and batch, then makes one
     * ImageLoader request per preview URL. An empty batch makes no request, so its listener is not
     * called. setImageLoad must have been called first.
     */
    private void requestImage(String key, List<Wallpaper> loadWp, onHttpResult listener) {
        DownloadBitmapResult result = mDownloadBmpResultMap.get(key);
        if (result == null) {
            result = new DownloadBitmapResult();
            mDownloadBmpResultMap.put(key, result);
        }
        result.setListener(listener);
        if (result.isStartIn()) {
        }
        result.putList(loadWp);
        for (int i = 0; i < loadWp.size(); i++) {
            Wallpaper wp = loadWp.get(i);
            mImageLoad.get(wp.previewUrl, result);
        }
    }

    /**
     * Callers get the wallpapers, with previews where loaded, or an error code: -1 for an empty
     * response, otherwise the loader's code.
     */
    public interface onHttpResult {
        void onHttpResultSuccess(List<Wallpaper> resultWp);

        void onHttpResultFail(int errorCode);
    }
}
