/*
 * A RelativeLayout that holds a two-tab ViewPager of wallpaper list fragments, a MagicIndicator
 * tab strip bound to it, and the logging of tab changes. setupPager must be called after
 * inflation. It builds the parallel title and id lists, creates the adapter, binds the indicator
 * and selects the second tab. Both taps and swipes reach onPageSelected. The pendingIndex field is
 * set only while a tap runs setCurrentItem, which lets that method tell the two apart so each
 * change is logged once with its source. Selecting a page also switches on loading in that page's
 * list adapter.
 */
package com.telbenex.wallpaper.market;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.telbenex.wallpaper.market.adapter.WallpaperPagerAdapter;
import com.telbenex.wallpaper.market.list.AbstractListFragment;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;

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
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.badge.BadgePagerTitleView;

public class ThemePager extends RelativeLayout implements ViewPager.OnPageChangeListener{
	
    private ViewPager viewPager;
    private WallpaperPagerAdapter adapter;
    private List<String> tabTitles;
    private List<Integer> tabIds;
    
    /**
     * -1 means no tap is in progress. Otherwise it holds the tapped index, but only during the
     * tap's setCurrentItem call.
     */
    private int pendingIndex = -1;
    /**
     * Stays -1 until the first onPageSelected call, then holds the last selected position.
     */
    private int currentPage = -1;
    
	public ThemePager(Context context) {
		super(context);
	}
	
	public ThemePager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}
	
	/**
	 * Must run after the children are inflated because it uses findViewById. loadTabs must come
	 * first because the adapter and the indicator both read tabTitles.
	 */
	public void setupPager(FragmentManager fm) {
		loadTabs();
		viewPager = (ViewPager) findViewById(R.id.theme_view_pager);
		adapter = new WallpaperPagerAdapter(getContext(), fm, tabTitles, tabIds, 1);
		viewPager.setAdapter(adapter);
		setupIndicator();
		
		// A limit of 4 is above the two tabs, so once a tab's fragment is created the pager keeps
		// it rather than destroying it.
		viewPager.setOffscreenPageLimit(4);
		// The listener is set before setCurrentItem(1). The initial move from page 0 to page 1
		// therefore passes through onPageSelected with pendingIndex at -1, so it is logged as a
		// non-tap and turns on loading for that page.
		viewPager.setOnPageChangeListener(this);
		viewPager.setCurrentItem(1);
	}
	
	/**
	 * tabIds and tabTitles match by position: index 0 is the keyboard tab and index 1 is the
	 * launcher tab. Arrays.asList gives a fixed-size title list.
	 */
	private void loadTabs() {
		tabIds = new ArrayList<Integer>();
		tabIds.add(14);
		tabIds.add(15);
		tabTitles = Arrays.asList(getResources().getString(R.string.keyboard_tab),
				getResources().getString(R.string.launcher_tab));
	}
	
	private void setupIndicator() {
        MagicIndicator magicIndicator = (MagicIndicator) findViewById(R.id.theme_magic_indicator2);
        CommonNavigator commonNavigator =
                new CommonNavigator(getContext());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {


            @Override
            public int getCount() {
                // The count follows tabTitles and is 0 if the tabs have not been loaded.
                return tabTitles == null ? 0 : tabTitles.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
            	// Each title is wrapped in a BadgePagerTitleView, but no badge is set here.
            	BadgePagerTitleView titleContainer =
                        new BadgePagerTitleView(context);
                SimplePagerTitleView simplePagerTitleView =
                        new ColorTransitionPagerTitleView(context);
                simplePagerTitleView.setText(tabTitles.get(index));
                // Unselected titles are translucent white. ColorTransitionPagerTitleView blends
                // toward the selected white as the pager scrolls.
                simplePagerTitleView.setNormalColor(Color.parseColor("#b2ffffff"));
                simplePagerTitleView.setTextSize(14);
                simplePagerTitleView.setSelectedColor(Color.WHITE);
                simplePagerTitleView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // This marks the selection that setCurrentItem makes, inside the call, as
                        // coming from a tap. A tap on the shown tab selects nothing, so it is
                        // reset here too.
                        pendingIndex = index;
                        viewPager.setCurrentItem(index);
                        pendingIndex = -1;
                        // Every tap, including one on the tab already shown, is logged here with
                        // the tap value. A tap that changes the page is not logged again in
                        // onPageSelected.
                        reportTabClick(index, true);
                    }
                });
                titleContainer.setInnerPagerTitleView(simplePagerTitleView);
                return titleContainer;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator =
                        new LinePagerIndicator(context);
                indicator.setMode(1);
                indicator.setColors(-10642717, -1541617);
                // Sizes are given in dp and converted to pixels for the screen density.
                indicator.setLineHeight(UIUtil.dip2px(context, 4));
                indicator.setXOffset(-UIUtil.dip2px(context, 12));
                return indicator;
            }
        });
        // In adjust mode the titles share the strip width evenly instead of scrolling.
        commonNavigator.setAdjustMode(true);
        magicIndicator.setNavigator(commonNavigator);
        // bind adds its own page listener to the pager. It runs alongside the listener this class
        // sets with setOnPageChangeListener.
        ViewPagerHelper.bind(magicIndicator, viewPager);
	}

	/**
	 * Index 0 reports tab "9" and any other index reports "10". The inlet is "1" for a tap and "2"
	 * otherwise.
	 */
	private void reportTabClick(int index, boolean click) {
	    UserBehaviorLog.report(false, "beautify_apkwp_wallpaper_tab", "tab",
          index == 0 ? "9" : "10", "inlet", click ? "1" : "2");
	}

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }
    
    @Override
    public void onPageSelected(int position) {
        if (currentPage == -1) {
            currentPage = position;
        } else {
            currentPage = position;
        }
        
        // Tab clicks are already reported by the title listener; only swipes are reported here.
        if (pendingIndex == -1) {
            reportTabClick(position, false);
        }
        // Reset after every selection so that a later swipe is not mistaken for a tap.
        pendingIndex = -1;
    	// Every page fragment is treated as an AbstractListFragment. Thumbnail loading is switched
    	// on only when the list adapter exists and does not have it on yet, so the refresh runs
    	// at most once per adapter.
    	AbstractListFragment wallpaperListFragment = (AbstractListFragment) adapter.getItem(position);
		if (wallpaperListFragment.getAdapter() != null && !wallpaperListFragment.getAdapter().isLoadEnabled()) {
			wallpaperListFragment.getAdapter().setLoadEnabled(true);
			wallpaperListFragment.getAdapter().notifyDataSetChanged();
		}
    } 

    @Override
    public void onPageScrollStateChanged(int state) {}
}
