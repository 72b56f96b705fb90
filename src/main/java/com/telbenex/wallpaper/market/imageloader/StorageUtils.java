/*
 * Resolves cache directories, preferring external storage and falling back to the app's internal
 * files area. init must run first, because appContext and cacheDirName are read by the path
 * helpers. createDirWithNoMedia chooses a root based on the external storage state, creates the
 * folder and drops a marker file into newly created folders. getExternalCacheDir and
 * getExternalRoot build the external root from the app's external files directory or, failing
 * that, from cacheDirName under the storage root.
 */
package com.telbenex.wallpaper.market.imageloader;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.IOException;

public class StorageUtils {
    private static Context appContext;
    private static StorageUtils instance = null;
    private static String cacheDirName;

    /**
     * The application context is kept rather than the passed one, so a static field does not hold
     * an Activity.
     */
    public static void init(Context context, String dirName) {
        appContext = context.getApplicationContext();
        cacheDirName = dirName;
    }

    /**
     * 返回外存储卡或者应用数据目录下的文件路径，新建目录时在其中创建checkFileName文件
     */
    public static String createDirWithNoMedia(String relativePath, String checkFileName) {
        String dirPath = null;
        String state = Environment.getExternalStorageState();
        // Unless it is mounted, the path falls back to the app's internal files directory.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            dirPath = getExternalCacheDir(relativePath);
        } else {
            dirPath = Environment.getDataDirectory() + "/data/" + appContext.getPackageName()
                    + "/files" + relativePath;
        }
        // Null is returned when no path could be formed, when mkdirs fails, or when creating the
        // marker file throws.
        if (TextUtils.isEmpty(dirPath)) {
            dirPath = null;
        } else {
            try {
                File dir = new File(dirPath);
                // The marker file is only created together with a new directory. An existing
                // directory is returned as is, with or without the marker.
                if (!dir.exists()) {
                    if (dir.mkdirs()) {
                        File nomedia = new File(dirPath, checkFileName);
                        // 得到.nomedia的位置
                        if (!nomedia.exists()) {
                            nomedia.createNewFile();
                        }
                    } else {
                        dirPath = null;
                    }
                }
            } catch (IOException e) {
                dirPath = null;
            }
        }
        return dirPath;
    }

    /**
     * 获取图标缓存目录
     */
    public static String getIconCacheDir() {
        // For example, with root R this yields R/iconcache/ containing an empty .nomedia file when
        // the folder is first created.
        return createDirWithNoMedia("/iconcache/", ".nomedia");
    }

    // 和sd卡相关的缓存目录放置在这里
    public static String getExternalCacheDir(String relativePath) {
        String cachePath = null;
        String extsdcard = getExternalRoot();
        Log.e("project", "extsdcard==" + extsdcard);
        if (extsdcard != null) {
            cachePath = extsdcard + relativePath;
            File cache = new File(cachePath);
            // A plain file in the way is deleted so the directory can be created. The check below
            // then returns null unless a real directory now exists.
            if (!cache.exists() || cache.isFile()) {
                cache.delete();
                cache.mkdirs();
            }
            if (!cache.exists() || !cache.isDirectory()) {
                cachePath = null;
            }
        }
        return cachePath;
    }

    public static String getExternalRoot() {
        String cachePath = null;
        File dataDir = null;
        try {
            dataDir = getExternalFilesDirectory();
        } catch (NullPointerException e) {
            dataDir = null;
        }

        // The app's external files directory is preferred, but only if it already exists.
        if (dataDir != null && dataDir.exists()) {
            cachePath = dataDir.getAbsolutePath();
        }
        try {
            if (cachePath == null) {
                // The fallback is cacheDirName under the external storage root.
                if (Environment.getExternalStorageDirectory() != null) {
                    cachePath = new File(Environment.getExternalStorageDirectory(),
                            cacheDirName)
                            .getAbsolutePath();
                }
            }
            File cacheDir = new File(cachePath + "/");
            // The mkdirs result is not checked, and any exception is only printed, so the returned
            // path may point to a directory that does not exist.
            cacheDir.mkdirs();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cachePath;
    }

    /**
     * Returns the application's external files directory.
     *
     * @return The directory, or null if it is not available.
     */
    public static File getExternalFilesDirectory() {
        File file = null;
        try {
            // Each of these exceptions is turned into a null result, which callers treat as
            // external storage being unavailable.
            file = appContext.getExternalFilesDir(null);
        } catch (NullPointerException ignored) {

        } catch (SecurityException ignored) {

        } catch (ArrayIndexOutOfBoundsException ignored) {

        }
        return file;
    }

}
