/*
 * A theme list that fills a ThemeListAdapter, or a two-column variant for type 14, from
 * ThemeCacheAbles data. showData swaps in each new data object and sets the footer from its
 * more-data flag. A tapped theme found in the current list is logged and opened with its URL
 * through IntentLauncher.openMarket.
 */
package com.telbenex.wallpaper.market.list;

import android.os.Bundle;
import android.view.View;

import com.telbenex.wallpaper.data.api.theme.Theme;
import com.telbenex.wallpaper.data.api.theme.ThemeCacheAbles;
import com.telbenex.wallpaper.market.adapter.ThemeListAdapter;
import com.telbenex.wallpaper.market.adapter.ThemeTwoColumnAdapter;
import com.telbenex.wallpaper.market.adapter.WallpaperBaseAdapter;
import com.telbenex.wallpaper.market.presenter.BasePaginatedPresenter;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;
import com.telbenex.wallpaper.market.util.IntentLauncher;

import java.util.List;

public class ThemeListFragment extends AbstractListFragment<ThemeCacheAbles,BasePaginatedPresenter>{

    private int themeType = -1;
    private ThemeListAdapter themeAdapter;
    private ThemeCacheAbles themeData;
    public static AbstractListFragment newInstance(int type) {
        AbstractListFragment<ThemeCacheAbles,BasePaginatedPresenter> fg = new ThemeListFragment();
        // Refresh and load-more are on and lazy loading is off, so loading starts as soon as the
        // view is created.
        Bundle bundle = createArguments(true, true, false);
        bundle.putInt("theme_type",type);
        fg.setArguments(bundle);
        return fg;
    }

    @Override
    protected WallpaperBaseAdapter createAdapter() {
        Bundle bundle = getArguments();
        if(bundle != null){
            // A missing "theme_type" leaves -1, which picks the one-column adapter.
            themeType = bundle.getInt("theme_type",-1);
        }
        // Type 14 also changes the tab value that is logged and how "no more data" is decided in
        // showData.
        if(themeType == 14) {
            themeAdapter = new ThemeTwoColumnAdapter(getActivity());
        } else {
            themeAdapter = new ThemeListAdapter(getActivity());
        }
        // The fragment is the click listener, and its onClick passes tagged item views to
        // onItemViewClick.
        themeAdapter.setOnItemClickListener(this);
        return themeAdapter;
    }

    @Override
    public WallpaperBaseAdapter getAdapter() {
        return themeAdapter;
    }

    @Override
    protected boolean onItemViewClick(View v, Object data) {
        if(themeData != null && data != null && themeData.hasData()) {
            Theme theme = (Theme)data;
            // The index check makes sure the tapped theme is in the list now shown before logging
            // and launching.
            int index = themeData.themeList.indexOf(theme);
            if(index >= 0 && index < themeData.themeList.size()){
                // The logged "tab" value is "9" for type 14 and "10" for any other type.
                UserBehaviorLog.report(false,"beautify_apkwp_wallpaper_click","click","1","tab",themeType ==14 ?"9" :"10");
                IntentLauncher.openMarket(getContext(),theme.getUrl());
            }
        }
        return false;
    }

    @Override
    protected boolean onItemTagClick(View v, Object data) {
        return false;
    }

    @Override
    public void showData(ThemeCacheAbles data) {
        // Only an object different from the last one is applied. Passing the same instance again,
        // even changed, leaves the list and footer as they are.
        if(data != null && themeData != data) {
            themeData = data;
            List<Theme> themes = themeData.themeList;
            themeAdapter.setThemes(themes);
            themeAdapter.notifyDataSetChanged();
            boolean nodatamore =  !data.hasMoreData();
            // For type 14, page info, when present, decides instead of hasMoreData; for example,
            // hasMoreData true but hadMoreData false shows "no more".
            if(themeType == 14 && data.getPageInfo() != null){
                nodatamore = !data.getPageInfo().hadMoreData();
            }
            if(nodatamore) {
                showNoMoreData();
            } else {
                showLoadingMore();
            }
            if(getListView() != null) {
                // Runs after every new data set, whatever the footer state.
                getListView().hideLoadMore(false);
            }
        }
    }
}
