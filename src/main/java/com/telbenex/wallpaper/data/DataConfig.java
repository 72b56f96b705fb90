/*
 * Holds the Application handed to init and derives storage locations from it. init must come
 * first: it stores the application, gives AppContextHolder its context, then compares the
 * installed version code with the stored one. The static path helpers throw a RuntimeException
 * when init has not run yet. File locations join the storage root with fixed folders under
 * "CMWallpaperHd".
 */
package com.telbenex.wallpaper.data;

import android.app.Application;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.telbenex.wallpaper.commonutils.AppContextHolder;
import com.telbenex.wallpaper.commonutils.DeviceUtils;
import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.data.provider.dao.DownloadDao;

import java.io.File;

public class DataConfig {

    /**
     * Stops a second migration being posted while one is still running; the worker clears it when
     * it ends.
     */
    private static boolean migrationRunning = false;

    private static DataConfig instance;

    private Application application;

    private DataConfig() {
    }

    public static DataConfig getInstance() {
        if (null == instance) {
            instance = new DataConfig();
        }
        return instance;
    }

    public static File getCacheFolder() {
        DataConfig instance = DataConfig.getInstance();
        Context application = instance.getApplication();
        if (null == application) {
            throw new RuntimeException("Must init DataConfig firstly!");
        }
        File cache;
        // Uses the app's internal cache dir only when external storage is removable and not
        // mounted. Otherwise, including when storage is not removable, it uses the external cache
        // dir.
        if (Environment.isExternalStorageRemovable()
                && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            cache = application.getCacheDir();
        } else {
            cache = application.getExternalCacheDir();
        }
        return cache;
    }

    public static String getHdWallpaperRelativePath() {
        return "CMWallpaperHd" + File.separator + "HD Wallpaper";
    }

    public static String getDownloadRelativePath() {
        return "CMWallpaperHd" + File.separator + "download";
    }

    public static String getCrashRelativePath() {
        return "CMWallpaperHd" + File.separator + "crash";
    }

    public static String getVolleyCacheRelativePath() {
        return "CMWallpaperHd" + File.separator + "VolleyCache";
    }

    public static String getStoragePath() {
        DataConfig instance = DataConfig.getInstance();
        Application application = instance.getApplication();
        if (null == application) {
            throw new RuntimeException("Must init DataConfig firstly!");
        }
        String prefPath = DeviceUtils.getPrimaryStoragePath(application);
        if (TextUtils.isEmpty(prefPath)) {
            prefPath = DeviceUtils.getFallbackStoragePath(application);
        }
        return prefPath;
    }

    public static File getStorageFile(String path) {
        File file = null;
        String prefPath = DataConfig.getStoragePath();
        // Returns null rather than a relative File when no storage path is found. For example,
        // getHdWallpaperFolder() gives <storage>/CMWallpaperHd/HD Wallpaper, or null.
        if (!TextUtils.isEmpty(prefPath)) {
            prefPath = prefPath + File.separator + path;
            file = new File(prefPath);
        }
        return file;
    }

    public static File getHdWallpaperFolder() {
        return getStorageFile(getHdWallpaperRelativePath());
    }

    public void init(Application application) {
        this.application = application;
        // AppContextHolder must be set before the version check, which reaches PrefsHelper through
        // LauncherSettings and needs that context.
        AppContextHolder.getInstance().init(application);
        migrateIfVersionChanged(application);
    }

    private void migrateIfVersionChanged(final Context context) {
        // getVersionCode returns 0 when the package lookup fails; with nothing stored, also 0,
        // that counts as unchanged.
        int currentVerCode = MediaStoreUtils.getVersionCode(context);
        int lastVerCode = LauncherSettings.getInstance().getLastVersionCode();
        boolean isVerChanged = lastVerCode != currentVerCode;
        LauncherSettings.getInstance().setVersionChange(isVerChanged);
        // Migration runs only when no version was ever stored (lastVerCode 0). Any other version
        // change stores the new code at once, so the flag is set once per update.
        if (isVerChanged && lastVerCode == 0 && !migrationRunning) {
            migrationRunning = true;
            ThreadUtils.post(2, new Runnable() {
                @Override
                public void run() {
                    DownloadDao dao = new DownloadDao(context);
                    dao.migrateLocalFiles();
                    migrationRunning = false;
                }
            });
            // The new code is stored right after posting, before the background migration
            // finishes. A fresh install at version 42 posts the migration and stores 42, so the
            // next launch sees no change.
            LauncherSettings.getInstance().setLastVersionCode(currentVerCode);
        } else if (isVerChanged) {
            LauncherSettings.getInstance().setLastVersionCode(currentVerCode);
        }
    }

    public Application getApplication() {
        return application;
    }
}
