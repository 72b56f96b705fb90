package com.telbenex.wallpaper.commonutils;

import android.app.WallpaperManager;
import android.content.Context;

/**
 * Drops cached copies of the system wallpaper after it changes.
 */
public class WallpaperCacheUtils {

    public static void clearMemoryCache() {
        Context context = AppContextHolder.getInstance().getContext();
        if (context != null) {
            WallpaperManager.getInstance(context).forgetLoadedWallpaper();
        }
    }

    /**
     * The app keeps no copy of the system wallpaper on disk, so there is nothing to delete.
     */
    public static void clearDiskCache() {
    }
}
