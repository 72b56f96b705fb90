/*
 * Base fragment for paged lists with pull-to-refresh and load-more. The arguments from
 * createArguments decide whether the header (refresh), the footer (load more) and lazy loading are
 * on. onCreateView builds the list, the empty or retry view, the footer and the adapter, then sets
 * the list mode. User actions go to the presenter: the first load and retries through loadData and
 * onRefresh, and further pages through onLoadMore. The view methods then update the footer text,
 * the empty view and the refresh header, while refreshing and loadStartTime tie each refresh to
 * its hideLoading.
 */
package com.telbenex.wallpaper.market.list;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.DataSource;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.adapter.ThemeListAdapter;
import com.telbenex.wallpaper.market.adapter.WallpaperBaseAdapter;
import com.telbenex.wallpaper.market.adapter.WallpaperListAdapter;
import com.telbenex.wallpaper.market.base.PagedViewCallback;
import com.telbenex.wallpaper.market.presenter.PresenterContracts;
import com.telbenex.wallpaper.market.view.IndeterminateProgressDrawable;
import com.telbenex.wallpaper.market.view.PullToRefreshAndLoadMoreListView;
import com.telbenex.wallpaper.market.view.TintedStateDrawable;

public abstract class AbstractListFragment<DATA,T extends PagedViewCallback> extends LazyLoadFragment
        implements View.OnClickListener,PresenterContracts.WallpaperListView<DATA,T>
        ,PullToRefreshAndLoadMoreListView.LoadListener {

    private PullToRefreshAndLoadMoreListView listView;
    /**
     * Both default to true, which is what a fragment created without arguments gets.
     */
    private boolean enableHeader = true,enableFooter =true;
    private BaseAdapter adapter;
    private ViewGroup container;
    private ProgressBar loadMoreProgress;
    private long loadStartTime;
    private boolean refreshing;
    private TextView loadMoreTips;
    private View emptyView,loadMoreView;
    private int selectedIndex = -1;

    private String postId;

    private boolean thumbLoadEnabled = true;

    /**
     * The keys written here are read back in onCreate. "post_id" is not written here and is read
     * only if a caller adds it.
     */
    public static Bundle createArguments(boolean refreshEnabled,boolean loadMoreEnabled,boolean lazyLoad){
        Bundle bundle = new Bundle();
        bundle.putBoolean("enable_header", refreshEnabled);
        bundle.putBoolean("enable_footer", loadMoreEnabled);
        bundle.putBoolean("enable_lazy_load", lazyLoad);
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance and its presenter survive configuration changes, while the view is rebuilt
        // through onCreateView.
        setRetainInstance(true);
        Bundle bundle = getArguments();
        // Without arguments, lazyLoad keeps LazyLoadFragment's default of true. A bundle that
        // lacks the key gives false.
        if(bundle != null) {
            enableHeader = bundle.getBoolean("enable_header", true);
            enableFooter = bundle.getBoolean("enable_footer", true);
            setLazyLoad(bundle.getBoolean("enable_lazy_load", false));
            postId =bundle.getString("post_id");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // container must be non-null here, since its background is set at once. It is kept for the
        // postDelayed call in hideLoading.
        this.container = container;
        container.setBackgroundResource(R.color.bg_color);
        listView = (PullToRefreshAndLoadMoreListView) inflater.inflate(R.layout.wallpaper_list, container, false);
        listView.getRefreshableView().setVerticalScrollBarEnabled(false);

        setupRetryView(inflater);
        setupLoadMore();
        setupAdapter();
        updateListMode();
        return listView;
    }

    protected PullToRefreshAndLoadMoreListView getListView(){
        return listView;
    }

    /**
     * A footer-only list keeps the layout's mode but still gets the load listener, so onLoadMore
     * can fire without pull-to-refresh.
     */
    private void updateListMode() {
        if(!enableHeader && !enableFooter) {
            listView.setMode(PullToRefreshBase.Mode.DISABLED);
            listView.setOnLoadListener(null);
        } else {
            if(enableHeader) {
                listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            listView.setOnLoadListener(this);
        }
    }

    /**
     * A view returned by getEmptyView is used as it is, with no click listener. Only the default
     * retry view is wired to onClick.
     */
    private void setupRetryView(LayoutInflater inflater){
        emptyView = getEmptyView();
        if(emptyView == null) {
            emptyView = inflater.inflate(R.layout.retry_item, null);
            ImageView retryImg = (ImageView) emptyView.findViewById(R.id.refresh_icon);
            Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.icon_btn_refresh);
            BitmapDrawable bitmapDrawable = new BitmapDrawable(getResources(),bitmap);
            retryImg.setImageDrawable(new TintedStateDrawable(
                    bitmapDrawable
                    , new int[]{getResources().getColor(R.color.text_color),
                    getResources().getColor(R.color.text_color_press)},
                    new PorterDuff.Mode[]{PorterDuff.Mode.SRC_IN, PorterDuff.Mode.SRC_IN}));
            emptyView.setOnClickListener(this);
        }
    }

    private void setupLoadMore() {
        if (enableFooter) {
            // The default getLoadMoreView inflates a footer and returns null, so a second footer
            // is inflated here. loadMoreProgress and loadMoreTips end up pointing at the footer
            // that is actually attached. An override that returns its own view leaves those fields
            // as the hook set them, which is why their users check for null.
            loadMoreView = getLoadMoreView();
            if (loadMoreView == null) {
                loadMoreView = createLoadMoreView();
            }

            listView.setCanLoadMore(true);
            listView.setLoadMoreView(loadMoreView);
        }
    }

    private void setupAdapter() {
        adapter = createAdapter();
        // The source tag is set only on a WallpaperListAdapter, and only when a post id came in
        // the arguments.
        if(!TextUtils.isEmpty(postId) && adapter instanceof WallpaperListAdapter){
            ((WallpaperListAdapter)adapter).setSourceTag(postId);
        }
        // thumbLoadEnabled is read only here, so setThumbLoadEnabled must run before onCreateView
        // to affect the adapter.
        if(adapter instanceof  WallpaperBaseAdapter) {
            ((WallpaperBaseAdapter)adapter).setLoadEnabled(thumbLoadEnabled);
        }
        listView.setAdapter(adapter);
    }

    private View createLoadMoreView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.wallpaper_loadmore, null);
        loadMoreProgress = ((ProgressBar) view.findViewById(R.id.loadmore_progress));
        loadMoreProgress.setIndeterminateDrawable(new IndeterminateProgressDrawable(getContext(),3));
        loadMoreTips = ((TextView) view.findViewById(R.id.loadmore_tips));
        loadMoreTips.setOnClickListener(this);
        return view;
    }

    protected View getLoadMoreView() {
        loadMoreView = createLoadMoreView();
        return null;
    }

    protected View getEmptyView(){
        return null;
    }

    private boolean isDailyWallpaperTag(View view) {
        return view.getTag() != null && view.getTag() instanceof Wallpaper && ((Wallpaper) view.getTag()).isDailyWallpaper();

    }

    @Override
    protected void loadData() {
        // Called by LazyLoadFragment. With no presenter nothing loads, yet lazy loading still
        // marks the fragment as loaded.
        if(getPresenter() != null) {
            getPresenter().refresh();
        }
    }

    @Override
    public Context getViewContext() {
        return getContext();
    }

    @Override
    public void onLoadMoreError() {
        // Passing true makes the tips clickable, so a tap goes through onClick to onLoadMore.
        if(enableFooter) {
            setLoadMoreState(true,R.string.load_more_fail);
        }
    }
    
    public void showNoMoreData(){
        if (enableFooter) {
            setLoadMoreState(false, R.string.load_more_no);
            // Stops the list from asking for more pages until showLoadingMore turns this back on.
            listView.setCanLoadMore(false);
        }
    }
    /**
     * retryable makes the tips clickable only after a failure, so a tap retries through onClick. The
     * "no more" text is not clickable.
     */
    private void setLoadMoreState(boolean retryable,int resId) {
        if(loadMoreProgress != null) {
            loadMoreProgress.setVisibility(View.GONE);
        }
        if(loadMoreTips != null) {
            loadMoreTips.setVisibility(View.VISIBLE);
            loadMoreTips.setClickable(retryable);
            loadMoreTips.setText(resId);
        }
    }


    @Override
    public void onRefreshError(int errorCode){
        // No such data: the source is empty now (e.g. the last favourite was removed), so the rows
        // still shown are dropped too.
        if((emptyView != null || adapter != null) && (adapter.isEmpty() || errorCode == DataSource.CODE_NO_SUCH_DATA)) {
            emptyView.setVisibility(View.VISIBLE);
            if(listView != null) {
                if(adapter instanceof WallpaperListAdapter) {
                    ((WallpaperListAdapter)adapter).setWallpapers(null);
                    ((WallpaperListAdapter)adapter).notifyDataSetChanged();
                }
                listView.setEmptyView(emptyView);
            }
        }
    }
    @Override
    public void hideLoading(){
        if(enableHeader) {
            // Keeps the refresh header up for at least 200 ms from onRefresh. For example, an
            // elapsed time of 50 gives a delay of 150 ms, and 300 gives 0.
            long elapsed = System.currentTimeMillis() - loadStartTime;
            container.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // The runnable can run after onDestroy has cleared listView. refreshing is
                    // reset only here, so retry taps are ignored until the header finishes.
                    if(listView != null) {
                        listView.onRefreshComplete();
                        refreshing = false;
                    }
                }
            }, elapsed > 200 ? 0 : 200 - elapsed);
        }
    }

    public void showLoadingMore() {
        if(enableFooter) {
            listView.setCanLoadMore(true);
            if(loadMoreProgress != null) {
                loadMoreProgress.setVisibility(View.VISIBLE);
            }
            if(loadMoreTips != null) {
                loadMoreTips.setVisibility(View.GONE);
            }
        }
    }

    public T getPresenter() {
        return  presenter;
    }

    public void setPresenter(T presenter) {
        this.presenter = presenter;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(listView != null) {
            // listView is nulled so that pending hideLoading runnables and later callbacks skip
            // it.
            listView.removeAllViews();
            listView = null;
        }
        if(adapter != null && adapter instanceof WallpaperListAdapter) {
            ((WallpaperListAdapter)adapter).clear();
        }
        if(adapter != null && adapter instanceof ThemeListAdapter) {
            ((ThemeListAdapter)adapter).reset();
        }
        if(presenter != null) {
            // Because the instance is retained, this runs when the fragment is really destroyed,
            // not on rotation.
            presenter.release();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.retry:
                // Ignored while a refresh is running, whether the list started it or an earlier
                // retry did and hideLoading has not yet ended it.
                if(!listView.isRefreshing() && !refreshing) {
                    if(emptyView != null) {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Switches the header on so setRefreshing can show, even when the arguments
                    // disabled it, and so hideLoading completes this refresh.
                    enableHeader = true;
                    listView.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    listView.setRefreshing();
                    // setRefreshing only shows the header; it calls no refresh listener.
                    onRefresh();
                }
                break;
            case R.id.loadmore_tips:
                // The same footer swap as showLoadingMore, after which the next page is requested.
                if(loadMoreProgress != null) {
                    loadMoreProgress.setVisibility(View.VISIBLE);
                }
                if(loadMoreTips != null) {
                    loadMoreTips.setVisibility(View.GONE);
                }
                onLoadMore();
                break;
            default:
                if(view.getTag() == null){

                } else {
                    // Daily-wallpaper tags go to onItemTagClick and other tags to onItemViewClick.
                    // Views without a tag are ignored.
                    if (isDailyWallpaperTag(view)) {
                        onItemTagClick(view,view.getTag());
                    } else {
                        boolean intercepted = onItemViewClick(view, view.getTag());
                        if(!intercepted) {

                        }
                    }
                }

                break;
        }

    }

    protected abstract boolean onItemViewClick(View v,Object data);
    protected abstract boolean onItemTagClick(View v,Object data);


    @Override
    public void onRefresh() {
        // Start time for the 200 ms minimum applied in hideLoading.
        loadStartTime = System.currentTimeMillis();
        // refreshing stays true until the hideLoading runnable runs, even when no presenter is
        // set.
        if(presenter != null) {
            presenter.showLoading();
        }
        refreshing = true;
    }

    @Override
    public void onLoadMore() {
        // The spinner shows only when the footer is on, but the next page is requested either way.
        if(enableFooter) {
            if (loadMoreProgress != null) {
                loadMoreProgress.setVisibility(View.VISIBLE);
            }
        }
        if(presenter != null) {
            presenter.loadNextPage();
        }
    }

    public void setThumbLoadEnabled(boolean enabled){
        thumbLoadEnabled = enabled;
    }

    /**
     * getAdapter returns the subclass's adapter. createAdapter builds a new one on each
     * onCreateView.
     */
    public abstract WallpaperBaseAdapter getAdapter();

    protected abstract WallpaperBaseAdapter createAdapter();


    /**
     * Set through setPresenter. This fragment calls refresh, showLoading, loadNextPage and release
     * on it.
     */
    private T presenter;

}
