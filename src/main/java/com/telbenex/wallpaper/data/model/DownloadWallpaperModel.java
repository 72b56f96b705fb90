/*
 * Reports wallpapers recorded in the download DAO. getDownloadStatus checks one wallpaper against
 * its record and the file on disk. getRefreshData loads the saved list on ThreadUtils pool 1 and
 * hands the result back through a Handler bound to the constructing thread. The context and the
 * callback are held through soft references, and once the context is cleared a refresh delivers
 * nothing. getMoreData loads nothing, so the whole list arrives in one refresh.
 */
package com.telbenex.wallpaper.data.model;

import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.data.DataConstant;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.DataSource;
import com.telbenex.wallpaper.data.base.PaginatedModel;
import com.telbenex.wallpaper.data.provider.dao.DownloadDao;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.List;

public class DownloadWallpaperModel extends PaginatedModel<WallPapersInfo, List<Wallpaper>> {

    BroadcastReceiver mDownloadReceiver;
    private Handler mUiHandler;
    private final WallpaperManager mWallpaperManager;
    /**
     * Once this reference is cleared, getDownloadStatus reports not started and getRefreshData
     * makes no callback at all.
     */
    private final SoftReference<Context> mContextWrap;
    private final DownloadDao mDao;
    private Wallpaper mWallpaper;

    public DownloadWallpaperModel(Context context) {
        mWallpaperManager = WallpaperManager.getInstance(context);
        mContextWrap = new SoftReference<Context>(context);
        // The no-argument Handler binds to the constructing thread's Looper, so the model must be
        // built on a thread that has one.
        mUiHandler = new Handler();
        mDao = new DownloadDao(context);
    }

    /**
     * Records are matched by alias title. A finished record counts only while its local file still
     * exists; otherwise it is reported as not started. The status and the path are also written
     * into wp, and with no record or no context the path is empty and the status is not started.
     */
    public int getDownloadStatus(Wallpaper wp) {
        int status = DataConstant.STATUS_NOT_START;
        String localPath = "";
        if (mContextWrap.get() != null) {
            Wallpaper downloadWallpaper = mDao.findByAliasTitle(wp.aliasTitle);
            if (downloadWallpaper != null) {
                localPath = downloadWallpaper.localImagePath;
                status = downloadWallpaper.downloadStatus;
                if (status == DataConstant.STATUS_FINISH) {
                    if(TextUtils.isEmpty(downloadWallpaper.localImagePath) || !new File(downloadWallpaper.localImagePath).exists()) {
                        status = DataConstant.STATUS_NOT_START;
                    }
                }
            }
        }
        wp.localImagePath = localPath;
        wp.downloadStatus = status;
        return status;
    }

    /**
     * After this, getRefreshData makes no callback, even one whose background task is running.
     */
    public void onDestroy() {
        mUiHandler.removeCallbacksAndMessages(null);
        mUiHandler = null;
    }

    @Override
    public void getMoreData(DataSource.OnLoadDataResultCallback<WallPapersInfo> callback) {

    }

    @Override
    public void getRefreshData(boolean isLatest, DataSource.OnLoadDataResultCallback<WallPapersInfo> callback) {
        // A callback that has been reclaimed by the time a post runs is skipped without notice.
        final SoftReference<DataSource.OnLoadDataResultCallback<WallPapersInfo>> callbackWrap = new SoftReference<DataSource.OnLoadDataResultCallback<WallPapersInfo>>(callback);
        ThreadUtils.execute(1, new Runnable() {
            @Override
            public void run() {
                if (mContextWrap.get() != null) {
                    final List<Wallpaper> wpList;
                    try {
                        // A null or empty result, or an exception from the query, falls through to
                        // the no-data error below.
                        wpList = mDao.queryByPathSegment("2");
                        if (wpList != null && wpList.size() > 0) {
                            // Results go back through the Handler made in the constructor, so they
                            // run on that constructing thread; none once onDestroy has run.
                            Handler uiHandler = mUiHandler;
                            if (uiHandler != null) uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (callbackWrap != null && callbackWrap.get() != null) {
                                        callbackWrap.get().onLoadSuccess(WallPapersInfo.getDefaultInstance(wpList));
                                    }
                                }
                            });
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The field is read once into a local, so an onDestroy between the null check
                    // and the post cannot leave the post on a null Handler.
                    Handler uiHandler = mUiHandler;
                    if (uiHandler != null) uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (callbackWrap != null && callbackWrap.get() != null) {
                                callbackWrap.get().onLoadError(DataSource.CODE_NO_SUCH_DATA);
                            }
                        }
                    });
                }
            }
        });
    }
}
