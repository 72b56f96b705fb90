/*
 * Hosts the wallpaper tabs: a ViewPager of list fragments and a MagicIndicator title strip, both
 * built from tab titles and type codes read from LauncherSettings. initPages must run after
 * inflation. It loads the tabs, picks the start tab, sets up the pager and indicator, and
 * registers this view as the page-change listener. Page selections and title taps feed usage
 * reports, which time each tab from pageStartTime. They also drive a red badge whose shown flag
 * and last-click time live in LauncherSettings: viewing the badge tab clears the flag, and
 * checkBadgeExpiry sets it again three days later.
 */
package com.telbenex.wallpaper.market;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.data.model.WallpaperShowListModel;
import com.telbenex.wallpaper.market.adapter.WallpaperPagerAdapter;
import com.telbenex.wallpaper.market.list.AbstractListFragment;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;
import com.telbenex.wallpaper.market.util.MarketUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.UIUtil;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.SimplePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeAnchor;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgeRule;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 壁纸列表页,包含各个分类标签的列表页面
 */
public class WallpaperPager extends RelativeLayout implements ViewPager.OnPageChangeListener {
    private ViewPager viewPager;
    private WallpaperPagerAdapter pagerAdapter;
    private List<String> tabTitles;
    /**
     * Type codes parallel to tabTitles; the same index names the same tab in both lists.
     */
    private List<Integer> tabTypes;
    private WallpaperShowListModel listModel;
    private int badgeIndex = 1;    // 显示小红点的tab位置

    /**
     * Holds the tapped tab index only while a tap's setCurrentItem call runs, and is -1 otherwise.
     */
    private int clickedIndex = -1;      // Point tab clicked
    /**
     * Stays -1 until the first onPageSelected, which only records the position and does not
     * report.
     */
    private int currentPosition = -1;
    /**
     * Start of the current tab's visit in epoch milliseconds; it is reset on each selection and
     * used for ktime.
     */
    private long pageStartTime;
    /**
     * Set in initPages, and reportTimeSpent measures from it.
     */
    private long openTime;

    public WallpaperPager(Context context) {
        super(context);
    }

