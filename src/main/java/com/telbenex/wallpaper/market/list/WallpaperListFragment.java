/*
 * Shows a paginated list of wallpapers, sends each click to the matching screen, and reports
 * clicks and shown items. showData swaps in a new WallPapersInfo, hands its wallpapers to
 * WallpaperListAdapter, and sets the footer by whether more pages exist. Row clicks open the
 * detail screen for static wallpapers, or a live-wallpaper preview or market page for live ones;
 * tag clicks open the daily wallpaper screen. Clicks are sent at once with action "2". The items
 * the adapter gathered in reportCache are sent with action "1" when the fragment pauses or is
 * hidden.
 */
package com.telbenex.wallpaper.market.list;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.telbenex.wallpaper.data.WallpaperInfoCache;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.model.WallpaperShowListModel;
import com.telbenex.wallpaper.market.DailyWallpaperActivity;
import com.telbenex.wallpaper.market.LiveWallpaperActivity;
import com.telbenex.wallpaper.market.WallpaperDetailActivity;
import com.telbenex.wallpaper.market.adapter.WallpaperBaseAdapter;
import com.telbenex.wallpaper.market.adapter.WallpaperListAdapter;
import com.telbenex.wallpaper.market.presenter.BasePaginatedPresenter;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;
import com.telbenex.wallpaper.market.util.IntentLauncher;
import com.telbenex.wallpaper.market.util.MarketUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WallpaperListFragment
        extends AbstractListFragment<WallPapersInfo, BasePaginatedPresenter> {
    /**
     * The latest data from showData; while it is null, row clicks return false.
     */
    private WallPapersInfo wallPapers;
    private WallpaperListAdapter wallpaperAdapter;
    private WallpaperShowListModel showListModel;


    public static AbstractListFragment newInstance() {
        AbstractListFragment fragment = new WallpaperListFragment();
        Bundle args = createArguments(true, true, false);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected WallpaperBaseAdapter createAdapter() {
        // Falls back to page type 2 when no presenter is attached.
        int type = getPresenter() != null ? getPresenter().getPageType() : 2;
        wallpaperAdapter = new WallpaperListAdapter(getActivity(), type);
        wallpaperAdapter.setOnItemClickListener(this);
        showListModel = new WallpaperShowListModel();
        return wallpaperAdapter;
    }


    @Override
    public void onPause() {
        super.onPause();
        // Items are flushed both on pause and when the page is hidden. Whichever call comes second
        // finds an empty cache and returns, so items are not sent twice.
        reportShownItems();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (! isVisibleToUser){
            reportShownItems();
        }
    }

    @Override
    public WallpaperBaseAdapter getAdapter() {
        return wallpaperAdapter;
    }

    @Override
    protected boolean onItemViewClick(View view, Object obj) {
        if (wallPapers == null || obj == null || !wallPapers.hasData()) { return false; }
        Wallpaper wallpaperInfo = (Wallpaper)obj;
        // The position in the whole loaded list, found with equals; -1 if the wallpaper is absent.
        int index = wallPapers.wallpapers.indexOf(wallpaperInfo);
        boolean hasLwp = false;
        // mType 0 counts as live only with an APK URL, mType 1 always counts as live, and other
        // types never do. An mType 1 item without lwpApkUrl matches neither branch below and only
        // returns true.
        if (wallpaperInfo.mType == 0) {
            hasLwp = !TextUtils.isEmpty(wallpaperInfo.lwpApkUrl);
        } else if (wallpaperInfo.mType == 1) {
            hasLwp = true;
        }
        if (!hasLwp) {
            Intent intent = new Intent(getActivity(), WallpaperDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("wallpaper_id", wallpaperInfo.aliasTitle);
            // The detail screen gets only the alias title and index; the whole page list is cached
            // under that title so it can be looked up there.
            WallpaperInfoCache.getInstance().put(wallpaperInfo.aliasTitle, wallPapers);
            bundle.putInt("index", index);
            bundle.putInt("type", getPresenter().getPageType());
            intent.putExtras(bundle);
            getActivity().startActivityForResult(intent, 0);

            String tab = getPresenter() == null ? "0" : getPresenter().getPageType() + "";
            reportClick(wallPapers.upack, index, wallpaperInfo, tab);
        } else if (!TextUtils.isEmpty(wallpaperInfo.lwpApkUrl)) {
            reportClick(wallPapers.upack, index, wallpaperInfo, "4");
            // With previews the live wallpaper opens in the app; without them the market page
            // opens with a referrer appended.
            if (wallpaperInfo.previews != null && wallpaperInfo.previews.size() > 0) {
                getContext().startActivity(
                        LiveWallpaperActivity.createIntent(getContext(), wallpaperInfo, false));
            } else {
                IntentLauncher.openMarket(getContext(),
                                          wallpaperInfo.lwpApkUrl +
                                                  "&referrer=utm_source%3Dcml_wallpaperapk_lwp");
            }
        }

        return true;
    }

    @Override
    protected boolean onItemTagClick(View view, Object obj) {
        if (obj == null) { return false; }
        Wallpaper wallpaperInfo = (Wallpaper)obj;
        Intent intent = new Intent(getContext(), DailyWallpaperActivity.class);
        intent.putExtra(DailyWallpaperActivity.EXTRA_WALLPAPER_KEY, wallpaperInfo);
        intent.putExtra(DailyWallpaperActivity.EXTRA_OPEN_FROM,
                        DailyWallpaperActivity.OPEN_FROM_PUSH);
        startActivity(intent);
        MarketUtils.logInlet(2 , "1");
        return true;
    }


    @Override
    public void showData(WallPapersInfo data) {
        // Null, or the instance already shown, is ignored, so a repeated delivery does not refresh
        // the list.
        if (data == null || wallPapers == data) { return; }
        wallPapers = data;
        List<Wallpaper> wallpapers = wallPapers.wallpapers;
        wallpaperAdapter.setWallpapers(wallpapers);
        wallpaperAdapter.notifyDataSetChanged();
        // hadMoreData picks the footer: the no-more-data state or the loading-more state.
        if (!data.hadMoreData()) {
            showNoMoreData();
        } else {
            showLoadingMore();
        }

        if (getListView() != null) {
            getListView().onRefreshComplete();
            getListView().hideLoadMore(false);
        }
    }

    private void reportClick(String upack, int index, Wallpaper wallpaperDetailInfo,
                             String tab) {
        UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_click", "click", "1", "tab",
                               tab);
        int pageType = getPresenter().getPageType();
        // seq starts with the category id only for page types 3 and 8: category id 12 and index 5
        // give "12-5" there and "5" elsewhere.
        String seq = (pageType != 3 && pageType != 8 ? "" :
                wallpaperDetailInfo.categoryId + "-") + index;
        JSONObject object = new JSONObject();
        try {
            object.put("ac", "2");
            object.put("pos", MarketUtils.categoryCode(pageType));
            object.put("id", wallpaperDetailInfo.aliasTitle);
            object.put("cpack", wallpaperDetailInfo.cpack);
            object.put("seq", seq);
            object.put("ctime", System.currentTimeMillis() + "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        JSONArray array = new JSONArray();
        array.put(object);
        // Clicks are reported with action "2". Shown items in reportShownItems use "1".
        showListModel.reportShowWallpaperList("2", MarketUtils.categoryCode(pageType), upack,
                                              array.toString());

    }

    private void reportShownItems(){
        if (wallpaperAdapter == null || wallpaperAdapter.reportCache == null || wallpaperAdapter.reportCache.size() == 0 ||
                showListModel == null ){
            return;
        }
        // The cache is cleared only after a non-null array was sent; if conversion gives null, the
        // entries stay for the next flush.
        final JSONArray jsonArray = MarketUtils.toJsonArray(wallpaperAdapter.reportCache);
        if (jsonArray != null) {
            showListModel.reportShowWallpaperList("1", MarketUtils.
                    categoryCode(getPresenter().getPageType()), wallPapers.upack, jsonArray
                        .toString());
            wallpaperAdapter.reportCache.clear();
        }

    }
}
