/*
 * Hosts the daily wallpaper pager. It inflates the layout and wires up the pager. It then loads
 * the wallpaper passed in the launching intent, or, with no network, shows the retry prompt and a
 * toast after 1.5 seconds. Touches on the container are forwarded to the pager. Tapping an image
 * copies its wallpaper into a one-item list, caches that list under the wallpaper's alias and
 * opens the detail screen. A retry from the state view either reloads the intent wallpaper or asks
 * the pager for the next page.
 */
package com.telbenex.wallpaper.market;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.telbenex.wallpaper.commonutils.NetworkUtils;
import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.data.WallpaperInfoCache;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.market.base.TitleActivity;

import java.util.ArrayList;
import java.util.List;

public class DailyWallpaperActivity extends TitleActivity implements View.OnClickListener,
        DailyWallpaperNetWorkStateView.RetryListener{

    /**
     * Intent extra key under which the launching intent carries a Parcelable Wallpaper.
     */
    public static String EXTRA_WALLPAPER_KEY = "the_day_wallpape";


    /**
     * Extra key, and the codes below, for what opened this activity.
     */
    public static String EXTRA_OPEN_FROM = "open_from";
    public static int OPEN_FROM_DEFAULT = 1;
    public static int OPEN_FROM_SHORTCUT = 2;
    public static int OPEN_FROM_PUSH = 3;

    private RelativeLayout viewPagerContainer;
    private DailyWallpaperViewPager viewPager;
    /**
     * Set once loadWallpaperFromIntent has run; onRetry uses it to choose between reloading and
     * paging forward.
     */
    private boolean hasLoadedWallpaper = false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout view = (FrameLayout) LayoutInflater.from(this).inflate(R.layout.activity_daily_wallpaper, null);
        setContentView(view);
        setTitleRes(R.string.daily_wallpaper);


        viewPagerContainer = (RelativeLayout) findViewById(R.id.viewpager_container);
        viewPager = (DailyWallpaperViewPager) findViewById(R.id.view_pager);
        viewPager.setImageClickListener(this);

        initViewPagerContainer();
        initViewPager();


        // Without a network the intent wallpaper is not loaded here; only a later retry through
        // onRetry can load it.
        if (!NetworkUtils.isNetworkAvailable()) {
            // After 1500 ms, switches the pager's state view, if it is the daily kind, to its
            // refresh prompt with the network-error text.
            ThreadUtils.postDelayed(0, new Runnable() {
                @Override
                public void run() {
                    FrameLayout wrapper = viewPager.getNetWorkStateView();
                    if (wrapper instanceof DailyWallpaperNetWorkStateView) {
                        DailyWallpaperNetWorkStateView view = (DailyWallpaperNetWorkStateView) wrapper;
                        view.showRefresh(true);
                    }
                    Toast.makeText(viewPager.getContext(), getResources().getString(R.string.no_network), Toast.LENGTH_SHORT).show();
                }
            }, 1500);
        } else {
            loadWallpaperFromIntent();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        hasLoadedWallpaper = false;
        if(viewPagerContainer!=null){
            viewPagerContainer.setOnTouchListener(null);
        }
    }

    /**
     * If the intent or the extra is missing, wallpaper stays null and is still passed to the
     * pager; the flag is set either way.
     */
    private void loadWallpaperFromIntent() {
        Intent intent = getIntent();
        Wallpaper wallpaper = null;
        if (intent != null) {
            wallpaper = intent.getParcelableExtra(EXTRA_WALLPAPER_KEY);
        }
        hasLoadedWallpaper = true;
        if (viewPager != null) {
            viewPager.setWallpaper(wallpaper);
        }
    }
    private void initViewPager(){
        viewPager.initPager();
        viewPager.setRetryListener(this);
    }

    private void initViewPagerContainer() {
        // setClipChildren(false) lets children draw beyond their bounds. Every touch on the
        // container is handed to the pager, and the pager's result decides whether the event is
        // consumed.
        viewPagerContainer.setClipChildren(false);
        viewPagerContainer.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    Log.d("initViewPagerContainer", "MotionEvent.ACTION_MOVE");
                    if (viewPager.getCurrentItem() == 0) {
                        Log.d("initViewPagerContainer", "mViewPager.getCurrentItem() =0");
                    }
                }
                return viewPager.dispatchTouchEvent(event);
            }
        });
    }


    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if(viewId == R.id.retry){
            if (!NetworkUtils.isNetworkAvailable()) {
            }
        } else {
            // Any other clicked view whose tag is a Wallpaper opens the detail screen;
            // DailyWallpaperItemView tags its image view with its wallpaper and reports taps on
            // that view.
            Object tag = v.getTag();
            if (tag instanceof Wallpaper) {
                Wallpaper tapped = (Wallpaper) tag;
                // The copy is made field by field. Tags go into a new list, which is empty when
                // the source list is null or empty. The other fields and the preview bitmap are
                // assigned as references.
                Wallpaper copy = new Wallpaper();
                copy.aliasTitle = tapped.aliasTitle;
                copy.title = tapped.title;
                copy.author = tapped.author;
                copy.download_count = tapped.download_count;
                copy.thumbnailUrl = tapped.thumbnailUrl;
                copy.description = tapped.description;
                copy.publishTime = tapped.publishTime;
                if(tapped.tags != null && tapped.tags.size() > 0) {
                    copy.tags = new ArrayList<Wallpaper.Tag>(tapped.tags);
                } else {
                    copy.tags = new ArrayList<Wallpaper.Tag>();
                }
                copy.cpack = tapped.cpack;
                copy.largeImageUrl = tapped.largeImageUrl;
                copy.previewUrl = tapped.previewUrl;
                copy.favoriteCount = tapped.favoriteCount;
                copy.multiScreenFlag = tapped.multiScreenFlag;
                copy.mDailyWpOnLineDate = tapped.mDailyWpOnLineDate;

                copy.setPreviewBitmap(tapped.getPreviewBitmap());

                List<Wallpaper> wallpapersList = new ArrayList<Wallpaper>();
                wallpapersList.add(copy);
                WallPapersInfo wallPapersInfo = WallPapersInfo.getDefaultInstance(wallpapersList);
                Intent intent = new Intent(this, WallpaperDetailActivity.class);
                Bundle data = new Bundle();
                data.putString("wallpaper_id", tapped.aliasTitle);
                // The detail screen is given the alias as wallpaper_id, and the one-item info is
                // cached under that same alias, opened at index 0 with type 10.
                WallpaperInfoCache.getInstance().put(tapped.aliasTitle, wallPapersInfo);
                data.putInt("index", 0);
                data.putInt("type", 10);
                intent.putExtras(data);
                startActivityForResult(intent, 0);
            }
        }
    }

    @Override
    public void onRetry() {
        // Until a first batch is shown (only the state page is there), retry reloads the intent
        // wallpaper. After it, retry pages forward.
        if(hasLoadedWallpaper && viewPager.getAdapter().getCount() > 1){
            viewPager.loadNextPage();
        } else {
            loadWallpaperFromIntent();
        }
    }
}
