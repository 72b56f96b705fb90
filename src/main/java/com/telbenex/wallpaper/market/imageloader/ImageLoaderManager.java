/*
 * Builds, once per process, a Volley image loader backed by a 100 MiB disk cache and a memory LRU
 * cache sized from the device's memory class. setAppContext must run before the first getInstance,
 * whose constructor calls initLoader. initLoader picks a disk cache directory through
 * StorageUtils, falling back to a subfolder of the app cache directory. It then starts the request
 * queue and joins it to the memory cache inside the ImageLoader. Callers get the loader from
 * getImageLoader, which throws if setup stopped early.
 */
package com.telbenex.wallpaper.market.imageloader;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HttpStack;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.telbenex.wallpaper.data.DataConfig;

import java.io.File;
import java.security.SecureRandom;
import java.util.HashSet;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

public class ImageLoaderManager {
    private static volatile ImageLoaderManager instance = null;
    private static Context appContext;
    private BitmapLruCache memoryCache;
    private RequestQueue requestQueue;
    private ImageLoader imageLoader;
    private ImageLoader.ImageListener emptyListener = new ImageLoader.ImageListener() {
        @Override
        public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
        }

        @Override
        public void onErrorResponse(VolleyError error) {
        }
    };

    /**
     * Fails fast if setAppContext was not called. The constructor runs only inside getInstance's
     * lock, so initLoader runs once.
     */
    private ImageLoaderManager() {
        if (appContext == null) {
            throw new RuntimeException("App does not init!!");
        } else {
            initLoader(appContext);
        }
    }

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static ImageLoaderManager getInstance() {
        if (instance == null) {
            synchronized (ImageLoaderManager.class) {
                if (instance == null) {
                    instance = new ImageLoaderManager();
                }
            }
        }
        return instance;
    }

    /**
     * Zero means the size has not been computed yet. Being static, a computed value is reused
     * without asking ActivityManager again.
     */
    private static int memoryCacheSize = 0;

    private synchronized void initLoader(Context context) {
        StorageUtils.init(context, DataConfig.getVolleyCacheRelativePath());
        String cacheDirPath = StorageUtils.getIconCacheDir();
        File diskCacheDir;
        if (!TextUtils.isEmpty(cacheDirPath)) {
            diskCacheDir = new File(cacheDirPath);
        } else {
            diskCacheDir = getImageCacheDir(context);
            if (diskCacheDir == null) {
                // Returning here leaves requestQueue and imageLoader null, so later getImageLoader
                // calls throw IllegalStateException.
                return;
            }
        }

        String userAgent;
        try {
            String packageName = context.getPackageName();
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            userAgent = packageName + "/" + info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        HurlStack stack = new HurlStack(null, createSslSocketFactory());
        BasicNetwork network = new BasicNetwork((HttpStack) stack);

        // 100 × 1024 × 1024 = 104,857,600 bytes of disk cache.
        int maxDiskSize = 100 * 1024 * 1024;
        DiskBasedCache diskCache = new DiskBasedCache(diskCacheDir, maxDiskSize);
        requestQueue = new RequestQueue(diskCache, network);
        // Starting the queue launches its dispatcher threads. Until then, queued image requests
        // are not processed.
        requestQueue.start();

        if (memoryCacheSize == 0) {
            ActivityManager am = ((ActivityManager) context
                    .getSystemService(Context.ACTIVITY_SERVICE));
            int memoryClass = am.getMemoryClass();
            // An eighth of the app's memory class, in bytes. For example, a memory class of 64
            // gives 1,048,576 × 64 / 8 = 8,388,608 bytes (8 MiB).
            memoryCacheSize = 1024 * 1024 * memoryClass / 8;
        }
        memoryCache = new SkipOnceBitmapCache(memoryCacheSize);
        imageLoader = new ImageLoader(requestQueue, memoryCache);
    }

    /**
     * If a url is in pendingRemovals, the next putBitmap for that url removes it from the set and
     * skips caching. Each entry suppresses exactly one store.
     */
    class SkipOnceBitmapCache extends BitmapLruCache {
        HashSet<String> pendingRemovals = new HashSet<String>();

        public SkipOnceBitmapCache(int maxSize) {
            super(maxSize);
        }

        @Override
        public void putBitmap(String url, Bitmap bitmap) {
            if (pendingRemovals.remove(url)) {
                return;
            }
            super.putBitmap(url, bitmap);
        }
    }

    /**
     * Uses the platform default key and trust managers. It returns null if the TLS context cannot
     * be obtained or initialized.
     */
    private SSLSocketFactory createSslSocketFactory() {
        SSLSocketFactory sslSocketFactory = null;

        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // default trust managers verify the server certificate
            sslContext.init(null, null, new SecureRandom());
            sslSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }
        return sslSocketFactory;
    }

    /**
     * disk缓存目录
     */
    private File getImageCacheDir(Context context) {
        File cacheDir = context.getCacheDir();
        if (cacheDir == null) {
            return null;
        }
        String relativePath = "/cm_image_cache/";
        // For example, a cache dir of /data/data/pkg/cache gives
        // /data/data/pkg/cache/cm_image_cache. The directory is created if missing, and mkdirs'
        // result is not checked.
        cacheDir = new File(cacheDir.getAbsolutePath() + relativePath);
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * Synchronized like initLoader, so a caller never sees the loader while it is still being set
     * up.
     */
    public synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            throw new IllegalStateException("ImageLoader not initialized");
        } else {
            return imageLoader;
        }
    }
}
