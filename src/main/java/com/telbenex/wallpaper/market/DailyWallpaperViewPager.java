/*
 * Shows daily wallpapers in a horizontal pager whose pages are narrower than the screen, and loads
 * older days in batches as the user reaches the start. setWallpaper seeds a queue (mList) with one
 * wallpaper plus earlier days. Two asynchronous steps then run in order: downloadData fills in
 * server details, and downloadBitmap fetches images. A second later, showQueuedWallpapers moves
 * the queue into the adapter and clears it. Selecting page 1 calls loadNextPage for the next older
 * batch, while a network state view at page 0 shows loading or retry and is removed once the
 * oldest page reaches anchorDate. initPager must run first, since it creates the adapter the other
 * methods use.
 */
package com.telbenex.wallpaper.market;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.model.DailyWallpaperModel;
import com.telbenex.wallpaper.market.util.MarketUtils;

import java.util.ArrayList;
import java.util.List;

public class DailyWallpaperViewPager extends ViewPager implements View.OnClickListener {
    private static final String TAG = "DailyWallpaperViewPager";

    /**
     * Pager width in pixels, set by initPager to 3.5/5 of the display width.
     */
    private int mPageWidth;

    private boolean mCanLeftScroll = true;

    private DailyWallpaperPagerAdapter mAdapter;
    private PageChangeListener mPageChangeListener;
    private View.OnClickListener mWallpaperOnClickListener;

    private DailyWallpaperNetWorkStateView mDailyWallpaperNetWorkStateView;
    /**
     * Earliest date that loading may reach, kept as an integer-parsable string; setWallpaper sets
     * it and replaceWallpaper updates it from server copies. isBeforeDate and isOldestLoaded parse
     * it with Integer.valueOf, so they need setWallpaper to have run.
     */
    private String anchorDate;

    /**
     * Once true, onPageSelected stops asking loadNextPage for older batches.
     */
    private boolean mOldestLoaded = false;
    /**
     * Wallpapers waiting to be shown, oldest first; it is non-empty while a batch is downloading
     * and is cleared once shown or on failure.
     */
    private List<Wallpaper> mList = new ArrayList<Wallpaper>();
    /**
     * Created once by scheduleLoadingRemoval and reused, so onDetachedFromWindow can cancel the
     * pending post by reference.
     */
    private Runnable mRemoveLoadingViewRunnable;

    /**
     * Status values returned by loadNextPage.
     */
    public static int ON_FAIL = 0;
    public static int ON_SUCCESS = 1;
    public static int ON_LOADING = 2;

    /**
     * Batch size for queryWallpapers: loadNextPage asks for this many older days, and setWallpaper
     * asks for one fewer because its own wallpaper fills the last slot.
     */
    public static int mQueryCount = 3;


    public DailyWallpaperViewPager(Context context) {
         super(context);
    }

    public DailyWallpaperViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Drops the listener added in initPager and cancels a pending loading-view removal, so
        // neither runs against a detached pager.
        if (mPageChangeListener != null) {
            removeOnPageChangeListener(mPageChangeListener);
            mPageChangeListener = null;
        }
        if (mRemoveLoadingViewRunnable != null) {
            ThreadUtils.removeCallbacks(0, mRemoveLoadingViewRunnable);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }


    /**
     * Returns ON_SUCCESS without querying while a batch is still queued. It returns ON_FAIL when
     * the oldest shown date is before anchorDate or no older day is left; otherwise it queues up
     * to mQueryCount older days, starts downloadData and returns ON_LOADING. Example: if the
     * oldest shown date equals anchorDate, isBeforeDate is false, but every shifted date in
     * queryWallpapers falls below anchorDate, so the list stays empty and ON_FAIL comes back.
     */
    public int loadNextPage() {
        String date;
        int result = ON_FAIL;
        if (mList.size() > 0) {
            result = ON_SUCCESS;
            return result;
        }

        date = getOldestShownDate();

        if (isBeforeDate(date)) return ON_FAIL;

        List<Wallpaper> pendingAdds = queryWallpapers(anchorDate, date, mQueryCount);
        mList.addAll(0, pendingAdds);
        if (mList.size() > 0) {
            DailyWallpaperModel.getInstance().downloadData("nextSet", mList, mDataDownloadResult);
            Log.d(TAG, "nextSet 139  : 2");
            result = ON_LOADING;
        }
        return result;
    }


