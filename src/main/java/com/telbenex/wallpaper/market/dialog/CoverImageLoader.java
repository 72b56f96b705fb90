/*
 * Loads cover bitmaps through Volley and fetches a once-a-day list of two recommended themes into
 * LauncherSettings. getInstance keeps one shared loader bound to the first context it receives,
 * and init takes the request queue from RequestQueueHolder. A bitmap load checks the static
 * soft-reference LRU cache first; on a miss it queues a BitmapRequest whose listeners fill the
 * cache and notify a weakly held callback. checkDailyPush compares a month-and-day stamp with the
 * stored one and, when they differ, requests the push JSON, saves the stamp on any non-null
 * response and parses the first two entries.
 */
package com.telbenex.wallpaper.market.dialog;

import android.graphics.Bitmap;
import android.util.LruCache;
import android.util.Pair;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.imageloader.RequestQueueHolder;
import com.telbenex.wallpaper.market.presenter.BitmapRequest;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverImageLoader {

    /**
     * Shared across instances and holds up to 10 entries, since each counts as 1. Only the
     * no-argument constructor creates it, and every use below checks for null, so loads still work
     * without it.
     */
    private static LruCache<String, SoftReference<Bitmap>> cache = null;

    private android.content.Context context;

    private RequestQueue requestQueue;

    /**
     * The single shared loader, created on the first getInstance call with that call's context.
     */
    public static CoverImageLoader instance;


    public CoverImageLoader() {
        if(cache == null) {
            cache = new LruCache<String, SoftReference<Bitmap>>(10) {
                @Override
                protected int sizeOf(String key, SoftReference<Bitmap> value) {
                    return entrySize(key, value);
                }

                @Override
                protected void entryRemoved(boolean evicted, String key, SoftReference<Bitmap> oldValue, SoftReference<Bitmap> newValue) {
                    releaseEvicted(evicted, key, oldValue, newValue);
                }

                // Clears the soft reference only when an entry is evicted, not when put replaces
                // the entry for the same URL.
                protected void releaseEvicted(boolean evicted, String key,
                                              SoftReference<Bitmap> oldValue,
                                              SoftReference<Bitmap> newValue) {
                    super.entryRemoved(evicted, key, oldValue, newValue);
                    if(evicted && oldValue != null) {
                        oldValue.clear();
                    }
                }

                protected int entrySize(String key, SoftReference<Bitmap> value) {
                    return 1;
                }
            };
        }
    }

    public CoverImageLoader(android.content.Context context) {
        init(context);
    }

    /**
     * Later calls ignore their context, and the loader keeps the one passed first.
     */
    public static CoverImageLoader getInstance(android.content.Context context) {
        if (instance == null) {
            instance = new CoverImageLoader(context);
        }

        return instance;
    }

    public void init(android.content.Context context) {
        this.context = context;
        requestQueue = RequestQueueHolder.getRequestQueue(context);
    }


    /**
     * A null URL does nothing. The date is saved only after a non-null response, so a failed
     * request keeps the old stamp and the next checkDailyPush asks again.
     */
    protected void requestPushData(String serviceUrl, final String date) {
        if (serviceUrl != null) {
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(serviceUrl, null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null) {
                                LauncherSettings.getInstance().setRecommendThemeLastTime(date);
                                parsePushData(response);
                            }
                        }
                    },
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            onPushError(error);
                        }
                    });
            jsonObjectRequest.setShouldCache(false);
            // 30-second timeout with no retries.
            jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, 1.0f));
            requestQueue.add(jsonObjectRequest);
        }
    }

    /**
     * Hook for subclasses; it does nothing here.
     */
    public void onPushError(VolleyError e) {
    }

    private void parsePushData(JSONObject jobj) {
        JSONArray rectheme = null;
        JSONObject pkgobj = null;
        try {
            if (jobj.has("data")) {
                rectheme = jobj.optJSONArray("data");
                // Only the first two entries are read, and a missing array or one with fewer than
                // two leaves the stored themes unchanged. Missing keys are stored as empty strings
                // by optString.
                if (rectheme != null && rectheme.length() >= 2) {
                    pkgobj = rectheme.getJSONObject(0);
                    LauncherSettings.getInstance().setRecommendTheme1Pkg(pkgobj.optString("package_name"));
                    LauncherSettings.getInstance().setRecommendTheme1ImgUrl(pkgobj.optString("img"));

                    pkgobj = rectheme.getJSONObject(1);
                    LauncherSettings.getInstance().setRecommendTheme2Pkg(pkgobj.optString("package_name"));
                    LauncherSettings.getInstance().setRecommendTheme2ImgUrl(pkgobj.optString("img"));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    public void checkDailyPush() {
        Calendar cal = Calendar.getInstance();
        // Builds a month-day stamp. Calendar.MONTH is zero-based, so it is incremented before
        // scaling by 100: for 5 March, MONTH is 2, giving 3, then 300, then 305, stored as "305".
        // The stamp has no year, so the same day a year later matches.
        int date = cal.get(Calendar.MONTH);
        date++;
        date *= 100;
        date += cal.get(Calendar.DATE);
        String time = "" + date;
        String lastReqDate = LauncherSettings.getInstance().getRecommendThemeLastTime();
        // Requests at most once per stamp, and a null stored value, as on first run, always
        // triggers the request.
        if(lastReqDate==null || !time.equals(lastReqDate))
            requestPushData("https://push.example/HDPush", time);
    }


    /**
     * Same as loadCover.
     */
    public void requestCover(String url, LoadCallback<Pair<String, Bitmap>> callback) {
        loadCover(url, callback);
    }

    // Loads the image unscaled with low priority.
    public void loadCover(String url, LoadCallback<Pair<String, Bitmap>> callback) {
        int maxWidth = 0, maxHeight = 0;
        loadBitmap(url, callback, Request.Priority.LOW, maxWidth, maxHeight);
    }

    /**
     * A cache hit with a live bitmap calls back synchronously before returning. Otherwise the
     * request is queued and the callback fires later, from Volley's response delivery.
     */
    public void loadBitmap(
            final String url,
            final LoadCallback<Pair<String, Bitmap>> callback,
            Request.Priority priority,
            int maxWidth,
            int maxHeight) {

        SoftReference<Bitmap> bitmapRef = null;
        if(cache != null) {
            bitmapRef = cache.get(url);
        }

        Bitmap bitmap = null;
        if(bitmapRef != null) {
            bitmap = bitmapRef.get();
            if (bitmap != null) {
                if(callback != null)
                    callback.onSuccess(null, Pair.create(url, bitmap));
                return;
            }
        }

        // After a miss the callback is held only weakly, so the caller must keep its own strong
        // reference or the result is dropped without notice.
        final WeakReference<CoverImageLoader.LoadCallback<Pair<String, Bitmap>>> callbackRef
                = new WeakReference<CoverImageLoader.LoadCallback<Pair<String, Bitmap>>>(callback);

        BitmapRequest request = new BitmapRequest(url,
                new Response.Listener<Bitmap>() {
                    @Override
                    public void onResponse(Bitmap response) {
                        if(response != null) {
                            if(cache != null) {
                                // LRU cache will handle the element's memory usage.
                                cache.put(url, new SoftReference<Bitmap>(response));
                            }

                            CoverImageLoader.LoadCallback<Pair<String, Bitmap>> callback = callbackRef.get();
                            if(callback != null) {
                                callback.onSuccess(null, Pair.create(url, response));
                            }
                        }
                    }
                }, maxWidth, maxHeight,
                Bitmap.Config.ARGB_8888,
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        CoverImageLoader.LoadCallback<Pair<String, Bitmap>> callback = callbackRef.get();
                        if(callback != null) {
                            // Errors always report code 0 and a pair carrying the URL with a null
                            // bitmap.
                            callback.onError(null, 0, Pair.create(url, (Bitmap) null));
                        }
                    }
                });

        request.setPriority(priority);
        requestQueue.add(request);
    }

    /**
     * The req argument is null in every call this loader makes.
     */
    public interface LoadCallback<T> {
        void onError(JSONObject req, int code, T tag);
        void onSuccess(JSONObject req, T tag);
    }

}
