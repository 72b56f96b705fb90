/*
 * Hosts the main screen, with three stacked layers: a welcome page, a daily wallpaper view and a
 * main layout with wallpaper and theme pagers switched by two tabs. onCreate first handles the
 * launch intent, where push sources open a detail activity and mark the launch as from push, then
 * picks the visible layer from the source, the push flag and whether today's wallpaper is stored
 * locally. It also caches and shows today's wallpaper when present, and asks DailyWallpaperModel
 * to download today's or tomorrow's entry when either is missing. The welcome page close and daily
 * view callbacks bring the main layout forward. Clicks open history or the user centre, or swap
 * the pagers, and the theme tab also offers a stored theme recommendation once.
 */
package com.telbenex.wallpaper.market;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telbenex.wallpaper.market.util.LauncherClient;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.data.api.theme.Theme;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Categories;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.model.DailyWallpaperModel;
import com.telbenex.wallpaper.market.base.TitleActivity;
import com.telbenex.wallpaper.market.dialog.CoverImageLoader;
import com.telbenex.wallpaper.market.dialog.ThemeRecommendDialog;
import com.telbenex.wallpaper.market.list.CategoryListFragment;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;
import com.telbenex.wallpaper.market.util.MarketUtils;
import com.telbenex.wallpaper.market.view.DailyWallpaperView;

import java.util.ArrayList;
import java.util.List;

