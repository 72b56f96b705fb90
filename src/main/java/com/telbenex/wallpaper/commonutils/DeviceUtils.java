package com.telbenex.wallpaper.commonutils;

import android.app.Activity;
import android.content.Context;

import java.io.File;

public class DeviceUtils {

    /**
     * The app's own directory on external storage, or null when that storage isn't available.
     */
    public static String getPrimaryStoragePath(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir == null ? null : dir.getAbsolutePath();
    }

    public static String getFallbackStoragePath(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    /**
     * The platform's status_bar_height, or 0 when it has none.
     */
    public static int getStatusBarHeight(Activity activity) {
        int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? activity.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * Called by the crash handler after the crash log is saved. The app keeps no device state
     * that needs saving at that point, so there is nothing to do.
     */
    public static void onCrash(Context context) {
    }
}