    /**
     * Reads publishTime from the adapter page at insertIndex. A missing page, a page that is not
     * an item view, or a null wallpaper all fall back to MarketUtils.dateString(0).
     */
    private String getOldestShownDate() {
        String date;
        FrameLayout oldestPage = mAdapter.getPageView(DailyWallpaperPagerAdapter.insertIndex);
        if (oldestPage != null && oldestPage instanceof DailyWallpaperItemView) {
            DailyWallpaperItemView itemView = (DailyWallpaperItemView) oldestPage;
            if (itemView.getWallpaper() != null) {
                date =  itemView.getWallpaper().publishTime;
            } else {
                date = "";
            }
        } else {
            date = "";
        }

        if (TextUtils.isEmpty(date)) {
            date = MarketUtils.dateString(0);
        }
        return date;
    }

    /**
     * Compares both strings as integers, so a null or non-numeric anchorDate or date throws
     * NumberFormatException.
     */
    private boolean isBeforeDate(String date) {
        int anchor = Integer.valueOf(anchorDate);
        return Integer.valueOf(date) < anchor;
    }

    /**
     * Last step of a batch. The adapterData argument is ignored, and showQueuedWallpapers reads
     * mList one second after the bitmaps succeed.
     */
    private DailyWallpaperModel.onHttpResult mBitmapDownloadResult = new DailyWallpaperModel.onHttpResult() {

        @Override
        public void onHttpResultSuccess(List<Wallpaper> adapterData) {
            ThreadUtils.postDelayed(0, new Runnable() {
                @Override
                public void run() {
                    showQueuedWallpapers();
                }
            }, 1000L);
        }

        @Override
        public void onHttpResultFail(int errCode) {
            showNetworkError();
        }
    };

    /**
     * First step of a batch: each server wallpaper replaces the queued item with the same
     * publishTime. Bitmaps are then requested for the whole queue, including unmatched
     * placeholders.
     */
    private DailyWallpaperModel.onHttpResult mDataDownloadResult = new DailyWallpaperModel.onHttpResult() {

        @Override
        public void onHttpResultSuccess(List<Wallpaper> wallpapers) {
            for (int i = 0; i < wallpapers.size(); i++) {
                Wallpaper wallpaper = wallpapers.get(i);
                replaceWallpaper(wallpaper);
            }

            DailyWallpaperModel.getInstance().downloadBitmap(
                    "datacomplete", mList, mBitmapDownloadResult);
        }

        @Override
        public void onHttpResultFail(int errCode) {
            showNetworkError();
        }
    };

    /**
     * Starts over from one wallpaper: a null argument becomes a placeholder dated dateString(0).
     * anchorDate falls back to dateString(-2) when the wallpaper has no online date, and up to
     * mQueryCount - 1 earlier days are prepended. With mQueryCount 3, the queue holds at most the
     * two days before publishTime, followed by the wallpaper itself.
     */
    public void setWallpaper(Wallpaper wallpaper) {
        mList.clear();
        if (wallpaper == null) {
            wallpaper = new Wallpaper();
            wallpaper.setDailyWallpaper();
            wallpaper.publishTime = MarketUtils.dateString(0);
        }
        mList.add(wallpaper);
        anchorDate = wallpaper.mDailyWpOnLineDate;
        if (TextUtils.isEmpty(anchorDate)) {
            anchorDate = MarketUtils.dateString(-2);
        }
        List<Wallpaper> nextList = queryWallpapers(anchorDate, wallpaper.publishTime, mQueryCount - 1);
        mList.addAll(0, nextList);
        DailyWallpaperModel.getInstance().downloadData("putDataToQueue", mList, mDataDownloadResult);
    }

