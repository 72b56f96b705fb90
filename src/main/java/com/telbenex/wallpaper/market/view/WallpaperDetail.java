/*
 * Shows a swipeable detail screen with one pager page per wallpaper, each holding a large preview,
 * an info header with tags, an apply button and a paged list of similar wallpapers. The outer view
 * keeps state that all pages share: the list of live PageItem objects, pending image requests
 * keyed by URL, toolbar visibility and reporting counters. Page creation binds the views and
 * starts thumbnail and preview loads, and their callbacks find pages again by URL. Applying runs
 * from the apply button through download broadcasts to a worker thread, and the system
 * wallpaper-changed broadcast confirms success. Receivers are registered on attach and removed on
 * detach, together with bitmaps and pending requests.
 */
package com.telbenex.wallpaper.market.view;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.view.ViewPager;
import android.support.v4.view.PagerAdapter;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.OvershootInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.telbenex.wallpaper.commonutils.DensityUtils;
import com.telbenex.wallpaper.commonutils.ScreenUtils;
import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.commonutils.WallpaperCacheUtils;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.data.DataConfig;
import com.telbenex.wallpaper.data.MediaStoreUtils;
import com.telbenex.wallpaper.data.WallpaperInfoCache;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.model.DownloadWallpaperModel;
import com.telbenex.wallpaper.data.model.WallpaperDetailModel;
import com.telbenex.wallpaper.data.model.WallpaperFavoriteModel;
import com.telbenex.wallpaper.data.model.WallpaperShowListModel;
import com.telbenex.wallpaper.market.LiveWallpaperActivity;
import com.telbenex.wallpaper.market.MainInterfaceActivity;
import com.telbenex.wallpaper.market.R;
import com.telbenex.wallpaper.market.RatingActivity;
import com.telbenex.wallpaper.market.WallpaperCategoryListActivity;
import com.telbenex.wallpaper.market.WallpaperDetailActivity;
import com.telbenex.wallpaper.market.adapter.TabViewPager;
import com.telbenex.wallpaper.market.adapter.WallpaperRecyclerAdapter;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;
import com.telbenex.wallpaper.market.presenter.ByteArrayStream;
import com.telbenex.wallpaper.market.presenter.JsonCallbacks;
import com.telbenex.wallpaper.market.presenter.SimilarWallpapers;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;
import com.telbenex.wallpaper.market.util.IntentLauncher;
import com.telbenex.wallpaper.market.util.LauncherClient;
import com.telbenex.wallpaper.market.util.LayoutListenerUtils;
import com.telbenex.wallpaper.market.util.MarketUtils;
import com.telbenex.wallpaper.market.util.WallpaperSetter;
import com.telbenex.wallpaper.market.webview.WebViewActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own top-bar buttons, as the favorite switcher's view factory, and
 * for pager tab events, slider moves and image taps, so all of these route back into this one
 * view.
 */
