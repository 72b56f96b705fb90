/*
 * Base list adapter that adds one flag, loadEnabled (true by default), which subclasses check
 * before starting image loads.
 */
package com.telbenex.wallpaper.market.adapter;

import android.widget.BaseAdapter;

public abstract class WallpaperBaseAdapter extends BaseAdapter {

    protected boolean loadEnabled = true;

    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    public boolean isLoadEnabled() {
        return loadEnabled;
    }
}