    /**
     * With an empty adapter, the newest queued item (last in mList) becomes current. Otherwise the
     * current index is shifted by the number of queued items, so page 1 with three queued becomes
     * page 4. Clearing the queue afterwards lets loadNextPage start the next batch.
     */
    private void showQueuedWallpapers() {
        int current;
        if (mAdapter.getCount() == 0) {
            current = mList.size() - 1;
        } else {
            current = getCurrentItem() + mList.size();
        }

        mAdapter.addWallpapers(mList);
        mAdapter.notifyDataSetChanged();
        setCurrentItem(current, false);
        mList.clear();
        Log.d("dailyWallpaper", "putViewToViewPager ");
        updateScales(current);

        // Reaching anchorDate sets mOldestLoaded, which stops further batch requests and schedules
        // removal of the loading page.
        if (isOldestLoaded()) {
            mOldestLoaded = true;
            Log.d("dailyWallpaper", "putViewToViewPager removeLoadingView");
            scheduleLoadingRemoval();
        }
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    /**
     * Replaces the first queued item with the same publishTime and takes anchorDate from the
     * server copy when it has one. Every queued item needs a non-null publishTime. Unmatched
     * wallpapers are ignored.
     */
    private void replaceWallpaper(Wallpaper wallpaper) {
        int index = -1;

        if (mList.size() > 0) {
            for (int i = 0 ; i < mList.size(); i++) {
                Wallpaper wp = mList.get(i);
                if (wp.publishTime.equals(wallpaper.publishTime)) {
                    index = i;
                    break;
                }
            }
        } else {
            return;
        }
        if (index != -1) {
            if (!TextUtils.isEmpty(wallpaper.mDailyWpOnLineDate)) {
                anchorDate = wallpaper.mDailyWpOnLineDate;
            }
            mList.set(index, wallpaper);
        }
    }

    /**
     * Empty daily wallpaper for a day with no local record; replaceWallpaper swaps in the server
     * copy when the publishTimes match.
     */
    private Wallpaper createPlaceholder(String dateString) {
        Wallpaper wp = new Wallpaper();
        wp.setDailyWallpaper();
        wp.publishTime = dateString;
        return wp;
    }

    /**
     * Must run before setWallpaper or any paging, since it creates mAdapter and the network state
     * page. For example, a 1080-pixel-wide display gives a 756-pixel pager.
     */
    public void initPager() {
        // Lets neighbouring pages draw outside the narrowed pager bounds.
        setClipChildren(false);

        DisplayMetrics dm = getResources().getDisplayMetrics();
        mPageWidth = (int)(dm.widthPixels * 3.5f / 5f);

        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new ViewGroup.LayoutParams(mPageWidth,ViewGroup.LayoutParams.MATCH_PARENT);
        } else {
            layoutParams.width = mPageWidth;
        }
        setLayoutParams(layoutParams);
        setPageTransformer(true, new ScalePageTransformer());
        setOffscreenPageLimit(3);
        setOverScrollMode(View.OVER_SCROLL_NEVER);

        // The listener is created once here, and onDetachedFromWindow removes it.
        if (mPageChangeListener == null)
            mPageChangeListener = new PageChangeListener();
        addOnPageChangeListener(mPageChangeListener);

        mAdapter = new DailyWallpaperPagerAdapter(getContext());
        // Keeping this reference lets setRetryListener reach the view even after page 0 no longer
        // holds it.
        mDailyWallpaperNetWorkStateView = (DailyWallpaperNetWorkStateView)mAdapter.addNetworkStateView();
        mAdapter.setItemClickListener(this);

        setAdapter(mAdapter);
    }

    public void setRetryListener(DailyWallpaperNetWorkStateView.RetryListener listener) {
        if (mDailyWallpaperNetWorkStateView != null) {
            mDailyWallpaperNetWorkStateView.setRetryListener(listener);
        }
    }

    public void setImageClickListener(View.OnClickListener onClickListener) {
        mWallpaperOnClickListener = onClickListener;
    }

    /**
     * Page 0 holds the network state view only until scheduleLoadingRemoval removes it, so callers
     * check instanceof before treating the result as one.
     */
    public FrameLayout getNetWorkStateView() {
        return mAdapter == null ? null : mAdapter.getPageView(0);
    }