public class WallpaperDetail extends FrameLayout implements View.OnClickListener,
        ViewSwitcher.ViewFactory, TabViewPager.OnTabListener,
        HorzontalSliderView.OnSliderChangeListener, WallpaperImageView.OnTapListener {

    private ImageView goToListButton;
    private ImageView menuButton;
    private ImageSwitcher favSwitcher;
    private HorzontalSliderView slider;
    private TabViewPager viewPager;
    /**
     * Backing list for the pager: getCount reads its size and createPage indexes into it, so it is
     * replaced only through setWallpapers, which calls notifyDataSetChanged.
     */
    private List<Wallpaper> wallpapers;
    private WallpaperPagerAdapter pagerAdapter;
    /**
     * Height of each page's top image, computed once in onFinishInflate from the display width.
     */
    private float imageHeight;
    /**
     * Pages the pager has instantiated at the moment; createPage adds to it and destroyItem
     * removes from it, and every lookup by page index, URL or wallpaper scans this list.
     */
    private List<PageItem> pageItems;
    /**
     * One flag shared by all pages; toggleToolbar flips it and applies it to every page's big-type
     * layout and to the slider.
     */
    private boolean toolbarVisible;
    /**
     * List category passed in by the caller; it feeds report codes and reportClick's class, and
     * type 10 makes createPage reload images even when cached bitmaps exist.
     */
    private int type;
    /**
     * Page the screen opened on, set by setWallpapers; createPage refreshes favorite and download
     * state only for this page, and reportClick compares the current page against it.
     */
    private int currentPosition;
    /**
     * Created lazily on first use, either in onClick or in updateFavoriteState.
     */
    private WallpaperFavoriteModel favoriteModel;
    private DownloadWallpaperModel downloadModel;

    /**
     * Lets the host decide before an apply step goes ahead; the shown callers pass 0 before
     * starting a download and 2 before applying a downloaded file, and continue only when it
     * returns false.
     */
    public interface PermissionsRequester {
        boolean checkApplyAllowed(PageItem item, int applyType);
    }

    /**
     * Only one report dialog exists at a time, because showReportDialog dismisses any previous one
     * first.
     */
    private ReportDialog reportDialog;
    /**
     * Created on the first showMenu call and reused afterwards.
     */
    private PopupWindow menuPopup;

    public WallpaperDetail(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * createPage and the report methods read type whenever they run, so setting it before
     * setWallpapers lets the first pages load and report with it.
     */
    public void setType(int type) {
        this.type = type;
    }

    /**
     * Held weakly, so this view does not keep the requester alive; once it is collected,
     * handleApplyClick takes neither the download path nor the apply path.
     */
    public void setOnPermissionsRequester(PermissionsRequester requestor) {
        permissionsRequester = new WeakReference<PermissionsRequester>(requestor);
    }

    /**
     * Runs once after inflation, wiring the child views and creating the collections that every
     * later method uses, so setWallpapers has to come after it.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        setBackgroundResource(R.color.bg_color);

        // Maps an image URL to its request while that request is still running, so it can be
        // cancelled later.
        imageCache = new HashMap<String, ImageLoader.ImageContainer>();
        pageItems = new ArrayList<PageItem>();

        inflater = LayoutInflater.from(getContext());

        goToListButton = (ImageView) findViewById(R.id.go_to_list);
        favSwitcher = (ImageSwitcher) findViewById(R.id.fav_btn);
        favSwitcher.setFactory(this);
        menuButton = (ImageView) findViewById(R.id.menu_btn);
        slider = (HorzontalSliderView) findViewById(R.id.slider);
        slider.setSliderChangeListener(this);

        // The back arrow is tinted white in its first state and gray in its second through
        // TintedStateDrawable; SRC_IN keeps only the icon's shape and replaces its colours.
        Bitmap goBackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.menu_btn_back);
        BitmapDrawable bd = new BitmapDrawable(getResources(), goBackBitmap);
        TintedStateDrawable goBackDrawable = new TintedStateDrawable(bd,
                new int[] { Color.WHITE, Color.GRAY },
                new PorterDuff.Mode[] { PorterDuff.Mode.SRC_IN, PorterDuff.Mode.SRC_IN });

        goToListButton.setImageDrawable(goBackDrawable);

        goToListButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        favSwitcher.setOnClickListener(this);

        imageLoader = ImageLoaderManager.getInstance().getImageLoader();
        wallpapers = new ArrayList<Wallpaper>();
        viewPager = (TabViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new WallpaperPagerAdapter();

        // Keeps one page on each side of the current one instantiated, and those instantiated
        // pages are what pageItems tracks.
        viewPager.setOffscreenPageLimit(1);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnClickListener(this);
        viewPager.setOnTabListener(this);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Passing null makes both lookups use the page that is now current.
                updateFavoriteState(null);
                updateDownloadStatus(null);
                // The page being left, as the loop below moves lastSelectedPage on.
                int leftPage = lastSelectedPage;
                // A single pass both reports the page being left and switches thumb loading: only
                // the newly selected page loads its images and list thumbs, while every other live
                // page recycles its thumbs.
                for (PageItem item : pageItems) {
                    if (leftPage == item.position) {
                        // Reports enter ("11"), viewing time ("15") and shown items ("4") for the
                        // page being left, then restarts the timer for the new page.
                        reportPageEvents(true, "11", true, "15",
                                true, "4", item);
                        pageStartTime = System.currentTimeMillis();
                    }

                    if (item.position == position) {
                        loadThumbnail(item.wallpaper.thumbnailUrl);
                        loadPreview(item.wallpaper.previewUrl);
                        item.adapter.reloadThumbs();
                        item.adapter.setThumbLoadEnabled(true);

                        // Stored here so that the next selection knows which page was left.
                        lastSelectedPage = position;
                    } else {
                        item.adapter.recycleThumbs();
                        item.adapter.setThumbLoadEnabled(false);
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // The slider starts hidden because toolbarVisible defaults to false.
        slider.setVisibility(toolbarVisible ? VISIBLE : GONE);

        screenWidth = ScreenUtils.getDisplayWidth();
        // For example, a display 1080 px wide gives 960.44, which createPage truncates to 960 px.
        imageHeight = screenWidth * 0.8893f;

        // Kept in fields because ImageLoadListener holds its callback only weakly; these strong
        // references keep the callbacks alive for as long as this view exists.
        thumbnailCallback = new ThumbnailLoadCallback();
        previewCallback = new PreviewLoadCallback();
        downloadModel = new DownloadWallpaperModel(getContext());
        // Starts the timer that the "15" viewing-time report measures from.
        pageStartTime = System.currentTimeMillis();
        launcherClient = new LauncherClient();
        // Binds the launcher service only when the launcher is found; onDetachedFromWindow unbinds
        // under the same check.
        launcherClient.checkLauncher(getContext());
        if (launcherClient.isLauncherInstalled()) {
            launcherClient.bindLauncherService(getContext());
        }
    }

    /**
     * Builds one JSON array with up to three kinds of entry for a page and sends it in a single
     * report: an enter entry stamped with the current time, a resume entry whose ktime is the
     * milliseconds since pageStartTime, and the items the similar-list adapter has recorded as
     * shown. For example, a page viewed from t=5000 to t=12000 gives ktime "7000". A null item
     * sends nothing at all.
     */
    private void reportPageEvents(boolean showEnter, final String enterAction,
                                  boolean showPageResume, final String resumeAction,
                                  boolean showShowEntry, final String showEntryAction, PageItem item) {
        if (item == null) {
            return;
        }

        JSONArray dataJsonArray = new JSONArray();
        if (showEnter) {
            JSONObject enterJson = new JSONObject();
            try {
                enterJson.put("ac", enterAction);
                enterJson.put("pos", MarketUtils.categoryCode(type));
                enterJson.put("id", item.wallpaper.aliasTitle);
                enterJson.put("cpack", item.wallpaper.cpack);
                enterJson.put("seq", "0");
                enterJson.put("ctime", "" + System.currentTimeMillis());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            dataJsonArray.put(enterJson);
        }

        if (showPageResume) {
            String duration = "" + (System.currentTimeMillis() - pageStartTime);
            JSONObject resumeJson = new JSONObject();
            try {
                resumeJson.put("ac", resumeAction);
                resumeJson.put("pos", MarketUtils.categoryCode(type));
                resumeJson.put("id", item.wallpaper.aliasTitle);
                resumeJson.put("cpack", item.wallpaper.cpack);
                resumeJson.put("seq", "0");
                resumeJson.put("ktime", duration);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            dataJsonArray.put(resumeJson);
        }

        if (showShowEntry) {
            // The shown items are copied one by one into the same array and the adapter's list is
            // then cleared, so each shown item is sent only once.
            JSONArray showJSONArray = MarketUtils.toJsonArray(item.adapter.reportedItems);
            if (showJSONArray != null) {
                for (int i = 0; i < showJSONArray.length(); i++) {
                    try {
                        dataJsonArray.put((JSONObject) showJSONArray.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                item.adapter.reportedItems.clear();
            }
        }

        // The enter action also serves as the action of the whole report, whichever entries were
        // included.
        reportShowList(enterAction, item, dataJsonArray);
    }

    /**
     * Sends the array through a lazily created model, with upack taken from the similar-wallpapers
     * info once it is loaded and an empty string before that.
     */
    private void reportShowList(String action, PageItem item, JSONArray dataJsonArray) {
        if (showListModel == null) {
            showListModel = new WallpaperShowListModel();
        }
        String upack = "";
        if (item.presenter != null && item.presenter.getWallPapersInfo() != null) {
            upack = item.presenter.getWallPapersInfo().upack;
        }
        // Action "4" is sent with code "104"; any other action uses the category code of type.
        String code = action.equals("4") ? "104" : MarketUtils.categoryCode(type);
        showListModel.reportShowWallpaperList(action, code, upack, dataJsonArray.toString());
    }

    /**
     * Paired with onDetachedFromWindow, which unregisters both receivers registered here.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Wallpaper changes are listened for on the application context, while download progress
        // is listened for on the view's own context.
        registerWallpaperReceiver();
        getContext().registerReceiver(downloadReceiver,
                new IntentFilter("com.telbenex.action_download_receiver"));
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        unregisterWallpaperReceiver();
        getContext().unregisterReceiver(downloadReceiver);

        // After the bitmaps are released and pageItems is cleared, no late callback can find a
        // page to update.
        for (PageItem item : pageItems) {
            releaseBitmaps(item);
        }

        pageItems.clear();

        // Cancels the requests that are still pending; finished ones have already been removed
        // from the map by ImageLoadListener.
        for (String url : imageCache.keySet()) {
            ImageLoader.ImageContainer container = imageCache.get(url);
            if (container != null) {
                container.cancelRequest();
            }
        }

        imageCache.clear();

        if (launcherClient != null && launcherClient.isLauncherInstalled()) {
            launcherClient.unbindLauncherService(getContext());
        }
    }

    /**
     * Drops the bitmaps held by both image views of a page. The big-type image is cleared
     * unconditionally, while the main image's source and temporary bitmaps are cleared only when
     * present and not already recycled.
     */
    private void releaseBitmaps(PageItem item) {
        item.bigTypeImage.setSrcBitmap(null);
        item.bigTypeImage.setTempBitmap(null);

        Bitmap srcBitmap = item.image.getSrcBitmap();
        if (srcBitmap != null && !srcBitmap.isRecycled()) {
            item.image.setSrcBitmap(null);
        }

        Bitmap tempBitmap = item.image.getTempBitmap();
        if (tempBitmap != null && !tempBitmap.isRecycled()) {
            item.image.setTempBitmap(null);
        }
    }


    /**
     * Replaces the list and jumps to position. lastSelectedPage is set first so the next
     * onPageSelected reports this page as the one being left, and currentPosition marks the start
     * page for createPage and reportClick.
     */
    public void setWallpapers(List<Wallpaper> papers, int position) {
        wallpapers = papers;
        lastSelectedPage = position;
        viewPager.setCurrentItem(position);
        pagerAdapter.notifyDataSetChanged();
        currentPosition = position;
    }

    /**
     * Handles the back, favorite and menu buttons in the top bar.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_to_list:
                // The back button first closes the toolbar when it is open; only a press with the
                // toolbar closed leaves the screen.
                if (isToolbarVisible()) {
                    toggleToolbar(false);
                } else {
                    // When fromGcm is set, the main screen is started with source "gcm_detail"
                    // before this activity finishes; click 51 is reported only on the plain finish
                    // path. Both paths cast the context to Activity, so this view must live inside
                    // an Activity.
                    if (fromGcm) {
                        Intent intent = new Intent(getContext(),MainInterfaceActivity.class);
                        intent.putExtra("source","gcm_detail");
                        getContext().startActivity(intent);
                        ((Activity)getContext()).finish();
                    }else{
                        ((Activity) getContext()).finish();
                        reportClick(51);
                    }
                }
                break;
            case R.id.fav_btn: {
                // The favorite toggle is sent for the current page's wallpaper together with the
                // list category, upack (empty when unknown), cpack and the current time.
                PageItem item= findItemByPage(viewPager.getCurrentItem());
                if(item != null) {
                    if (favoriteModel == null) {
                        favoriteModel = new WallpaperFavoriteModel(getContext());
                    }
                    String upack = "";
                    if (item.presenter != null && item.presenter.getWallPapersInfo() != null
                            && item.presenter.getWallPapersInfo().upack != null) {
                        upack = item.presenter.getWallPapersInfo().upack;
                    }
                    favoriteModel.favoriteOrNot(item.wallpaper, null, MarketUtils.categoryCode(type),
                            upack, item.wallpaper.cpack, "" + System.currentTimeMillis());
                }

                // Scales from 0 to 105% around the centre with an overshoot while fading in, both
                // over 400 ms, and is used as the switcher's in-animation.
                ScaleAnimation scaleAnimation = new ScaleAnimation(0f, 1.05f, 0f, 1.05f,
                        Animation.RELATIVE_TO_SELF, .5f, Animation.RELATIVE_TO_SELF, .5f);
                scaleAnimation.setInterpolator(new OvershootInterpolator());
                AlphaAnimation animation = new AlphaAnimation(0f, 1f);
                AnimationSet animationSet = new AnimationSet(false);
                animationSet.addAnimation(scaleAnimation);
                animationSet.addAnimation(animation);
                animationSet.setDuration(400);
                ((ImageSwitcher)v).setInAnimation(animationSet);
                ((ImageSwitcher) v).setImageResource(v.isSelected() ?
                        R.drawable.fav : R.drawable.fav_selected);

                // isSelected still holds the old state until the next line, so isFaved is the new
                // state; the icon chosen just above was also picked from the old state, which is
                // why a selected button switches to the plain icon.
                boolean isFaved = !v.isSelected();
                v.setSelected(!v.isSelected());

                // Only a change to favorite counts toward the rating prompt; removing a favorite
                // does not lower the stored count.
                if (isFaved) {
                    int favCount = LauncherSettings.getInstance().getFavWallpaperCount();
                    LauncherSettings.getInstance().setFavWallpaperCount(favCount + 1);

                    maybePromptRating();
                }
                reportClick(2);
            }
            break;
            case R.id.menu_btn:
                reportClick(6);
                showMenu();
                break;
        }
    }

    /**
     * Called after each favorite and after each set attempt, once the caller has already
     * incremented the matching counter in LauncherSettings.
     */
    private void maybePromptRating() {
        // if we've already shown rate activity, return.
        if (LauncherSettings.getInstance().getShowRateCount() >= 1) {
            return;
        }

        // if we've already set 3 wallpapers or 2 favorites, prompt rating.
        int setWallpaperCount = LauncherSettings.getInstance().getSetWallpaperCount();
        int favCount = LauncherSettings.getInstance().getFavWallpaperCount();
        // For example, 3 sets and 0 favorites prompt with START_BY "1", and 1 set with 2 favorites
        // prompts with "2"; when both thresholds hold, "1" is used.
        boolean showBySet = setWallpaperCount >= 3;
        boolean showByFavorite = favCount >= 2;

        if (showBySet || showByFavorite) {
            boolean starShow = LauncherSettings.getInstance().isStarsScoreShow();
            // When the stars-score flag is off, nothing is shown and the show count stays
            // unchanged, so a later call can still prompt.
            if (starShow) {
                // increment ahead to prevent it from prompting again.
                LauncherSettings.getInstance().incrementShowRateCount();
                final boolean startedBySet = showBySet;
                // Posted on this view to start the rating screen 500 ms later.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(getContext(), RatingActivity.class);
                        final String startBy = startedBySet ? "1" : "2";
                        intent.putExtra("START_BY", startBy);
                        getContext().startActivity(intent);
                    }
                }, 500);
            }
        }
    }

    /**
     * Called by the ImageSwitcher to build its child views; each starts with the non-favorite icon
     * until updateFavoriteState sets the real state.
     */
    @Override
    public View makeView() {
        ImageView view = new ImageView(getContext());
        view.setImageResource(R.drawable.fav);
        return view;
    }

    /**
     * Moves both image views of the current page together so the normal and big-type views stay
     * aligned; does nothing while the current page is not instantiated.
     */
    @Override
    public void onSliderChanged(float value, boolean fromUser) {
        PageItem item = findItemByPage(viewPager.getCurrentItem());
        if (item != null) {
            item.image.setSlidePosition(value, fromUser);
            item.bigTypeImage.setSlidePosition(value, fromUser);
        }
    }

    @Override
    public void onTabClick(View v) {

    }

    @Override
    public void onTapDown(WallpaperImageView view) {
    }

    /**
     * A tap on either image view of any page toggles the toolbar for all pages.
     */
    @Override
    public void onTap(WallpaperImageView view) {
        toggleToolbar(true);
    }

    /**
     * Ignored while the current page's image is animating or before the current page exists, so a
     * tap during the animation cannot flip the state a second time. Every instantiated page fades
     * its big-type layout to the new state, and click 4 is reported only when the toolbar opens.
     */
    public void toggleToolbar(boolean report) {
        PageItem item = findItemByPage(viewPager.getCurrentItem());
        if (item != null) {
            WallpaperImageView imageView = item.image;

            if (imageView == null || imageView.isAnimating())
                return;

            toolbarVisible = !toolbarVisible;

            for (PageItem p : pageItems) {
                setPageVisibility(p, toolbarVisible, false);
            }

            slider.setVisibility(toolbarVisible ? VISIBLE : GONE);

            if (toolbarVisible) {
                reportClick(4);
            }
        }
    }

    public boolean isToolbarVisible() {
        return toolbarVisible;
    }

    /**
     * Moves the page image down by half of the app bar's collapse, so it scrolls at half speed.
     * The expression reduces to -verticalOffset / 2: a 600 px bar collapsed by 200 px
     * (verticalOffset -200) moves the image 100 px.
     */
    AppBarLayout.OnOffsetChangedListener createOffsetListener(final PageItem item) {
        return new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout layout, int verticalOffset) {
                if (item != null && item.image != null) {
                    int height = layout.getHeight();
                    float offset = height * (-verticalOffset * 1.0f / height) / 2;
                    item.image.setTranslationY(offset);
                }
            }
        };
    }

    /**
     * Holds every view and model for one pager page, so callbacks can reach them by page index,
     * URL or wallpaper; position is the pager index that findItemByPage matches.
     */
    public class PageItem {
        public View header;
        public ViewGroup rootView;
        public LoadMoreRecyclerView recyclerView;
        public WallpaperRecyclerAdapter adapter;
        public View emptyView;
        public View relevanceTips;
        public View wallpaperLayout;
        public int position;
        public View retryView;
        public View bigTypeLayout;
        public View bigTypeRetry;
        public TextView bigTypeProgress;
        public DownloadAndApplyButton applyButton;
        public View infoLayout;
        public View info;
        public TextView nameText;
        public TextView uploaderText;
        public TextView userUploadText;
        public TextView likeNumText;
        public FlowLayout tagLayout;
        public View loadMoreView;
        public ProgressBar loadMoreProgress;
        public TextView loadMoreTips;
        public View noMoreGroup;
        public TextView moreWallpaper;
        public WallpaperPagerAdapter.LoadMoreCallbackImpl loadMoreCallback;
        public int page = 1;
        public AppBarLayout appBar;
        WallpaperImageView bigTypeImage;
        WallpaperImageView image;
        Wallpaper wallpaper;
        WallpaperDetailModel detailModel;
        /**
         * Loads the similar wallpapers for this page; its WallPapersInfo also supplies the upack
         * used in reports and the list handed to a new detail screen.
         */
        SimilarWallpapers.SimilarWallpapersPresenter presenter;
        public SettingWallpaperMenu settingMenu;
    }

    /**
     * Builds one page per wallpaper and handles the clicks inside pages: retry, tags, apply and
     * set-target buttons, load-more tips and similar-wallpaper items.
     */
    private class WallpaperPagerAdapter extends PagerAdapter implements View.OnClickListener, SettingWallpaperMenu.VisibilityListener {

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The page's root view is also the key object, which isViewFromObject matches by
            // identity.
            return createPage(container, position);
        }

        @Override
        public int getCount() {
            // A null list counts as empty.
            return wallpapers == null ? 0 : wallpapers.size();
        }

        /**
         * Finds the full-height layout that is shown while the toolbar is open, its retry button
         * and its image, which scales to fit the height first.
         */
        private void bindBigType(PageItem item, View pageView, final Wallpaper wallpaper) {
            item.bigTypeLayout = pageView.findViewById(R.id.wallpaper_bigtype_layout);
            item.bigTypeRetry = pageView.findViewById(R.id.wallpaper_bigtype_retry);
            item.bigTypeRetry.setOnClickListener(this);
            ImageView bigTypeRetryIcon = (ImageView) item.bigTypeRetry.findViewById(R.id.wallpaper_bigtype_refresh_icon);
            Drawable retryDrawable = getResources().getDrawable(R.drawable.icon_btn_refresh);
            // The retry icon is white in its first state and white at 0x66 alpha, about 40%
            // opacity, in its second.
            TintedStateDrawable retry = new TintedStateDrawable(retryDrawable,
                    new int[] { Color.WHITE, 0x66ffffff },
                    new PorterDuff.Mode[] { PorterDuff.Mode.SRC_IN, PorterDuff.Mode.SRC_IN });
            bigTypeRetryIcon.setImageDrawable(retry);

            // add progress tips for big type download
            item.bigTypeProgress = (TextView) pageView.findViewById(R.id.wallpaper_bigtype_wallpaper_progress);
            item.bigTypeImage = (WallpaperImageView) pageView.findViewById(R.id.wallpaper_bigtype_img);
            item.bigTypeImage.setScaleType(WallpaperImageView.ScaleType.HeightFirst);
        }

        private void bindApplyButton(PageItem item, View pageView, final Wallpaper wallpaper) {
            // The PageItem is stored as the tag so the shared onClick can tell which page the
            // button belongs to.
            item.applyButton = (DownloadAndApplyButton) pageView.findViewById(R.id.apply_btn);
            item.applyButton.setOnClickListener(this);
            item.applyButton.setTag(item);
        }

        /**
         * Has to run after bindApplyButton, because the menu is handed item.applyButton; each of
         * the three set buttons is tagged with the PageItem for the shared onClick.
         */
        private void bindSettingMenu(PageItem item, View pageView, final Wallpaper wallpaper) {
            item.settingMenu = (SettingWallpaperMenu) pageView.findViewById(R.id.setting_wallpaper_layout);
            item.settingMenu.setApplyButton(item.applyButton);
            item.settingMenu.setVisibilityChanged(this);
            item.settingMenu.setTag(item);

            item.settingMenu.findViewById(R.id.set_home_screen).setOnClickListener(this);
            item.settingMenu.findViewById(R.id.set_home_screen).setTag(item);
            item.settingMenu.findViewById(R.id.set_lock_screen).setOnClickListener(this);
            item.settingMenu.findViewById(R.id.set_lock_screen).setTag(item);
            item.settingMenu.findViewById(R.id.set_both).setOnClickListener(this);
            item.settingMenu.findViewById(R.id.set_both).setTag(item);
        }

        /**
         * Builds a page in a fixed order: inflate it, set up the similar list and its header, bind
         * the sub-views, fill in name, uploader, likes and tags, then register the item and start
         * image loads. The item joins pageItems before any load starts, so load callbacks can find
         * it by URL.
         */
        public View createPage(ViewGroup container, int position) {
            final Wallpaper wallpaper = wallpapers.get(position);

            // Only the start page refreshes here; other pages refresh from onPageSelected.
            if (position == currentPosition) {
                updateFavoriteState(wallpaper);
                updateDownloadStatus(wallpaper);
            }

             /*
              * create page item layout from resource.
              */
            final PageItem item = new PageItem();
            View view = inflater.inflate(R.layout.wallpaper_detail_list, null);

            LoadMoreRecyclerView recyclerView = (LoadMoreRecyclerView)
                    view.findViewById(R.id.detail_list);

            View header = inflater.inflate(R.layout.gallery_img_item, null);
            recyclerView.setHeaderView(header);
            recyclerView.setHasFixedSize(true);
            recyclerView.setVerticalScrollBarEnabled(false);

            /*
             * initialize members
             */
            item.header = header;
            item.wallpaper = wallpaper;
            // Detail model for this wallpaper, used for illegal-content reports and download
            // reports, created with code "104".
            item.detailModel = new WallpaperDetailModel(wallpaper.aliasTitle, "104");
            item.rootView = (ViewGroup) view;
            item.recyclerView = recyclerView;
            item.adapter = new WallpaperRecyclerAdapter(getContext(), 7);
            // The adapter's item clicks come back to this pager adapter, so taps on similar
            // wallpapers reach the default branch of onClick.
            item.adapter.setClickListener(this);

            LinearLayoutManager llm = new LinearLayoutManager(getContext());
            llm.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(llm);

            item.recyclerView.setAdapter(item.adapter);

            item.appBar = (AppBarLayout) view.findViewById(R.id.main_appbar);
            // Ties the collapsing app bar's scroll to the image offset computed in
            // createOffsetListener.
            item.appBar.addOnOffsetChangedListener(createOffsetListener(item));

            /*
             * bind all the views
             */
            ((ModifiedCoordinatorLayout) item.rootView).setTouchDelegateView(item.recyclerView);
            ((ModifiedCoordinatorLayout) item.rootView).setWallpaperDetail(WallpaperDetail.this);

            // bindRecycler needs item.recyclerView and item.wallpaper set above, and bindInfo
            // reads from the header inflated earlier, not from the page view.
            bindRecycler(view, item);
            bindBigType(item, view, wallpaper);
            bindApplyButton(item, view, wallpaper);
            bindSettingMenu(item, view, wallpaper);
            bindInfo(item, header);

            item.image = (WallpaperImageView) view.findViewById(R.id.img);
            ViewGroup.LayoutParams lp = item.image.getLayoutParams();
            // The cast truncates, so a height of 960.44 becomes 960 px.
            lp.height = (int) imageHeight;
            item.image.setLayoutParams(lp);
            item.wallpaperLayout = view.findViewById(R.id.wallpaper_layout);

            item.position = position;
            item.retryView = view.findViewById(R.id.retry);
            item.retryView.setVisibility(GONE);
            // initial = true sets visibility at once, without the fade, to match the current
            // toolbar state.
            setPageVisibility(item, toolbarVisible, true);

            item.image.setScaleType(WallpaperImageView.ScaleType.WidthFirst);

            item.image.setOnTapListener(WallpaperDetail.this);
            item.bigTypeImage.setOnTapListener(WallpaperDetail.this);
            item.bigTypeLayout.setOnClickListener(WallpaperDetail.this);
            item.bigTypeImage.setTag(wallpaper);
            item.retryView.setOnClickListener(this);
            ImageView thumbRefreshIcon = (ImageView) item.retryView.findViewById(R.id.refresh_icon);
            Drawable retryDrawable = getResources().getDrawable(R.drawable.icon_btn_refresh);
            TintedStateDrawable retry = new TintedStateDrawable(retryDrawable,
                    new int[] { Color.WHITE, 0x66ffffff },
                    new PorterDuff.Mode[] { PorterDuff.Mode.SRC_IN, PorterDuff.Mode.SRC_IN });
            thumbRefreshIcon.setImageDrawable(retry);

            // Titles and authors longer than 19 characters keep their first 19 and gain "...", so
            // a 30-character title shows as 22 characters; an empty or null value shows "Other".
            String name = "Other";
            if (!TextUtils.isEmpty(wallpaper.title)) {
                name = wallpaper.title;
                if (name.length() > 19) {
                    name = name.substring(0, 19) + "...";
                }
            }

            item.nameText.setText(name);

            String author = "Other";
            if (!TextUtils.isEmpty(wallpaper.author)) {
                author = wallpaper.author;
                if (author.length() > 19) {
                    author = author.substring(0, 19) + "...";
                }
            }

            // The author is passed as the format argument of the uploaded_by string.
            String userUpload = String.format(getResources().getString(R.string.uploaded_by), author);

            item.uploaderText.setVisibility(VISIBLE);
            item.uploaderText.setText(userUpload);
            item.likeNumText.setText("" + wallpaper.download_count);

            // set user upload underline.
            item.userUploadText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            item.userUploadText.getPaint().setAntiAlias(true);
            item.userUploadText.setOnClickListener(this);

            // add tag.
            if (wallpaper.tags != null && wallpaper.tags.size() > 0) {
                // Each tag view carries its Tag object, which onClick reads back to open the
                // category list; tag names over 19 characters are cut in the same way as titles.
                for (int i = 0; i < wallpaper.tags.size(); i++) {
                    TextView tv = (TextView) inflater.inflate(R.layout.image_type_view, null);

                    String tagName = wallpaper.tags.get(i).tag_name;
                    if (!TextUtils.isEmpty(tagName) && tagName.length() > 19) {
                        tagName = tagName.substring(0, 19) + "...";
                    }

                    tv.setText(tagName);
                    tv.setOnClickListener(this);
                    tv.setTag(wallpaper.tags.get(i));
                    tv.setOnClickListener(this);
                    item.tagLayout.addView(tv);
                }
            }

            // Registered before any image load starts so callbacks can find it, and the view's tag
            // lets destroyItem recover the item.
            pageItems.add(item);
            view.setTag(item);
            container.addView(view);

            // hasBitmap also puts any cached big or preview bitmap into both image views.
            boolean hasImage = hasBitmap(item);

            // Type 10 always loads; otherwise a page that already has a cached big or preview
            // bitmap skips loading entirely.
            if (type == 10 || !hasImage) {
                // A cached thumbnail is shown at once as the temporary bitmap; without one, the
                // thumbnail is requested.
                if (wallpaper.getThumbBitmap() == null) {
                    loadThumbnail(wallpaper.thumbnailUrl);
                } else {
                    item.image.setTempBitmap(wallpaper.getThumbBitmap());
                    item.bigTypeImage.setTempBitmap(wallpaper.getThumbBitmap());
                }

                // Only the current page loads the full preview and its list thumbs; neighbouring
                // pages wait for onPageSelected.
                if (position == viewPager.getCurrentItem()) {
                    loadPreview(item.wallpaper.previewUrl);
                    item.adapter.setThumbLoadEnabled(true);
                } else {
                    item.adapter.setThumbLoadEnabled(false);
                }
            }

            return view;
        }

        /**
         * Reads every info view from the list header, so it depends on the header inflated in
         * createPage.
         */
        private void bindInfo(PageItem item, View pageView) {
            item.infoLayout = pageView.findViewById(R.id.img_info_layout);
            item.info = pageView.findViewById(R.id.img_info);
            item.nameText = (TextView) item.infoLayout.findViewById(R.id.img_name);
            item.uploaderText = (TextView) item.infoLayout.findViewById(R.id.img_uploader);
            item.userUploadText = (TextView) item.infoLayout.findViewById(R.id.user_upload);
            item.likeNumText = (TextView) item.infoLayout.findViewById(R.id.img_like_num);
            item.tagLayout = (FlowLayout) item.infoLayout.findViewById(R.id.img_type_layout);
        }

        /**
         * Undoes createPage: it removes the view, drops the item from pageItems, releases its
         * bitmaps and cancels any thumbnail or preview requests for its URLs that are still
         * pending.
         */
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);

            PageItem item = (PageItem) (((View) object).getTag());
            if (item != null) {
                pageItems.remove(item);
                releaseBitmaps(item);

                Wallpaper wallpaper = item.wallpaper;
                // Removing the entry from imageCache also keeps onDetachedFromWindow from
                // cancelling the same request again.
                ImageLoader.ImageContainer imageContainer = imageCache.remove(wallpaper.thumbnailUrl);
                if (imageContainer != null) {
                    imageContainer.cancelRequest();
                }

                imageContainer = imageCache.remove(wallpaper.previewUrl);
                if (imageContainer != null) {
                    imageContainer.cancelRequest();
                }
            }
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Sets up loading of similar wallpapers: it binds the load-more footer and the empty view,
         * creates a presenter that reports through LoadMoreCallbackImpl, asks for the next page
         * when the list reaches its end, and starts the first load at once with refresh.
         * item.adapter and item.recyclerView have to be set before it runs.
         */
        public void bindRecycler(View pageView, final PageItem item) {
            item.relevanceTips = pageView.findViewById(R.id.load_relevance_tips);
            item.recyclerView.setCanLoadMore(true);
            bindLoadMoreView(item);
            bindEmptyView(item, pageView);

            item.loadMoreCallback = new LoadMoreCallbackImpl(item);
            item.presenter = new SimilarWallpapers.SimilarWallpapersPresenter(getContext(),
                    item.loadMoreCallback, item.wallpaper.aliasTitle);
            item.recyclerView.setOnLoadMoreListener(new LoadMoreRecyclerView.OnLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    item.presenter.loadNextPage();
                }
            });

            // initial refresh, start load similar images data.
            item.presenter.refresh();
        }

        /**
         * Turns presenter events into footer and empty-view states for one page; it captures the
         * page's adapter and list when constructed, so both have to exist first.
         */
        private class LoadMoreCallbackImpl implements SimilarWallpapers.SimilarWallpapersView {

            private WallpaperRecyclerAdapter adapter;
            private LoadMoreRecyclerView recyclerView;
            private PageItem item;
            private Wallpaper wallpaper;

            public LoadMoreCallbackImpl(final PageItem item) {
                this.item = item;
                this.wallpaper = item.wallpaper;
                this.adapter = item.adapter;
                this.recyclerView = item.recyclerView;
            }

            /**
             * Shows the tips text, which is clickable and retries through the loadmore_tips case
             * in onClick.
             */
            @Override
            public void onLoadMoreError() {
                item.loadMoreView.setVisibility(VISIBLE);
                item.loadMoreProgress.setVisibility(GONE);
                item.emptyView.setVisibility(GONE);
                item.loadMoreTips.setVisibility(View.VISIBLE);
            }

            /**
             * Hides the whole footer and stops any further load-more calls for this page.
             */
            @Override
            public void onNoMoreData() {
                item.loadMoreView.setVisibility(GONE);
                item.noMoreGroup.setVisibility(GONE);
                item.loadMoreProgress.setVisibility(GONE);
                item.loadMoreTips.setVisibility(GONE);
                item.recyclerView.setCanLoadMore(false);
            }

            @Override
            public void showLoading() {
                item.loadMoreView.setVisibility(VISIBLE);
                item.emptyView.setVisibility(GONE);
                item.loadMoreTips.setVisibility(GONE);
                item.loadMoreProgress.setVisibility(VISIBLE);
                item.noMoreGroup.setVisibility(GONE);
            }

            /**
             * Replaces the adapter contents with the list it is given rather than appending to
             * them.
             */
            @Override
            public void showWallpapers(final List<Wallpaper> list) {
                item.emptyView.setVisibility(GONE);

                if (recyclerView != null) {
                    recyclerView.hideLoadMoreView();
                }

                adapter.setWallpapers(list);
                adapter.notifyDataSetChanged();
            }

            /**
             * Shows the empty view and stops further load-more calls.
             */
            @Override
            public void hideLoading() {
                item.loadMoreView.setVisibility(GONE);
                item.emptyView.setVisibility(VISIBLE);
                recyclerView.setCanLoadMore(false);
            }

            @Override
            public Context getViewContext() {
                return recyclerView.getContext();
            }
        }

        /**
         * Inflates the footer with its progress, tips and no-more views; clicks on the tips and on
         * more_wallpaper go to this adapter's onClick.
         */
        private void bindLoadMoreView(final PageItem item) {
            item.loadMoreView = LayoutInflater.from(getContext()).
                    inflate(R.layout.wallpaper_detail_list_loadmore, null);
            item.loadMoreProgress = (ProgressBar) item.loadMoreView.findViewById(R.id.loadmore_progress);
            item.loadMoreProgress.setIndeterminateDrawable(new IndeterminateProgressDrawable(getContext(), 3));
            item.loadMoreTips = (TextView) item.loadMoreView.findViewById(R.id.loadmore_tips);
            item.noMoreGroup = item.loadMoreView.findViewById(R.id.nomore_group);
            item.moreWallpaper = (TextView) item.loadMoreView.findViewById(R.id.more_wallpaper);
            item.noMoreGroup.setVisibility(GONE);
            item.loadMoreTips.setOnClickListener(this);
            item.moreWallpaper.setOnClickListener(this);
            item.recyclerView.setLoadMoreView(item.loadMoreView);
        }

        private void bindEmptyView(final PageItem item, View pageView) {
            item.emptyView = pageView.findViewById(R.id.empty_view);

            // center the empty view in the space below the header once laid out.
            item.emptyView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            if (item.emptyView != null) {
                                // Removed on the first call, so the translation is computed only
                                // once.
                                LayoutListenerUtils.removeLayoutListener(item.emptyView, this);
                            }

                            if (item == null || item.header == null || item.emptyView == null) {
                                return;
                            }

                            ViewGroup viewGroup = (ViewGroup) (item.emptyView.getParent());
                            // For example, a 1200 px parent with a 400 px header gives belowHeight
                            // 800, so the view moves to 400 + 400 = 800 px.
                            int belowHeight = viewGroup.getHeight() - item.header.getHeight();
                            item.emptyView.setTranslationY(item.header.getHeight() +
                                    belowHeight / 2.0f);
                        }
                    }
            );
        }

        /**
         * Prefers the full big bitmap and falls back to the preview bitmap, both held on the
         * Wallpaper object.
         */
        private boolean hasBitmap(PageItem item) {
            Bitmap bigBitmap = item.wallpaper.getBigBitmap();
            if (bigBitmap == null) {
                bigBitmap = item.wallpaper.getPreviewBitmap();
            }

            if (bigBitmap != null) {
                item.image.setSrcBitmap(bigBitmap);
                item.bigTypeImage.setSrcBitmap(bigBitmap);
                return true;
            }

            return false;
        }

        /**
         * One handler for every clickable inside pages, keyed by view id; a view with no case here
         * goes to openWallpaperDetail, which acts only when the view's tag is a Wallpaper.
         */
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.user_upload: {
                    String urlFormat = "http://img.wallpaper.example/declaration.html?country=%s&lang=%s";
                    // The page address is filled in from the current locale's country and language
                    // codes.
                    Locale locale = getResources().getConfiguration().locale;
                    Intent intent = new Intent(getContext(), WebViewActivity.class);
                    intent.putExtra("title", getContext().getString(R.string.user_upload));
                    intent.putExtra("url", String.format(urlFormat, locale.getCountry(), locale.getLanguage()));
                    getContext().startActivity(intent);
                    reportClick(9);
                }
                break;
                // Both retry buttons hide the retry views of the current page and request its
                // preview again.
                case R.id.retry:
                case R.id.wallpaper_bigtype_retry: {
                    PageItem item = findItemByPage(viewPager.getCurrentItem());
                    if (item != null) {
                        setRetryVisible(item, false);
                    }

                    loadPreview(item.wallpaper.previewUrl);
                }
                break;
                case R.id.img_type: {
                    Wallpaper.Tag tag = (Wallpaper.Tag) v.getTag();
                    if (tag != null) {
                        Intent intent = new Intent(getContext(), WallpaperCategoryListActivity.class);
                        intent.putExtra("from_tag", true);
                        intent.putExtra("tag_info", tag);
                        getContext().startActivity(intent);
                    }
                    reportClick(3);
                }
                break;
                case R.id.apply_btn: {
                    handleApplyClick((PageItem) (v.getTag()));
                    reportClick(8);
                }
                break;
                case R.id.set_home_screen: {
                    // pendingSetType records the target so onWallpaperChanged can report it when
                    // the system broadcast confirms the change.
                    pendingSetType = 1;
                    PageItem item = (PageItem) (v.getTag());
                    item.settingMenu.hide(1);
                    setWallpaperAsync(item, 1);
                }
                break;
                case R.id.set_lock_screen: {
                    // The lock screen is set at once from the local file through saveConfig, and
                    // success is reported right away with source 2 instead of waiting for the
                    // wallpaper-changed broadcast; status 4 drops to 2 before the button steps on.
                    PageItem item = (PageItem) (v.getTag());
                    item.settingMenu.hide(2);
                    saveConfig(item);
                    if (item.applyButton.getCurrentStatus() == 4) {
                        item.applyButton.setCurrentStatus(2);
                    }
                    item.applyButton.nextStatus();
                    onWallpaperApplied(item, true, 2);
                }
                break;
                case R.id.set_both: {
                    pendingSetType = 3;
                    PageItem item = (PageItem) (v.getTag());
                    item.settingMenu.hide(3);
                    // For both targets, the lock screen is set first through saveConfig, then the
                    // home screen through setWallpaperAsync with type 3.
                    saveConfig(item);
                    setWallpaperAsync(item, 3);
                }
                break;
                case R.id.loadmore_tips: {
                    PageItem item = findItemByPage(viewPager.getCurrentItem());
                    if (item != null) {
                        // Retries loading the next page after an error.
                        item.presenter.loadNextPage();
                    }
                }
                break;
                default: {
                    openWallpaperDetail(v);
                    reportClick(5);
                }
            }
        }

        private void setLockWallpaperPath(String path) {
            setLockWallpaperBitmap(path);
        }

        /**
         * Looks up setBitmapToLockWallpaper on WallpaperManager by reflection; when the method is
         * missing or fails, the exception is caught and printed and the lock wallpaper stays as it
         * was.
         */
        private void setLockWallpaperBitmap(String path) {
            try {
                WallpaperManager wallpaperManager = WallpaperManager.getInstance(getContext());
                Method method = wallpaperManager.getClass().getMethod("setBitmapToLockWallpaper", Bitmap.class);
                method.invoke(wallpaperManager, BitmapFactory.decodeFile(path));
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }

        /**
         * Writes the id, time, version 1 and local path as JSON to config.json, replacing any
         * earlier file, then sets the lock wallpaper from the same path. A failed write is not
         * reported and the lock wallpaper is still attempted.
         */
        private void saveConfig(PageItem item) {
            Wallpaper wallpaper = item.wallpaper;
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("id", wallpaper.aliasTitle);
                jsonObject.put("time", System.currentTimeMillis());
                jsonObject.put("ver", 1);
                jsonObject.put("path", wallpaper.localImagePath);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The directory is created when missing so the config file can be opened inside it.
            File dir = DataConfig.getStorageFile("CMWallpaperHd" + File.separator + "HDConfig");

            if (!dir.exists()) {
                dir.mkdirs();
            }

            File configFile = new File(dir, "config.json");
            FileOutputStream fout = null;

            try {
                byte[] data = jsonObject.toString().getBytes();
                fout = new FileOutputStream(configFile);
                fout.write(data);
                fout.flush();
                fout.close();
                fout = null;
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (IOException e) {
            }

            setLockWallpaperPath(wallpaper.localImagePath);
        }

        private void handleApplyClick(final PageItem item) {
            Wallpaper wallpaper = item.wallpaper;
            // Statuses other than 2 and 4 start a download; statuses 2 and 4 apply the downloaded
            // file, which needs a non-empty localImagePath. Both paths go ahead only when a
            // requester is set and returns false.
            if (item.applyButton.getCurrentStatus() != 2 && item.applyButton.getCurrentStatus() != 4) {
                if (permissionsRequester != null && permissionsRequester.get() != null
                        && !permissionsRequester.get().checkApplyAllowed(item, 0)) {
                    applyWallpaperItem(item);
                }
            } else if (!TextUtils.isEmpty(wallpaper.localImagePath) && permissionsRequester != null
                    && permissionsRequester.get() != null
                    && !permissionsRequester.get().checkApplyAllowed(item, 2)) {
                if (launcherClient != null && launcherClient.isServiceEnabled()) {
                    // With the launcher service enabled, the first tap opens the set menu and the
                    // next closes it with source 4.
                    if (!item.settingMenu.isShownIdle()) {
                        item.applyButton.setTempStatus(5);
                        item.settingMenu.show();
                    } else {
                        item.settingMenu.hide(4);
                        item.applyButton.setTempStatus(6);
                        UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_set",
                                "click", "4", "result", "0", "wid",
                                item.wallpaper.aliasTitle, "tab", "" + type);
                        Log.d("beautify_apkwp_wallpaper_set", "downAndShowMenu");
                    }
                } else {
                    // Without the launcher service, the wallpaper is set directly with target 0.
                    setWallpaperAsync(item, 0);
                }
            }
        }

        /**
         * Opens a similar wallpaper. Live wallpapers (mType 1) go to a preview screen when they
         * have previews and to the store page otherwise, and static ones open a new detail screen
         * seeded with this page's whole similar list.
         */
        private void openWallpaperDetail(View view) {
            int currentPosition = viewPager.getCurrentItem();
            PageItem currentItem = findItemByPage(currentPosition);
            Wallpaper wallpaper = (Wallpaper) view.getTag();

            if (currentItem == null || wallpaper == null) {
                return;
            }

            // The similar list has to be loaded; until then, taps on items do nothing.
            WallPapersInfo info = currentItem.presenter.getWallPapersInfo();

            if (info == null || info.wallpapers == null) {
                return;
            }

            // Place of the wallpaper in the similar list, or -1 if the list does not contain it.
            int position = info.wallpapers.indexOf(wallpaper);

            if (wallpaper.mType == 1) {
                String url = wallpaper.lwpApkUrl;
                if (TextUtils.isEmpty(url)) {
                    return;
                }

                if (wallpaper.previews != null && wallpaper.previews.size() > 0) {
                    Intent liveWallpaper = LiveWallpaperActivity.createIntent(getContext(), wallpaper, false);
                    getContext().startActivity(liveWallpaper);
                } else {
                    // Appends a referrer query parameter to the store URL before opening the
                    // market.
                    url += "&referrer=utm_source%3Dcml_wallpaperapk_lwp";
                    IntentLauncher.openMarket(getContext(), url);
                }
            } else {
                reportPageEvents(true, "2", false, "",
                        false, "", currentItem);
                Intent intent = new Intent(getContext(), WallpaperDetailActivity.class);
                Bundle extras = new Bundle();
                extras.putString("wallpaper_id", wallpaper.aliasTitle);
                // The list travels through WallpaperInfoCache under the wallpaper id rather than
                // in the extras; type 7 is the value reportClick maps to class "3".
                WallpaperInfoCache.getInstance().put(wallpaper.aliasTitle, info);
                extras.putInt("index", position);
                extras.putInt("type", 7);
                intent.putExtras(extras);
                getContext().startActivity(intent);
            }
        }

        /**
         * Sources 1 and 3 are the home and both targets, which have already moved the button
         * through setWallpaperAsync; any other source, including lock (2) and dismiss (4), sets
         * temporary status 6.
         */
        @Override
        public void onVisibilityChanged(Object userData, int source) {
            if (userData instanceof PageItem) {
                if (source != 1 && source != 3) {
                    PageItem item = (PageItem) userData;
                    item.applyButton.setTempStatus(6);
                }
            }
        }
    }

    /**
     * Requests the thumbnail at the real screen width and a height of 320 dp;
     * ThumbnailLoadCallback receives the result and matches it to pages by URL.
     */
    private void loadThumbnail(String url) {
        ImageLoadListener listener = new ImageLoadListener(thumbnailCallback, imageCache, url);

        imageLoader.get(url, listener, ScreenUtils.getRealWidth(getContext()), DensityUtils.dipToPx(320f),
                ImageView.ScaleType.CENTER);
    }

    /**
     * Requests the preview at the real screen size; PreviewLoadCallback hands the result to
     * onBitmapLoaded.
     */
    private void loadPreview(String url) {
        ImageLoadListener listener = new ImageLoadListener(previewCallback, imageCache, url);
        imageLoader.get(url, listener, ScreenUtils.getRealWidth(getContext()), ScreenUtils.getRealHeight(getContext()),
                ImageView.ScaleType.CENTER);
    }

    /**
     * Both result overloads behave the same; a failed load arrives with a null bitmap, which is
     * ignored, so any thumbnail already shown stays.
     */
    private class ThumbnailLoadCallback implements JsonCallbacks.JsonResultCallback<Pair<String, Bitmap>> {
        @Override
        public void onResult(JSONObject requestParams, Pair<String, Bitmap> result) {
            setThumbnail(result);
        }

        @Override
        public void onResult(JSONObject requestParams, int code, Pair<String, Bitmap> result) {
            setThumbnail(result);
        }

        private void setThumbnail(Pair<String, Bitmap> result) {
            if (result != null) {
                String url = result.first;
                if (!TextUtils.isEmpty(url)) {
                    Bitmap bitmap = result.second;
                    if (bitmap != null) {
                        for (PageItem item : pageItems) {
                            // Every instantiated page with this thumbnail URL receives it, so
                            // pages sharing a URL all update.
                            if (url.equals(item.wallpaper.thumbnailUrl)) {
                                item.image.setTempBitmap(bitmap);
                                item.bigTypeImage.setTempBitmap(bitmap);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Both overloads pass the result to onBitmapLoaded, including failures with a null bitmap.
     */
    private class PreviewLoadCallback implements JsonCallbacks.JsonResultCallback<Pair<String, Bitmap>> {
        @Override
        public void onResult(JSONObject requestParams, Pair<String, Bitmap> result) {
            onBitmapLoaded(result);
        }

        @Override
        public void onResult(JSONObject requestParams, int code, Pair<String, Bitmap> result) {
            onBitmapLoaded(result);
        }
    }

    /**
     * Connects a Volley image request to a result callback. It is static and holds the callback
     * weakly, so a pending request does not keep the detail view alive, and the request's
     * container stays in imageCache while pending so it can be cancelled.
     */
    private static class ImageLoadListener implements ImageLoader.ImageListener {
        private WeakReference<JsonCallbacks.JsonResultCallback<Pair<String, Bitmap>>> callbackRef;
        private HashMap<String, ImageLoader.ImageContainer> imageCache;
        private String url;

        public ImageLoadListener(JsonCallbacks.JsonResultCallback<Pair<String, Bitmap>> callback,
                                 HashMap<String, ImageLoader.ImageContainer> imageCache, String url) {
            this.callbackRef = new WeakReference<JsonCallbacks.JsonResultCallback<Pair<String, Bitmap>>>(callback);
            this.imageCache = imageCache;
            this.url = url;
        }

        @Override
        public void onErrorResponse(VolleyError volleyError) {
            // Once the callback is gone, the failure is dropped without touching the map.
            if (callbackRef == null || callbackRef.get() == null) {
                return;
            }

            // A failure is reported as the URL paired with a null bitmap.
            Pair<String, Bitmap> result = Pair.create(url, null);
            callbackRef.get().onResult(null, 0, result);
            imageCache.remove(url);
        }

        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
            if (callbackRef == null || callbackRef.get() == null) {
                return;
            }

            // Volley's ImageLoader first calls onResponse with isImmediate true; a null bitmap at
            // that point means the image was not in memory and the request is still running.
            if (response.getBitmap() != null) {
                // The container's request URL is passed on, and pages are matched against it.
                Pair<String, Bitmap> result = Pair.create(response.getRequestUrl(), response.getBitmap());
                callbackRef.get().onResult(null, result);
                imageCache.remove(url);
            }

            if (isImmediate && response.getBitmap() == null) {
                // Stored only while pending, so destroyItem and onDetachedFromWindow can cancel
                // the request.
                imageCache.put(url, response);
            }
        }
    }

    /**
     * Sets the preview, or null on failure, as the source of both image views on each page with
     * this URL. Retry shows only when the load failed while a thumbnail is on screen: a failed
     * preview over a thumbnail shows retry, and a success hides it.
     */
    private void onBitmapLoaded(Pair<String, Bitmap> result) {
        if (result == null || TextUtils.isEmpty(result.first)) {
            return;
        }

        for (PageItem item : pageItems) {
            if (result.first.equals(item.wallpaper.previewUrl)) {
                item.image.setSrcBitmap(result.second);
                item.bigTypeImage.setSrcBitmap(result.second);
                if (result.second == null && item.image.getTempBitmap() != null) {
                    setRetryVisible(item, true);
                } else {
                    setRetryVisible(item, false);
                }
            }
        }
    }

    /**
     * Keeps the normal and big-type retry views in step; a page without a retry view is left
     * alone.
     */
    private void setRetryVisible(PageItem item, boolean isVisible) {
        if (item.retryView == null) return;
        if (isVisible) {
            item.retryView.setVisibility(View.VISIBLE);
            item.bigTypeRetry.setVisibility(View.VISIBLE);
        } else {
            item.retryView.setVisibility(View.GONE);
            item.bigTypeRetry.setVisibility(View.GONE);
        }
    }

    /**
     * Finishes a set attempt: it moves the button, shows a toast, counts the set toward the rating
     * prompt, and reports action "17" on success or "18" on failure plus a set event carrying the
     * source. Source 5 leaves the button unchanged.
     */
    private void onWallpaperApplied(final PageItem item, final boolean succeed, final int from) {
        ThreadUtils.runOnThreadDelayed(0, new Runnable() {
            @Override
            public void run() {
                if (from != 5) {
                    if (succeed) {
                        // On success, statuses 4 and above drop to 3 and the button steps on to
                        // applied. On failure, statuses up to 2 go to 3 and it steps back, so the
                        // user can retry.
                        if (item.applyButton.getCurrentStatus() >= 4) {
                            // For example, status 5 on success first becomes 3, then nextStatus
                            // steps on from 3.
                            item.applyButton.setCurrentStatus(3);
                        }

                        item.applyButton.nextStatus();
                    } else {
                        if (item.applyButton.getCurrentStatus() <= 2) {
                            item.applyButton.setCurrentStatus(3);
                        }

                        item.applyButton.previousStatus();
                    }
                }

                int resId = succeed ? R.string.wallpaper_set_suc : R.string.wallpaper_set_fail;
                Toast.makeText(getContext(), resId, Toast.LENGTH_LONG).show();

                // The count rises on failure as well as on success.
                int applyCount = LauncherSettings.getInstance().getSetWallpaperCount();
                LauncherSettings.getInstance().setSetWallpaperCount(applyCount + 1);

                maybePromptRating();

                final String action = succeed ? "17" : "18";
                reportPageEvents(true, action, false, "",
                        false, "", item);
                UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_set",
                        "click", String.valueOf(from), "result",
                        succeed ? "0" : "1", "wid", item.wallpaper == null ? "" : item.wallpaper.aliasTitle,
                        "tab", "" + type);
                Log.d("beautify_apkwp_wallpaper_set", "onSetWallPaper from = " + String.valueOf(from) + " success=" + succeed);
            }
        }, 0);
    }

    /**
     * Registers at most once, since a non-null receiver field means it is already registered.
     */
    private void registerWallpaperReceiver() {
        if (getContext() == null) {
            return;
        }

        if (wallpaperChangeReceiver == null) {
            wallpaperChangeReceiver = new WallpaperChangeReceiver();
            IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
            getContext().getApplicationContext().registerReceiver(wallpaperChangeReceiver, intentFilter);
        }
    }

    /**
     * Errors from unregistering are swallowed, and the field is cleared in every case so a later
     * attach can register again.
     */
    private void unregisterWallpaperReceiver() {
        if (getContext() == null) {
            return;
        }

        if (wallpaperChangeReceiver != null) {
            try {
                getContext().getApplicationContext().unregisterReceiver(wallpaperChangeReceiver);
            } catch (Exception e) {
            } finally {
                wallpaperChangeReceiver = null;
            }
        }
    }

    /**
     * For example, events at 10000 ms and 11500 ms report only the first; because the time is
     * updated on every event, a steady stream 1.5 s apart reports nothing after the first.
     * pendingSetType is cleared either way.
     */
    private void onWallpaperChanged() {
        long currentTime = System.currentTimeMillis();
        // ignore change events that follow within two seconds.
        if (lastWallpaperChangeTime <= 0 || currentTime - lastWallpaperChangeTime > 2000) {
            PageItem item = findItemByPage(viewPager.getCurrentItem());
            if (item != null) {
                // The reported source is the pending target set by the set buttons, or -1 when
                // none was recorded.
                onWallpaperApplied(item, true, pendingSetType);
            }
        }

        pendingSetType = -1;

        lastWallpaperChangeTime = currentTime;
    }

    /**
     * Clears the wallpaper memory and disk caches on every wallpaper change, whether or not this
     * screen made it, then reports the change.
     */
    private class WallpaperChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            WallpaperCacheUtils.clearMemoryCache();
            WallpaperCacheUtils.clearDiskCache();

            onWallpaperChanged();
        }
    }

    /**
     * Returns the instantiated page at this pager index, or null when the pager has not created
     * it.
     */
    private PageItem findItemByPage(int page) {
        for (PageItem item : pageItems) {
            if (item.position == page) {
                return item;
            }
        }
        return null;
    }

    /**
     * Shows or hides a page's big-type layout; initial skips the fade, and otherwise
     * animateVisibility fades it over 300 ms.
     */
    private void setPageVisibility(PageItem item, boolean visible, boolean initial) {
        if (visible) {
            item.bigTypeLayout.setVisibility(VISIBLE);
        } else {
            item.bigTypeLayout.setVisibility(GONE);
        }

        item.bigTypeImage.setScaleType(WallpaperImageView.ScaleType.HeightFirst);

        if (initial) {
            item.bigTypeLayout.setVisibility(visible ? VISIBLE : GONE);
        } else {
            animateVisibility(item, visible);
        }
    }

    /**
     * Fades from 0 to 1 when showing and from 1 to 0 when hiding, then sets the final visibility
     * in onAnimationEnd, so a layout being hidden stays visible through the fade.
     */
    private void animateVisibility(final PageItem item, final boolean visible) {
        float fromAlpha = visible ? 0f : 1f;
        float toAlpha = visible ? 1f : 0f;

        AlphaAnimation alphaAnimation = new AlphaAnimation(fromAlpha, toAlpha);
        alphaAnimation.setDuration(300);
        item.bigTypeLayout.setAnimation(alphaAnimation);
        alphaAnimation.start();
        alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (item.bigTypeLayout != null) {
                    item.bigTypeLayout.setVisibility(visible ? VISIBLE : GONE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    public void onScreenShown() {
    }

    /**
     * Sends the same enter, viewing-time and shown-items report as a page change, for the current
     * page, then restarts the timer.
     */
    public void reportPageResume() {
        PageItem item = findItemByPage(viewPager.getCurrentItem());
        if (item != null) {
            reportPageEvents(true, "11", true, "15",
                    true, "4", item);
            pageStartTime = System.currentTimeMillis();
        }
    }

    /**
     * Picks the class value from type: 12 or 13 give "4", 7 gives "3", and any other type gives
     * "1" on the start page and "2" after swiping away. For example, type 3 on the start page
     * reports class "1". The wallpaper id is "0" when no current page exists.
     */
    private void reportClick(int click) {
        String clz = "2";
        if (type == 12 || type == 13) {
            clz = "4";
        } else if (type == 7) {
            clz = "3";
        } else {
            clz = viewPager.getCurrentItem() == currentPosition ? "1" : "2";
        }

        PageItem item = findItemByPage(viewPager.getCurrentItem());
        String id = "0";
        if (item != null) {
            id = item.wallpaper.aliasTitle;
        }

        UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_detail", "class", clz,
                "click", "" + click, "wtype", "1", "wid", id, "tab", "" + type);
    }

    /**
     * Builds the popup on the first call, then shows it at the top right, offset by the button's
     * width horizontally and placed at the button's screen y. Touches outside the layout's bounds
     * and MENU or BACK key presses dismiss it.
     */
    private void showMenu() {
        if (menuPopup == null) {

            final View layout = inflater.inflate(R.layout.report_menu_layout, null);

            layout.findViewById(R.id.report_tv).setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    showReportDialog();
                    menuPopup.dismiss();
                }
            });

            menuPopup = new PopupWindow(layout, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
            menuPopup.setFocusable(true);
            menuPopup.setOutsideTouchable(true);
            // Colour 0 makes the popup background fully transparent.
            ColorDrawable dw = new ColorDrawable(0);
            menuPopup.setBackgroundDrawable(dw);
            layout.setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (!isInsideView(event.getX(), event.getY(), layout)) {
                        if (menuPopup != null) {
                            menuPopup.dismiss();
                        }
                        return true;
                    }
                    return false;
                }
            });

            layout.setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    if ((keyCode == KeyEvent.KEYCODE_MENU
                            || keyCode == KeyEvent.KEYCODE_BACK)
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        if (menuPopup != null && menuPopup.isShowing()) {
                            menuPopup.dismiss();
                        }
                        return true;
                    }

                    return false;
                }
            });

            menuPopup.setAnimationStyle(R.style.menushow);
        }

        menuPopup.update();
        int[] location = new int[2];
        menuButton.getLocationOnScreen(location);
        menuPopup.showAtLocation(menuButton, Gravity.TOP | Gravity.RIGHT, menuButton.getWidth(), location[1]);
    }

    /**
     * Compares the touch coordinates with the view's bounds in its parent; a point exactly on an
     * edge counts as outside because every test is strict.
     */
    private boolean isInsideView(float x, float y, View view) {
        return (view.getLeft() < x && view.getRight() > x && view.getTop() < y && view.getBottom() > y);
    }

    /**
     * Reports the chosen reason for the current page's wallpaper and shows a short confirmation;
     * nothing happens when no current page exists.
     */
    private void showReportDialog() {
        final PageItem item = findItemByPage(viewPager.getCurrentItem());
        if (item == null) {
            return;
        }

        if (reportDialog != null) {
            reportDialog.dismiss();
            reportDialog = null;
        }

        reportDialog = new ReportDialog(getContext(), item.wallpaper);
        reportDialog.setOnReasonSelectedListener(new ReportDialog.OnReasonSelectedListener() {
            @Override
            public void onReasonSelected(int reason) {
                item.detailModel.reportIllegalWallpaper(item.wallpaper.aliasTitle, "" + reason);
                Toast.makeText(getContext(), R.string.report_success, Toast.LENGTH_SHORT).show();
            }
        });
        reportDialog.show();
        reportClick(7);
    }

    /**
     * setType is the set target (0 from the apply button, 1 home, 3 both), not the list category
     * used for reporting.
     */
    public void setWallpaperAsync(final PageItem item, final int setType) {
        if (item == null) {
            return;
        }

        final Wallpaper wallpaper = item.wallpaper;

        // Decoding and setting run on a ThreadUtils worker, while the button steps on at once on
        // the calling thread, before the set has finished.
        ThreadUtils.runOnThread(2, new Runnable() {
            @Override
            public void run() {
                try {
                    Bitmap bitmap = BitmapFactory.decodeFile(wallpaper.localImagePath, null);
                    // The decoded bitmap is handed to WallpaperBitmapSaver as a further task
                    // through the same ThreadUtils queue.
                    ThreadUtils.runOnThread(2, new WallpaperBitmapSaver(item, bitmap, setType));
                } catch (OutOfMemoryError e) {
                    // When decoding runs out of memory, the file is streamed straight to
                    // WallpaperManager; if that fails too, a failure toast is shown.
                    try {
                        WallpaperManager.getInstance(getContext()).setStream(
                                new FileInputStream(new File(wallpaper.localImagePath)));
                    } catch (Throwable ex) {
                        Toast.makeText(getContext(), R.string.wallpaper_set_fail, Toast.LENGTH_LONG).show();
                        System.gc();
                    }
                }
            }
        });

        // For the home and both targets, status 4 drops to 2 first, so nextStatus moves on from 2.
        if (setType != 0 && item.applyButton.getCurrentStatus() == 4) {
            item.applyButton.setCurrentStatus(2);
        }

        item.applyButton.nextStatus();
    }

    /**
     * Sets the home wallpaper from a decoded bitmap. On API 19 and later it first tries
     * setBitmapWallpaper; when that is not possible or fails, it compresses the bitmap to JPEG at
     * quality 100 and sets it as a stream with the bitmap's size. The multi-screen flag is passed
     * inverted, and only failures are reported here, success being left to the wallpaper-changed
     * broadcast.
     */
    private class WallpaperBitmapSaver implements Runnable {
        private PageItem item;
        private Bitmap decodedBitmap;
        private int setType;

        WallpaperBitmapSaver(PageItem pageItem, Bitmap bitmap, int setType) {
            this.item = pageItem;
            this.decodedBitmap = bitmap;
            this.setType = setType;
        }

        @Override
        public void run() {
            Bitmap bitmap = decodedBitmap;
            // raw image data is not kept here.
            byte[] buffer = null;
            ByteArrayStream byteArrayOutputStream = null;
            ByteArrayInputStream inputStream = null;

            try {
                boolean result = false;

                // set bitmap to wallpaper.
                if (Build.VERSION.SDK_INT >= 19) {
                    try {
                        if (bitmap == null) {
                            bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, null);
                        }
                    } catch (OutOfMemoryError e) {
                    }

                    if (bitmap != null) {
                        result = WallpaperSetter.setBitmapWallpaper(getContext(), bitmap,
                                !item.wallpaper.isMultiScreen(), true, false);
                    }
                }

                if (result) {
                    return;
                }

                // With no bitmap, a stream is set only when raw bytes are present; either way the
                // method returns here.
                if (bitmap == null) {
                    if (buffer != null) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
                        inputStream = new ByteArrayInputStream(buffer, 0, buffer.length);
                        WallpaperSetter.setStreamWallpaper(getContext(), !item.wallpaper.isMultiScreen(),
                                inputStream, options.outWidth, options.outHeight, true, false);
                    }
                    return;
                }

                // set stream
                byteArrayOutputStream = new ByteArrayStream();
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
                // Reads the stream's buffer up to size(), the number of bytes written.
                inputStream = new ByteArrayInputStream(byteArrayOutputStream.getBuffer(),
                        0, byteArrayOutputStream.size());
                WallpaperSetter.setStreamWallpaper(getContext(), !item.wallpaper.isMultiScreen(),
                        inputStream, bitmap.getWidth(), bitmap.getHeight(), true, false);
            } catch (final Exception e) {
                e.printStackTrace();
                // Any exception becomes a failure report with the set target as its source.
                onWallpaperApplied(item, false, setType);
            } finally {
                // Both streams are closed in finally whether the set succeeded or failed, and
                // close errors are ignored.
                if (byteArrayOutputStream != null) {
                    try {
                        byteArrayOutputStream.close();
                    } catch (IOException e) {
                    }
                }
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                    }
                }
            }
        }
    }

    /**
     * The button stays disabled until a download broadcast steps it on (downloaded) or back (not
     * yet downloaded).
     */
    public void applyWallpaperItem(PageItem item) {
        if (item == null || item.presenter == null) {
            return;
        }

        Wallpaper wallpaper = item.wallpaper;
        item.presenter.startDownload(getContext(), wallpaper);

        // Steps the button on right after the download request, before any progress broadcast
        // arrives.
        item.applyButton.nextStatus();

        reportPageEvents(true, "12", false, "", false, "", item);
        reportClick(1);
    }

    /**
     * Leaves the button flagged with an error and at status 0, the same state the download
     * receiver sets after a failed download.
     */
    public void resetDownloadState(PageItem item) {
        if (item == null || item.applyButton == null) {
            return;
        }

        item.applyButton.setErrorOccur(false);
        item.applyButton.setErrorOccur(true);
        item.applyButton.setStatus(0);
    }

    /**
     * Frees the bitmaps of every live page and recycles the list thumbs; reloadImages requests
     * them again.
     */
    public void pauseItems() {
        if (pageItems == null || pageItems.size() == 0) {
            return;
        }

        for (PageItem item : pageItems) {
            releaseBitmaps(item);
            item.adapter.recycleThumbs();
        }
    }

    /**
     * Requests thumbnail and preview for every live page, not only the current one, and reloads
     * the list thumbs.
     */
    public void reloadImages() {
        if (pageItems == null || pageItems.size() == 0) {
            return;
        }

        for (PageItem item : pageItems) {
            loadThumbnail(item.wallpaper.thumbnailUrl);
            loadPreview(item.wallpaper.previewUrl);

            item.adapter.reloadThumbs();
        }
    }

    /**
     * A null argument means the current page's wallpaper. The favorite button stays unclickable
     * until the looked-up state is shown, so a tap cannot toggle against a stale icon; the lookup
     * itself runs inside the posted runnable on the view's UI thread.
     */
    private void updateFavoriteState(final Wallpaper wallpaper) {
        Wallpaper target = wallpaper;
        if (target == null) {
            PageItem item = findItemByPage(viewPager.getCurrentItem());
            if (item != null) {
                target = item.wallpaper;
            }
        }

        if (target != null) {
            favSwitcher.setClickable(false);
            final Wallpaper w = target;
            ThreadUtils.runOnThread(2, new Runnable() {
                @Override
                public void run() {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            if (favoriteModel == null) {
                                favoriteModel = new WallpaperFavoriteModel(getContext());
                            }
                            boolean isFav = favoriteModel.isFavoriteById(w);

                            favSwitcher.setSelected(isFav);

                            // No in-animation here, so refreshing the state does not replay the
                            // favorite animation.
                            favSwitcher.setInAnimation(null);
                            if (isFav) {
                                favSwitcher.setImageResource(R.drawable.fav_selected);
                            } else {
                                favSwitcher.setImageResource(R.drawable.fav);
                            }

                            favSwitcher.setClickable(true);
                        }
                    });
                }
            });
        }
    }

    /**
     * Reads the download status on a worker task and posts it to the UI thread, setting it on
     * every page that holds the same Wallpaper object; pages are matched by reference, not by id.
     */
    private void updateDownloadStatus(final Wallpaper wallpaper) {
        Wallpaper target = wallpaper;
        if (target == null) {
            PageItem item = findItemByPage(viewPager.getCurrentItem());
            if (item != null) {
                target = item.wallpaper;
            }
        }

        if (target != null) {
            final Wallpaper w = target;
            ThreadUtils.runOnThread(2, new Runnable() {
                @Override
                public void run() {
                    final int status = downloadModel.getDownloadStatus(w);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            for (int i = 0; i < pageItems.size(); i++) {
                                PageItem item = pageItems.get(i);
                                if (item.wallpaper == w) {
                                    item.applyButton.setStatus(status);
                                }
                            }
                        }
                    });
                }
            });
        }
    }

    /**
     * Non-null exactly while registered, which registerWallpaperReceiver and
     * unregisterWallpaperReceiver maintain.
     */
    private WallpaperChangeReceiver wallpaperChangeReceiver;
    /**
     * Bound to the launcher service when the launcher is installed; handleApplyClick checks
     * whether the service is enabled before showing the set menu.
     */
    private LauncherClient launcherClient;

    /**
     * Set target awaiting the wallpaper-changed broadcast: 1 for home, 3 for both, -1 for none.
     */
    private int pendingSetType = -1;
    /**
     * Time of the last wallpaper-changed event, zero until the first one arrives.
     */
    private long lastWallpaperChangeTime;
    private LayoutInflater inflater;
    private WallpaperShowListModel showListModel;
    /**
     * Pager index of the page selected last, -1 until setWallpapers runs.
     */
    private int lastSelectedPage = -1;
    private WeakReference<PermissionsRequester> permissionsRequester;

    /**
     * Receives download progress keyed by alias title. An error code marks the button failed at
     * status 0 and shows the error; any other progress re-reads the download status and moves the
     * button on or back.
     */
    private BroadcastReceiver downloadReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String wallpaperName = intent.getStringExtra("extra_download_wallpaper");
            final String ktime = intent.getStringExtra("extra_download_wallpaper_ktime");
            float progress = intent.getFloatExtra("extra_download_progress", 0);

            if (pageItems != null && pageItems.size() > 0) {
                for (int i = 0; i < pageItems.size(); i++) {
                    final PageItem item = pageItems.get(i);
                    if (item.wallpaper.aliasTitle.equals(wallpaperName)) {
                        // The error flag is cleared on every broadcast for this wallpaper before
                        // the progress is checked.
                        item.applyButton.setErrorOccur(false);
                        if (MediaStoreUtils.isErrorCode(progress)) {
                            // the download failed.
                            item.applyButton.setErrorOccur(true);
                            item.applyButton.setStatus(0);
                            MarketUtils.showErrorCode(getContext(), progress);
                            // Returns from onReceive, so later pages with the same title are not
                            // updated.
                            return;
                        } else {
                            ThreadUtils.runOnThread(2, new Runnable() {
                                @Override
                                public void run() {
                                    post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Status 2 steps the button on and reports a finished
                                            // download ("13") with the broadcast's ktime. Any
                                            // other status steps it back.
                                            if (downloadModel.getDownloadStatus(item.wallpaper) == 2) {
                                                item.applyButton.nextStatus();

                                                if (item.detailModel != null) {
                                                    JSONObject object = new JSONObject();
                                                    try {
                                                        object.put("ac", "13");
                                                        object.put("pos",
                                                                MarketUtils.categoryCode(type));
                                                        object.put("id",
                                                                item.wallpaper.aliasTitle);
                                                        object.put("cpack", item.wallpaper.cpack);
                                                        object.put("ktime", ktime);
                                                        object.put("ctime",
                                                                System.currentTimeMillis());
                                                    } catch (JSONException e) {
                                                        e.printStackTrace();
                                                    }
                                                    JSONArray array = new JSONArray();
                                                    array.put(object);

                                                    String upack = "";
                                                    if (item != null && item.detailModel != null) {

                                                        if (item.presenter != null
                                                                && item.presenter.getWallPapersInfo() != null
                                                                && item.presenter.getWallPapersInfo().upack != null) {
                                                            upack = item.presenter.getWallPapersInfo().upack;
                                                        }
                                                        item.detailModel.reportDownloadWallpaper(
                                                                "13",
                                                                MarketUtils.categoryCode(type),
                                                                upack,
                                                                array.toString());
                                                    }
                                                }
                                            } else {
                                                item.applyButton.previousStatus();
                                            }
                                        }
                                    });
                                }
                            });
                        }
                    }
                }
            }
        }
    };
    /**
     * Maps URL to pending request; an entry is removed when its request completes or its page is
     * destroyed.
     */
    private HashMap<String, ImageLoader.ImageContainer> imageCache;
    private int screenWidth;
    private ThumbnailLoadCallback thumbnailCallback;
    private PreviewLoadCallback previewCallback;
    private ImageLoader imageLoader;
    /**
     * Start of the current page's viewing time, reset after every report that includes a resume
     * entry.
     */
    private long pageStartTime;
    /**
     * Set through setFromGCM; makes the back button open the main screen before finishing.
     */
    private boolean fromGcm = false;

    public void setFromGCM(boolean fromGCM) {
        fromGcm = fromGCM;
    }
    public boolean getFromGCM(){
        return fromGcm;
    }
}
