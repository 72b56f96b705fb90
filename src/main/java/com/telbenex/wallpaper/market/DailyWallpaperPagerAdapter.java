/*
 * Builds the pages of a daily-wallpaper pager from a list of FrameLayout views that it owns and
 * gives to the ViewPager on demand. A loading-state page is appended, and wallpaper pages are
 * inserted from position insertIndex onward. The state page is dropped only while it sits at
 * position zero. Because getItemPosition always returns POSITION_NONE, each notifyDataSetChanged
 * makes the pager rebuild every page from the list.
 */
package com.telbenex.wallpaper.market;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;

import java.util.ArrayList;
import java.util.List;

public class DailyWallpaperPagerAdapter extends PagerAdapter {

    private Context context;
    private List<FrameLayout> pageViews = new ArrayList<>();

    public static int insertIndex = 1;  // item插入位置

    private View.OnClickListener itemClickListener;

    private Bitmap labelBitmap;

    public DailyWallpaperPagerAdapter(Context context) {
        this.context = context;
        labelBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.label);
        // The decoded label is copied into a mutable ARGB_8888 bitmap, and that one copy is shared
        // by every item view.
        labelBitmap = labelBitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Override
    public int getCount() {
        return pageViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        FrameLayout pageView = getPageView(position);
        // A page that already has a parent is not added again, since ViewGroup.addView throws for
        // a child that already has a parent.
        if(pageView.getParent() == null) {
            container.addView(pageView);
        }
        return pageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    public FrameLayout getPageView(int i) {
        if(i < 0 || i >= pageViews.size()) {
            return null;
        }
        return pageViews.get(i);
    }

    /**
     * 清除网络状态view
     */
    public boolean removeNetworkStateView() {
        if(pageViews.size() <= 0) {
            return false;
        }

        FrameLayout view = getPageView(0);
        if(view instanceof DailyWallpaperNetWorkStateView) {
            ((DailyWallpaperNetWorkStateView)view).hideLoadingViews();
            ((DailyWallpaperNetWorkStateView)view).hideViews();
            pageViews.remove(0);
            return true;
        }
        return false;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public void addWallpapers(List<Wallpaper> data) {
        // Walks data backwards so each insert at insertIndex pushes the earlier ones right, which
        // leaves them in data order: pages [S, X] with data [A, B, C] become [S, A, B, C, X]. The
        // list must already hold insertIndex pages, or List.add throws.
        for(int i = data.size()-1; i >= 0; i--) {
            Wallpaper wallpaper = data.get(i);
            pageViews.add(insertIndex, createItemView(wallpaper));
        }
        notifyDataSetChanged();
    }

    /**
     * 添加网络状态视图
     */
    public FrameLayout addNetworkStateView() {
        DailyWallpaperNetWorkStateView stateView = (DailyWallpaperNetWorkStateView) LayoutInflater.from(context).inflate(R.layout.daily_wallpaper_state_view, null);
        stateView.showLoading();
        pageViews.add(stateView);
        return stateView;
    }

    private DailyWallpaperItemView createItemView(Wallpaper wallpaper) {
        DailyWallpaperItemView itemView = (DailyWallpaperItemView)LayoutInflater.from(context).inflate(R.layout.daily_wallpaper_item, null);
        itemView.showProcessedBitmap(labelBitmap,wallpaper.publishTime);
        itemView.bindWallpaper(wallpaper);
        // Takes the listener set at creation time, so setItemClickListener must run before
        // addWallpapers for these pages to get it.
        itemView.setImageViewClick(itemClickListener);
        return itemView;
    }


}