    private class PageChangeListener implements OnPageChangeListener {
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageSelected(int i) {
            // Selecting page 1, next to the page-0 loading view, asks for the next older batch
            // until mOldestLoaded is set.
            if (i == 1 && !mOldestLoaded) {
                int loadResult = loadNextPage();
                Log.d("dailyWallpaper", "onPageSelected nextSet=  :" + loadResult);
                boolean isLoading;
                // On ON_FAIL nothing older exists, so the loading view is scheduled for
                // removal. ON_SUCCESS and ON_LOADING keep the spinner.
                if (loadResult == ON_FAIL) {
                    mOldestLoaded = true;
                    scheduleLoadingRemoval();
                    isLoading = false;
                } else {
                    isLoading = true;
                }

                FrameLayout netWorkStateView =  getNetWorkStateView() ;
                if (netWorkStateView instanceof DailyWallpaperNetWorkStateView) {
                    if (isLoading) {
                        ((DailyWallpaperNetWorkStateView)netWorkStateView).showLoading();
                    } else {
                        ((DailyWallpaperNetWorkStateView)netWorkStateView).hideLoadingViews();
                    }
                }
            }
            Log.d("dailyWallpaper", "onPageSelected position=" + i);
            // Landing on the loading page itself after the oldest day is shown also triggers its
            // removal.
            if (i == 0 && isOldestLoaded()) {
                mOldestLoaded = true;
                Log.d("dailyWallpaper", "onPageSelected position=0 removeLoadingView");
                scheduleLoadingRemoval();
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset,
                int positionOffsetPixels) {
        }

    }

