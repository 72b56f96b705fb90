/*
 * An LRU memory cache that Volley's ImageLoader can use. Each entry is weighed by its pixel bytes
 * (row bytes × height), so maxSize is a byte budget, not an entry count.
 */
package com.telbenex.wallpaper.market.imageloader;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class BitmapLruCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruCache(int maxSize) {
        super(maxSize);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return bitmapBytes(key, value);
    }

    protected int bitmapBytes(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
