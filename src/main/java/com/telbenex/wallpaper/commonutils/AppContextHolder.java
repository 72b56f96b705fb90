package com.telbenex.wallpaper.commonutils;

import android.content.Context;

/**
 * Holds the application context for the helpers that have no context of their own.
 */
public class AppContextHolder {

    private static final AppContextHolder INSTANCE = new AppContextHolder();

    private Context mContext;

    public static AppContextHolder getInstance() {
        return INSTANCE;
    }

    public void init(Context context) {
        mContext = context.getApplicationContext();
    }

    public void setContext(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public void clear() {
        mContext = null;
    }
}