    public WallpaperPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Refreshes the stored badge flag as soon as inflation completes.
        checkBadgeExpiry();
    }
    /**
     * 初始化所有页面
     */
    public void initPages(FragmentManager fm, boolean openLiveWallpaperTab) {
        int index;
        // Must come first, because getLiveWallpaperIndex and the adapter read tabTypes and
        // tabTitles.
        loadTabs();
        if (openLiveWallpaperTab) {
            index = getLiveWallpaperIndex();
            // Opening straight on the live tab puts badgeIndex on it, and initIndicator then
            // attaches no badge.
            badgeIndex = index;
        } else {
            // default tab index
            index = LauncherSettings.getInstance().getDefaultTag() - 1;
            badgeIndex = getLiveWallpaperIndex();
        }
        openTime = System.currentTimeMillis();
        listModel = new WallpaperShowListModel();
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        pagerAdapter = new WallpaperPagerAdapter(getContext(), fm, tabTitles, tabTypes, index);
        viewPager.setAdapter(pagerAdapter);
        initIndicator(openLiveWallpaperTab); // 根据数据源初始化indicator
        // Keeps up to four pages alive on each side, so with the four built-in tabs every fragment
        // stays loaded.
        viewPager.setOffscreenPageLimit(4);
        // Registered before setCurrentItem so that a move to index reaches onPageSelected.
        viewPager.setOnPageChangeListener(this);
        viewPager.setCurrentItem(index);
    }


    /**
     * 距上次点击小红点超过3天时，重新显示小红点
     */
    protected void checkBadgeExpiry() {
        if (!LauncherSettings.getInstance().isHasShowRedPoints()) {
            long lastClickTime = LauncherSettings.getInstance().getRedPointsClickTime();
            // Three days is 259,200,000 ms, which still fits in the int product before it is
            // widened for the long comparison.
            if (System.currentTimeMillis() - lastClickTime >= 1000 * 60 * 60 * 24 * 3) {
                LauncherSettings.getInstance().setHasShowRedPoints(true);
            }
        }
    }

    private int getLiveWallpaperIndex() {
        // Falls back to index 2 when no tab has type 4; with the built-in types [3, 4, 1, 2] the
        // result is 1.
        int index = 2;
        for (int i = 0; i < tabTypes.size(); i++) {
            if (tabTypes.get(i) == 4) {
                index = i;
                break;
            }
        }
        return index;
    }


    private void loadTabs() {
        String tabDefineJson = LauncherSettings.getInstance().getTagOrder();
        tabTypes = new ArrayList<Integer>();

        // An empty stored order selects the four built-in tabs, and in this case Arrays.asList
        // makes tabTitles fixed-size.
        if (tabDefineJson.equals("")) {
            tabTitles = Arrays.asList(getResources().getString(R.string.tab_categories), getResources()
                            .getString(R.string.tab_live),
                    getResources().getString(R.string.tab_new),
                    getResources().getString(R.string.tab_popular));
            tabTypes.add(3);
            tabTypes.add(4);
            tabTypes.add(1);
            tabTypes.add(2);
            return;
        }

        JSONArray tabDefine = null;
        try {
            tabDefine = new JSONArray(tabDefineJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        tabTitles = new ArrayList<String>();

        for (int i = 0; i < tabDefine.length(); i++) {
            try {
                JSONObject obj = tabDefine.getJSONObject(i);
                String label = obj.getString("label");
                // Known label keys are replaced by localized strings, and any other label is shown
                // as stored.
                if (label.equals("CATEGORIES")) {
                    label = getResources().getString(R.string.tab_categories);
                } else if (label.equals("LIVE")) {
                    label = getResources().getString(R.string.tab_live);
                } else if (label.equals("NEW")) {
                    label = getResources().getString(R.string.tab_new);
                } else if (label.equals("POPULAR")) {
                    label = getResources().getString(R.string.tab_popular);
                }else if (label.equals("THEME")) {
                    label = getResources().getString(R.string.tab_theme);
                }
                tabTitles.add(label);
                int type = obj.getInt("type");
                tabTypes.add(type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 初始化indicator的基础信息
     */
    private void initIndicator(boolean isLiveWallpaper) {
        final MagicIndicator indicator = (MagicIndicator) findViewById(R.id.magic_indicator2);
        final CommonNavigator navigator =
                new CommonNavigator(getContext());
        navigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // tabTitles is null only before loadTabs runs, and then the strip shows no titles.
                if (tabTitles == null) {
                    return 0;
                } else {
                    return tabTitles.size();
                }
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                BadgePagerTitleView titleContainer = new BadgePagerTitleView(context);
                SimplePagerTitleView titleView = new ColorTransitionPagerTitleView(context);
                titleView.setText(tabTitles.get(index));
                // Unselected titles use partly transparent white and blend to plain white as their
                // page becomes selected.
                titleView.setNormalColor(Color.parseColor("#b2ffffff"));
                titleView.setTextSize(14f);
                titleView.setSelectedColor(Color.WHITE);
                titleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Marks the selection that setCurrentItem makes, inside the call, as a tap
                        // so it is reported with inlet "1" rather than as a swipe. A tap on the
                        // shown tab selects nothing, so it is reset here too.
                        clickedIndex = index;
                        viewPager.setCurrentItem(index);
                        clickedIndex = -1;
                        reportTabClick(index, true);
                        onTabViewed(index);
                    }
                });
                titleContainer.setInnerPagerTitleView(titleView);
                return titleContainer;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator strip = new LinePagerIndicator(context);
                strip.setMode(0);
                strip.setColors(0xffd44949, 0xfffcc04e, 0xff02b3d0, 0xff5f6c90);
                strip.setLineHeight(UIUtil.dip2px(context, 4));
                return strip;
            }
        });

        // The badge is attached after a 1 s delay so the navigator has created its title views.
        // badgeIndex must be a valid title index for the cast view to exist.
        if (!isLiveWallpaper
                && LauncherSettings.getInstance().isHasShowRedPoints()) { // 直接打开live壁纸tab时不显示小红点
            navigator.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reselection on layout is turned off while the badge is attached. It is
                    // turned back on by a message posted to the title view's queue, which runs
                    // after the work already queued.
                    navigator.setReselectWhenLayout(false);
                    BadgePagerTitleView badgeTitleView =
                            (BadgePagerTitleView) navigator.getPagerTitleView(badgeIndex);
                    ImageView badge = (ImageView) LayoutInflater.from(
                            badgeTitleView.getContext()).inflate(
                            R.layout.simple_count_badge_layout, null);
                    badgeTitleView.setBadgeView(badge);
                    // Places the badge 2 dp right of the title text's right edge and 2 dp above
                    // its top.
                    badgeTitleView.setXBadgeRule(new BadgeRule(
                            BadgeAnchor.CONTENT_RIGHT, UIUtil.dip2px(badgeTitleView.getContext(), 2)));
                    badgeTitleView.setYBadgeRule(new BadgeRule(
                            BadgeAnchor.CONTENT_TOP, -UIUtil
                            .dip2px(badgeTitleView.getContext(), 2)));
                    badgeTitleView.post(new Runnable() {
                        @Override
                        public void run() {
                            navigator.setReselectWhenLayout(true);
                        }
                    });
                }
            }, 1000);
        }


        navigator.setAdjustMode(true);
        indicator.setNavigator(navigator);
        // Binding forwards the pager's scroll and selection events to the indicator, so the strip
        // follows swipes.
        ViewPagerHelper.bind(indicator, viewPager);
    }

    private void reportTabClick(int position, boolean clicked) {
        // The inlet is "1" for a title tap, and "2" for a selection made by swiping or by any
        // other setCurrentItem call.
        UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_tab", "tab",
                tabIndexToType(position), "inlet", clicked ? "1" : "2");
    }

    protected void onTabViewed(int index) {
        // Only viewing the badge tab while the badge flag is on clears the flag and stores the
        // time that checkBadgeExpiry counts three days from.
        if (badgeIndex == index
                && LauncherSettings.getInstance().isHasShowRedPoints()) {
            LauncherSettings.getInstance().setHasShowRedPoints(false);
            long currentTime = System.currentTimeMillis();
            LauncherSettings.getInstance().setRedPointsClickTime(currentTime);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        if (currentPosition == -1) {
            currentPosition = position;
        } else {
            // The old tab's type is read before currentPosition moves, and its visit time is taken
            // from pageStartTime before that is reset below.
            final int oldTabType = tabTypes.get(currentPosition);
            currentPosition = position;
            reportTabShow(oldTabType);
        }
        pageStartTime = System.currentTimeMillis();

        // For monitor user behavior
        if (clickedIndex == -1) {
            reportTabClick(position, false);
        }
        clickedIndex = -1;
        onTabViewed(position);

        AbstractListFragment wallpaperListFragment = (AbstractListFragment) pagerAdapter
                .getItem(position);
        // If the fragment's list adapter has loading turned off, selecting its tab turns it on and
        // notifies the adapter so the list redraws.
        if (wallpaperListFragment.getAdapter() != null
                && !wallpaperListFragment.getAdapter().isLoadEnabled()) {
            wallpaperListFragment.getAdapter().setLoadEnabled(true);
            wallpaperListFragment.getAdapter().notifyDataSetChanged();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    public void reportCurrentPage() {
        if (tabTypes != null && tabTypes.size() > 0) {
            // pageStartTime is not reset here, so a later report for the same visit measures again
            // from the same start.
            final int tabType = tabTypes.get(viewPager.getCurrentItem());
            reportTabShow(tabType);
        }
    }


    public void reportTimeSpent() {
        UserBehaviorLog.report(
                false,
                "beautify_apkwp_wallpaper_time",
                "times",
                ""
                        + ((System.currentTimeMillis() - openTime) / 1000)
                        + "");
    }

    public void refreshBadge() {
        // Only updates the stored flag; no badge view is attached or removed here.
        checkBadgeExpiry();
    }

    /**
     * Maps a position to a type code by the built-in tab order, not by tabTypes. Positions 0, 1, 2
     * and 3 give "3", "4", "1" and "2", and any other index is returned as its own digits, so 5
     * gives "5".
     */
    public static String tabIndexToType(int tabIndex) {
        String tabType = "" + tabIndex;
        switch (tabIndex) {
            case 0:
                tabType = "3";
                break;
            case 1:
                tabType = "4";
                break;
            case 2:
                tabType = "1";
                break;
            case 3:
                tabType = "2";
                break;
            default:
                break;
        }
        return tabType;
    }

    private void reportTabShow(int tabType) {
        // listModel is null until initPages runs, and until then nothing is reported.
        if (listModel != null) {
            final String tabId = MarketUtils.categoryCode(tabType);
            // The milliseconds the tab was shown since pageStartTime, sent as a string.
            final String ktime = (System.currentTimeMillis() - pageStartTime) + "";
            JSONObject tabShow = new JSONObject();
            try {
                tabShow.put("ac", "5");
                tabShow.put("pos", MarketUtils.categoryCode(tabType));
                tabShow.put("id", "0");
                tabShow.put("cpack", "");
                tabShow.put("seq", "0");
                tabShow.put("ktime", ktime);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            JSONArray array = new JSONArray();
            array.put(tabShow);
            // The payload is a one-element array, and the same category code is sent as tabId and
            // as pos.
            listModel.reportShowWallpaperList("5", tabId, "", array.toString());
        }
    }

    public int getTabType(int index) {
        // List.get throws for an index outside the loaded tabs.
        return tabTypes.get(index);
    }
}
