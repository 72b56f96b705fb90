/*
 * Presents similar wallpapers for a category: the presenter asks a WallpaperDetailModel for a
 * first or next page, and two callbacks push each answer to a SimilarWallpapersView. The empty
 * flag links them: refresh errors and empty first pages set it and hide the loader, a non-empty
 * first page clears it, and loadNextPage only requests more while it is clear. wallPapersInfo
 * keeps the latest page answer for getWallPapersInfo. release drops every reference, so answers
 * still pending are ignored.
 */
package com.telbenex.wallpaper.market.presenter;

import android.content.Context;
import android.content.Intent;

import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.DataSource;
import com.telbenex.wallpaper.data.model.WallpaperDetailModel;
import com.telbenex.wallpaper.data.simpledown.DownloadService;
import com.telbenex.wallpaper.market.base.ContextProvider;
import com.telbenex.wallpaper.market.base.PagedViewCallback;
import com.telbenex.wallpaper.market.util.MarketUtils;
import com.telbenex.wallpaper.market.util.ServiceStarter;

import java.util.List;

public class SimilarWallpapers {

    /**
     * Presenter for similar wallpapers. empty starts true, so loadNextPage requests nothing until a
     * refresh has returned at least one wallpaper.
     */
    public static class SimilarWallpapersPresenter implements PagedViewCallback {
        private Context context;
        private SimilarWallpapersView view;
        /**
         * Replaced by each non-empty first page and by each next page, so it holds the most recent
         * answer, not a running total.
         */
        private WallPapersInfo wallPapersInfo;
        private WallpaperDetailModel model;
        private boolean empty = true;

        private DataSource.OnLoadDataResultCallback<WallPapersInfo>refreshCallback
                = new DataSource.OnLoadDataResultCallback<WallPapersInfo>() {
            @Override
            public void onLoadSuccess(WallPapersInfo info) {
                handleRefreshResult(info);
            }

            public void handleRefreshResult(WallPapersInfo info) {
                if (view == null) {
                    return;
                }
                // A first page with no items only marks empty; the view gets no showWallpapers
                // call, so a list shown earlier is not cleared on this path.
                if(info.getDataCount()==0) {
                    markEmpty();
                } else {
                    empty = false;
                    wallPapersInfo = info;
                    view.showWallpapers(info.wallpapers);

                    // Checked right after showing, so a single-page result is both displayed and
                    // reported as having no more.
                    if(!wallPapersInfo.hadMoreData()) {
                        view.onNoMoreData();
                    }
                }
            }

            public void onLoadError(int errorCode) {
                if (view == null) {
                    return;
                }
                if (context != null) {
                    MarketUtils.showErrorToast(context, errorCode);
                }
                // A failed first page disables paging just as an empty one does.
                markEmpty();
            }
        };

        private DataSource.OnLoadDataResultCallback<WallPapersInfo>loadMoreCallback
                = new DataSource.OnLoadDataResultCallback<WallPapersInfo>() {
            @Override
            public void onLoadSuccess(WallPapersInfo info) {
                handleLoadMoreResult(info);
            }

            public void handleLoadMoreResult(WallPapersInfo info) {
                if (view == null) {
                    return;
                }
                // Unlike the first-page path, a next page with no items is still passed to the
                // view and does not set empty.
                wallPapersInfo = info;
                view.showWallpapers(info.wallpapers);

                if(!info.hadMoreData()) {
                    view.onNoMoreData();
                }
            }

            public void onLoadError(int errorCode) {
                if (view == null) {
                    return;
                }
                // A failed next page leaves empty unchanged, so loadNextPage can be tried again.
                view.onLoadMoreError();
                if (context != null) {
                    MarketUtils.showErrorToast(context, errorCode);
                }
            }
        };

        public SimilarWallpapersPresenter(Context context, SimilarWallpapersView view,
                String category) {
            // Delegates with the default page type string "104".
            this(context, view, category, "104");
        }

        public SimilarWallpapersPresenter(Context context, SimilarWallpapersView view,
                String category, String pageType) {
            model = new WallpaperDetailModel(category, pageType);
            this.view = view;
            this.context = context;
        }

        @Override
        public void refresh() {
            loadData(false);
        }

        @Override
        public void showLoading() {
            loadData(true);
        }

        @Override
        public void loadNextPage() {
            if (!isEmpty()) {
                // The loader is shown before the request; the next-page callback never calls
                // hideLoading itself.
                view.showLoading();
                model.getMoreSimilarWallpapers(loadMoreCallback);
            }
        }

        private void loadData(boolean showLoading) {
            model.getRefreshSimilarWallpapers(showLoading,refreshCallback);
        }

        /**
         * Reached only from callbacks after their view null check, so view is non-null here.
         */
        private void markEmpty() {
            empty = true;
            view.hideLoading();
        }

        public boolean isEmpty() {
            return empty;
        }

        /**
         * Drops every reference. No load method may be called afterwards, since model is null.
         * Answers still pending find the view null and are dropped.
         */
        @Override
        public void release() {
            model = null;
            view = null;
            refreshCallback = null;
            loadMoreCallback = null;
            context = null;
        }

        public WallPapersInfo getWallPapersInfo() {
            return wallPapersInfo;
        }

        /**
         * Uses the context argument, not the field, so this still works after release has cleared
         * the field.
         */
        public void startDownload(Context context, Wallpaper wallpaper) {
            // The wallpaper travels as an intent extra under "action_download_wallpaper_info",
            // with action "action_download_start", and ServiceStarter starts DownloadService with
            // it.
            Intent serviceIntent = new Intent();
            serviceIntent.setAction("action_download_start");
            serviceIntent.putExtra("action_download_wallpaper_info", wallpaper);
            serviceIntent.setClass(context, DownloadService.class);
            ServiceStarter.start(context, serviceIntent);
        }

    }

    /**
     * Within the presenter, hideLoading is called only through markEmpty (empty or failed first
     * pages) and showLoading only from loadNextPage.
     */
    public interface SimilarWallpapersView
            extends ContextProvider<List<Wallpaper>, SimilarWallpapersPresenter> {
        void showWallpapers(List<Wallpaper> infos);

        void onLoadMoreError();

        void onNoMoreData();

        void showLoading();

        void hideLoading();
    }
}
