/*
 * A per-module one-shot handoff for WallPapersInfo: put stores a copy, and getAndRemove returns it
 * once and clears the entry, so a second call gets null.
 */
package com.telbenex.wallpaper.data;

import android.text.TextUtils;

import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;

import java.util.HashMap;

public class WallpaperInfoCache {
    private HashMap<String, WallPapersInfo> cache = new HashMap<String, WallPapersInfo>();
    private static WallpaperInfoCache instance;

    private WallpaperInfoCache() {
    }

    public static WallpaperInfoCache getInstance() {
        if (instance == null) {
            instance = new WallpaperInfoCache();
        }
        return instance;
    }

    public void put(String module, WallPapersInfo info) {
        // Empty module names, null info and info without data are ignored, leaving any earlier
        // entry in place.
        if (!TextUtils.isEmpty(module) && info != null && info.hasData()) {
            remove(module);
            cache.put(module, info.copy());
        }
    }

    public WallPapersInfo getAndRemove(String module) {
        WallPapersInfo info = null;
        if (!TextUtils.isEmpty(module)) {
            info = cache.get(module);
            remove(module);
        }
        return info;
    }

    private void remove(String module) {
        cache.remove(module);
    }

}
