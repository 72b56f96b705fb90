/*
 * Supplies ViewPager tabs as fragments, one per title, each created on first request from the tab
 * type at the same index and then cached in fragments. The tab type picks the fragment class and
 * presenter: wallpaper lists for 1, 2 and 4, a category list for 3, and theme lists for 14 and 15,
 * with each wallpaper or theme presenter getting the type as its mode. Pages other than the one
 * selected at construction start with thumbnail loading switched off.
 */
package com.telbenex.wallpaper.market.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.telbenex.wallpaper.market.list.AbstractListFragment;
import com.telbenex.wallpaper.market.list.CategoryListFragment;
import com.telbenex.wallpaper.market.list.ThemeListFragment;
import com.telbenex.wallpaper.market.list.WallpaperListFragment;
import com.telbenex.wallpaper.market.presenter.CategoriesPresenter;
import com.telbenex.wallpaper.market.presenter.WallpapersInfoPresenter;

import java.util.List;

public class WallpaperPagerAdapter extends FragmentPagerAdapter {
    private int selectedPosition;

    /**
     * Sized from titles, so titles and tabTypes must have the same length and order; getCount also
     * comes from this length.
     */
    private Fragment[] fragments;

    private final Context context;
    private final List<String> titles;
    private final List<Integer> tabTypes;

    public WallpaperPagerAdapter(Context context, FragmentManager fm, List<String> titles, List<Integer> tabTypes, int position) {
        super(fm);
        this.context = context;
        this.titles = titles;
        this.tabTypes = tabTypes;
        fragments = new Fragment[this.titles.size()];
        selectedPosition = position;
    }

    /**
     * Gives the pager no saved state to restore.
     */
    @Override
    public Parcelable saveState() {
        return null;
    }

    /**
     * FragmentPagerAdapter calls this only when its FragmentManager has no fragment for the
     * position; the array keeps one instance per position, so repeated calls return the same
     * fragment.
     */
    @Override
    public Fragment getItem(int position) {
        createFragment(position);

        return fragments[position];
    }

    private void createFragment(int position) {
        // Creation happens once per position, and the thumb-load setting below is applied only at
        // that point.
        if(fragments[position] == null){
            switch (tabTypes.get(position)) {
                case 1:
                    AbstractListFragment fragment1 = WallpaperListFragment.newInstance();
                    fragment1.setPresenter(new WallpapersInfoPresenter(context, fragment1, 1));
                    fragments[position] = fragment1;
                    break;
                case 2:
                    AbstractListFragment fragment2 = WallpaperListFragment.newInstance();
                    fragment2.setPresenter(new WallpapersInfoPresenter(context, fragment2, 2));
                    fragments[position] = fragment2;
                    break;
                case 3:
                    // The category list gets a presenter built without a context or mode, unlike
                    // the other tabs.
                    AbstractListFragment fragment3 = CategoryListFragment.newInstance(true, false);
                    fragment3.setPresenter(new CategoriesPresenter(fragment3));
                    fragments[position] = fragment3;
                    break;
                case 4:
                    AbstractListFragment fragment4 = WallpaperListFragment.newInstance();
                    fragment4.setPresenter(new WallpapersInfoPresenter(context, fragment4, 4));
                    fragments[position] = fragment4;
                    break;
                case 14:
                    AbstractListFragment fragment14 = ThemeListFragment.newInstance(14);
                    fragment14.setPresenter(new WallpapersInfoPresenter(context, fragment14, 14));
                    fragments[position] = fragment14;
                    break;
                case 15:
                    AbstractListFragment fragment15 = ThemeListFragment.newInstance(15);
                    fragment15.setPresenter(new WallpapersInfoPresenter(context, fragment15, 15));
                    fragments[position] = fragment15;
                    break;
            }

            // Only the page selected at construction keeps thumb loading. This is checked once, at
            // creation, and selectedPosition is not updated afterwards.
            if(selectedPosition != position){
                ((AbstractListFragment) fragments[position]).setThumbLoadEnabled(false);
            }
        }
    }

    @Override
    public int getCount() {
        // The tab count is fixed at construction, by the size of titles.
        return fragments.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