    /**
     * Scales pages from 0.85 at one full step away up to 1.0 when centred: at position 0.5 the
     * offset is 0.15 * 0.5 = 0.075, giving 0.925. Pages beyond one step stay at 0.85.
     */
    private class ScalePageTransformer implements ViewPager.PageTransformer {
        @Override
        public void transformPage(View view, float position) {
            Log.d("transformPage", "position=" + position);
            float scale = 0.85f;
            if (position < -1) { // [-Infinity,-1)
                // This page is way off-screen to the left.
                view.setScaleX(scale);
                view.setScaleY(scale);
            } else if(position <= 1) { // [-1,1]
                // Modify the default slide transition to shrink the page as well
                float offset = (1 - scale) * (1 - Math.abs(position));
                view.setScaleX(scale + offset);
                // The translation is only about two pixels either way, and at position 0 the
                // previous translation is left as it was.
                if (position > 0) { // 会view到前一个区域
                    view.setTranslationX(- (scale + offset) * 2);
                } else if(position < 0) { // 会view到后一个区域
                    view.setTranslationX((scale + offset) * 2);
                }
                view.setScaleY(scale + offset);
            } else { // (1,+Infinity]
                // This page is way off-screen to the right.
                view.setScaleX(scale);
                view.setScaleY(scale);
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return super.dispatchTouchEvent(event);
    }

    /**
     * The adapter routes item clicks here; they go to the listener from setImageClickListener and
     * are dropped if none is set.
     */
    @Override
    public void onClick(View view) {
        if (mWallpaperOnClickListener != null) {
            mWallpaperOnClickListener.onClick(view);
        }
    }

    /**
     * Builds up to count wallpapers for the days before end, using a local record or a placeholder
     * for each. It stops at the first shifted date below start, and an empty start uses 0. Items
     * are inserted at the front, so the result is oldest first: count 2 yields the days at
     * shiftDate(end, -2), then shiftDate(end, -1).
     */
    private List<Wallpaper> queryWallpapers(String start, String end, int count) {
        List<Wallpaper> list;
        if (count <= 0) return new ArrayList<Wallpaper>();
        list = new ArrayList<Wallpaper>();
        int startDate = TextUtils.isEmpty(start) ? 0 : Integer.valueOf(start);
        for (int i = 0; i < count; i++) {
            String shiftDate = MarketUtils.shiftDate(end, -1 - i);
            int shiftDateInt = Integer.valueOf(shiftDate);
            if (shiftDateInt < startDate) break;

            Wallpaper wp = DailyWallpaperModel.getInstance().queryLocalDailyWallpaper(shiftDate);
            if (wp == null) {
                wp = createPlaceholder(shiftDate);
            }

            list.add(0, wp);
            Log.d("readData", "pushTimer=" + wp.publishTime);
            if (list.size() >= count) break;
        }
        return list;
    }


    /**
     * 设置在某些情况下不能左划ViewPager
     * */
    public void setCanLeftScroll(boolean mCanLeftScroll) {
        this.mCanLeftScroll = mCanLeftScroll;
    }

    /**
     * True only while page 0 is still the network state view and the wallpaper at insertIndex has
     * a publishTime at or before anchorDate, both parsed as integers.
     */
    private boolean isOldestLoaded() {
        if (getNetWorkStateView() instanceof DailyWallpaperNetWorkStateView) {
            FrameLayout oldestPage = mAdapter.getPageView(DailyWallpaperPagerAdapter.insertIndex);
            if (oldestPage instanceof DailyWallpaperItemView) {
                if (((DailyWallpaperItemView)oldestPage).getWallpaper() != null) {
                    int lastDate = Integer.valueOf(anchorDate);
                    int publishDate = Integer.valueOf(((DailyWallpaperItemView) oldestPage).getWallpaper().publishTime);
                    if (publishDate <= lastDate) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Posts the removal 100 ms later, and the runnable rechecks that page 0 is still the network
     * state view, so a repeat post after removal does nothing. Removing page 0 moves the other
     * pages down one, so page 4 becomes 3 and page 0 stays 0.
     */
    private void scheduleLoadingRemoval() {
        if (mRemoveLoadingViewRunnable == null) mRemoveLoadingViewRunnable = new Runnable() {
            @Override
            public void run() {
                Log.d("dailyWallpaper", "removeLoadingView run");
                FrameLayout netWorkStateView = getNetWorkStateView();
                if (netWorkStateView instanceof DailyWallpaperNetWorkStateView) {
                    int currentItem = getCurrentItem();
                    if (currentItem >= 0 && mAdapter.getCount() > 0) {
                        int newItem;
                        if (currentItem > 0) {
                            newItem = currentItem - 1;
                        } else {
                            newItem = 0;
                        }
                        mAdapter.removeNetworkStateView();
                        mAdapter.notifyDataSetChanged();
                        setCurrentItem(newItem, false);
                        updateScales(newItem);
                    }
                }
            }
        };
        ThreadUtils.postDelayed(0, mRemoveLoadingViewRunnable, 100L);
    }

    /**
     * Sets the current page to full size and its neighbours to 0.85, the scale the transformer
     * gives pages one step away; it is called after jumps made with setCurrentItem(..., false).
     */
    private void updateScales(int current) {
        Log.d("dailyWallpaper", "updateScale current=" + current);
        FrameLayout page = mAdapter.getPageView(current);
        if (page != null) {
            page.setScaleX(1f);
            page.setScaleY(1f);
        }

        // These bounds checks keep getPageView within 0 to getCount() - 1.
        if (current < mAdapter.getCount() - 1) {
            page = mAdapter.getPageView(current + 1);
            if (page != null) {
                page.setScaleX(0.85f);
                page.setScaleY(0.85f);
            }
        }

        if (current > 0) {
            page = mAdapter.getPageView(current - 1);
            if (page != null) {
                page.setScaleX(0.85f);
                page.setScaleY(0.85f);
            }
        }
    }

    /**
     * Emptying the queue lets the next loadNextPage query again, instead of returning ON_SUCCESS
     * for a batch that failed.
     */
    private void showNetworkError() {
        mList.clear();
        FrameLayout netWorkStateView = getNetWorkStateView();
        if (netWorkStateView instanceof DailyWallpaperNetWorkStateView) {
            ((DailyWallpaperNetWorkStateView) netWorkStateView).showRefresh(false);
        }
    }

}