public class MainInterfaceActivity extends TitleActivity implements View.OnClickListener, WallpaperStartWelcomePage.StartPageCloseListener,
        CategoryListFragment.OnCategoryClickListener, DailyWallpaperView.Callback {
    private WallpaperPager wallpaperPager;
    private ThemePager themePager;
    private FrameLayout wallpaperTab;
    private TextView wallpaperTabText;
    private FrameLayout themeTab;
    private TextView themeTabText;
    private WallpaperStartWelcomePage welcomePage;
    private ImageView favButton;
    private ImageView userButton;
    /**
     * The "source" extra of the latest intent; handleIntent overwrites it on both create and new
     * intents.
     */
    private String source;
    private DailyWallpaperView dailyWallpaperView;
    private FrameLayout mainLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the layout is set.
        CoverImageLoader.getInstance(getApplicationContext()).checkDailyPush();
        setContentView(R.layout.wallpaper_main);
        // Runs before the views are looked up; its result drives both pager setup and the page
        // chosen below.
        boolean isFromPush = handleIntent(getIntent());
        mainLayout = (FrameLayout) findViewById(R.id.mian_layout);
        welcomePage = (WallpaperStartWelcomePage)findViewById(R.id.start_welcome_page);
        dailyWallpaperView = (DailyWallpaperView)findViewById(R.id.day_wallpaper_layout);
        wallpaperPager = (WallpaperPager) findViewById(R.id.wallpaper_pager);
        themePager = (ThemePager) findViewById(R.id.theme_pager);
        wallpaperTab = (FrameLayout) findViewById(R.id.wallpaper_pager_tab);
        wallpaperTabText = (TextView) findViewById(R.id.wallpaper_pager_text);
        themeTab = (FrameLayout) findViewById(R.id.theme_pager_tab);
        themeTabText = (TextView) findViewById(R.id.theme_pager_text);

        DailyWallpaperModel.getInstance().setImageLoad(ImageLoaderManager.getInstance().getImageLoader());
        // dateString(0) is the key for today, and dateString(1) for tomorrow further down.
        String theDayKey = MarketUtils.dateString(0);
        Wallpaper theDayWp = DailyWallpaperModel.getInstance().queryLocalDailyWallpaper(theDayKey);
        wallpaperPager.initPages(getSupportFragmentManager(), isFromPush);
        themePager.setupPager(this.getSupportFragmentManager());
        // Precedence: "start_page" shows page 1, a push launch page 3, no stored wallpaper for
        // today page 0 (welcome), otherwise page 2 (daily view); a plain launch with today cached
        // lands on 2.
        if(!TextUtils.isEmpty(source) && source.equals("start_page")) {
            showPage(1);
        } else {
            if(isFromPush){
                showPage(3);
            } else {
                if(theDayWp == null){
                    showPage(0);
                }else {
                    showPage(2);
                }
            }
        }

        welcomePage.setStartPageCloseListener(this);
        dailyWallpaperView.setCallback(this);
        // The stored default tag minus one is used as the pager tab index, so a default tag of 1
        // maps to tab index 0.
        int tagId = LauncherSettings.getInstance().getDefaultTag() - 1;
        DailyWallpaperModel.getInstance().setTheDayShowTag(wallpaperPager.getTabType(tagId));
        // The same object chosen for page 2 is marked as the daily wallpaper, cached in the model
        // and started in the daily view.
        if(theDayWp != null){
            theDayWp.setDailyWallpaper();
            DailyWallpaperModel.getInstance().setTheDayWallpaperCache(theDayWp);
            dailyWallpaperView.startShow();
        }

        List<String> keyList = new ArrayList<String>();
        Wallpaper theCurDayWp = DailyWallpaperModel.getInstance().queryLocalDailyWallpaper(MarketUtils.dateString(0));
        Wallpaper theNextDayWp = DailyWallpaperModel.getInstance().queryLocalDailyWallpaper(MarketUtils.dateString(1));
        // Only missing days are requested: today cached but tomorrow not gives a one-key list, and
        // with both cached no download starts.
        if(theCurDayWp == null){
            keyList.add(MarketUtils.dateString(0));
        }

        if(theNextDayWp == null) {
            keyList.add(MarketUtils.dateString(1));
        }

        if(keyList.size() > 0) {
            DailyWallpaperModel.getInstance().downloadWallpaper("theday", keyList, null);
        }

        favButton = (ImageView) findViewById(R.id.fav_btn);
        favButton.setOnClickListener(this);
        userButton = (ImageView) findViewById(R.id.user_btn);
        userButton.setOnClickListener(this);
        wallpaperTab.setOnClickListener(this);
        themeTab.setOnClickListener(this);
        // Logs the same event as a click on the wallpaper tab.
        UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_list", "tab", "1");
    }

    private boolean handleIntent(Intent intent) {
        boolean isFromPush = false;
        source = intent.getStringExtra("source");
        // "gcm_wallpaper" opens WallpaperDetailActivity with type 12, "gcm_live_wallpaper" opens
        // LiveWallpaperActivity with type 13 and the live-wallpaper flag; every original extra is
        // passed along, and only these two sources return true.
        if(!TextUtils.isEmpty(source) && source.equals("gcm_wallpaper")) {
            isFromPush = true;
        // getExtras is not null here because the intent carries a non-empty "source" extra.
        Bundle bd = intent.getExtras();
        bd.putInt("type", 12);
            Intent detailIntent = new Intent(this, WallpaperDetailActivity.class);
            detailIntent.putExtras(bd);
            this.startActivity(detailIntent);
        }else if(!TextUtils.isEmpty(source) && source.equals("gcm_live_wallpaper")) {
            isFromPush = true;
        Bundle bd = intent.getExtras();
        bd.putInt("type", 13);
            Intent detailIntent = new Intent(this, LiveWallpaperActivity.class);
            detailIntent.putExtra("open_live_wallpaper_type", true);
            detailIntent.putExtras(bd);
            this.startActivity(detailIntent);
        }
        return isFromPush;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The return value is ignored, so a new intent can open a detail activity but does not
        // change the visible page.
        this.handleIntent(intent);
    }

    private void showPage(int page) {
        // Page 0 shows the welcome page, page 2 the daily view, and 3 or any other value the main
        // layout; hidden layers use INVISIBLE, which keeps their place in layout.
        if(page == 0) {
            welcomePage.setVisibility(View.VISIBLE);
            mainLayout.setVisibility(View.INVISIBLE);
            dailyWallpaperView.setVisibility(View.INVISIBLE);
        } else if(page == 2){
            welcomePage.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.INVISIBLE);
            dailyWallpaperView.setVisibility(View.VISIBLE);
        }else if(page == 3){
            welcomePage.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            dailyWallpaperView.setVisibility(View.INVISIBLE);
        }else {
            welcomePage.setVisibility(View.INVISIBLE);
            mainLayout.setVisibility(View.VISIBLE);
            dailyWallpaperView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if(wallpaperPager != null) {
            // Null checks cover calls before onCreate finished assigning the pager.
            wallpaperPager.refreshBadge();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(wallpaperPager != null) {
            // The current page is reported on every pause and the time spent only in onDestroy.
            wallpaperPager.reportCurrentPage();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(wallpaperPager != null) {
            wallpaperPager.reportTimeSpent();
        }

        if(welcomePage != null) {
            // Detached so the welcome page no longer calls back into a destroyed activity.
            welcomePage.setStartPageCloseListener(null);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fav_btn:
                startActivity(new Intent(this, HistoryActivity.class));
                // Tab indexes 7 and 8 are turned into report values by
                // WallpaperPager.tabIndexToType.
                reportTab(7, true);
                break;
            case R.id.user_btn:
                // Request code 200 is matched in onActivityResult, which logs on any return
                // whatever the result code.
                startActivityForResult(new Intent(this, UserCenterActivity.class), 200);
                reportTab(8, true);
                break;
            case R.id.wallpaper_pager_tab:
                // The selected tab text is fully opaque and the other at 0.6 alpha, and only the
                // matching pager is visible.
                wallpaperTabText.setAlpha(1.0f);
                themeTabText.setAlpha(0.6f);
                themePager.setVisibility(View.INVISIBLE);
                wallpaperPager.setVisibility(View.VISIBLE);
                UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_list", "tab", "1");
                break;
            case R.id.theme_pager_tab:
                wallpaperTabText.setAlpha(0.6f);
                themeTabText.setAlpha(1.0f);
                themePager.setVisibility(View.VISIBLE);
                wallpaperPager.setVisibility(View.INVISIBLE);
                UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_list", "tab", "2");
                // Called on every theme-tab click, but since the recommendations are cleared after
                // the first call, later clicks show nothing until new ones are stored.
                showThemeDialog();
                break;
        }
    }

    public void showThemeDialog() {
        Theme theme = new Theme();
        String theme1 = LauncherSettings.getInstance().getRecommendTheme1Pkg();
        String theme1_imgUrl = LauncherSettings.getInstance().getRecommendTheme1ImgUrl();
        String theme2 = LauncherSettings.getInstance().getRecommendTheme2Pkg();
        String theme2_imgUrl = LauncherSettings.getInstance().getRecommendTheme2ImgUrl();

        // The first recommendation wins when its package and image URL are both set and the
        // package is not installed; e.g. with theme 1 installed and theme 2 not, theme 2 is shown.
        if(theme1 != null && theme1_imgUrl != null && !new LauncherClient().isPackageInstalled(getApplicationContext(), theme1)){
            theme.setCoverUrl(theme1_imgUrl);
            theme.setPackageName(theme1);
            ThemeRecommendDialog dialog = new ThemeRecommendDialog(this, theme);
            dialog.show();
        }else if (theme2 != null && theme2_imgUrl != null && !new LauncherClient().isPackageInstalled(getApplicationContext(), theme2)){
            theme.setCoverUrl(theme2_imgUrl);
            theme.setPackageName(theme2);
            ThemeRecommendDialog dialog = new ThemeRecommendDialog(this, theme);
            dialog.show();
        }
        // All four settings are cleared whether or not a dialog was shown.
        LauncherSettings.getInstance().setRecommendTheme1ImgUrl(null);
        LauncherSettings.getInstance().setRecommendTheme1Pkg(null);
        LauncherSettings.getInstance().setRecommendTheme2ImgUrl(null);
        LauncherSettings.getInstance().setRecommendTheme2Pkg(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            MarketUtils.logClick("beautify_apkwp_personal_center", 51);
        }
    }

    @Override
    public void onCategoryClick(Categories.CategoriesItem category, int position) {
        // A null category is ignored; the category id is reported as a string.
        if (category != null) {
            Intent intent = new Intent(this, WallpaperCategoryListActivity.class);
            intent.putExtra("item", category);
            startActivity(intent);
            UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_categories", "class", "" + category.categoryId);
        }
    }

    private void reportTab(int index, boolean isInlet) {
        UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_tab",
                "tab", WallpaperPager.tabIndexToType(index),
                "inlet", isInlet ? "1" : "2");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The day's cache is cleared and System.exit(0) then ends the whole process.
        DailyWallpaperModel.getInstance().setTheDayWallpaperCache(null);
        System.exit(0);
    }

    @Override
    public void onBeforeShow() {
        // Makes the main layout visible without hiding the daily wallpaper view.
        mainLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelected(boolean isFirst, Wallpaper wp) {
        // Only a selection with isFirst set opens DailyWallpaperActivity, marked as opened from a
        // shortcut; others do nothing here.
        if(isFirst){
            Intent intent = new Intent(this, DailyWallpaperActivity.class);
            intent.putExtra(DailyWallpaperActivity.EXTRA_WALLPAPER_KEY, wp);
            intent.putExtra(DailyWallpaperActivity.EXTRA_OPEN_FROM, DailyWallpaperActivity.OPEN_FROM_SHORTCUT);
            startActivity(intent);
        }
    }

    @Override
    public void onStartPageClosed() {
        // Closing the welcome page switches to page 1, the main layout.
        showPage(1);
    }
}
