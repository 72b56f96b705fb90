package com.telbenex.wallpaper.market.presenter;

import android.graphics.Bitmap;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.ImageRequest;

/**
 * Image request with a fixed retry policy and an adjustable priority.
 */
public class BitmapRequest extends ImageRequest {
    /**
     * forceCache has no setter, so it is always true.
     */
    private boolean forceCache = true;
    private Request.Priority priority = Request.Priority.LOW;

    public BitmapRequest(String url, Response.Listener<Bitmap> listener, int maxWidth, int maxHeight, Bitmap.Config decodeConfig, Response.ErrorListener errorListener) {
        super(url, listener, maxWidth, maxHeight, decodeConfig, errorListener);

        setRetryPolicy(new DefaultRetryPolicy(30000, 2,
                2.0f));
    }

    public void setPriority(Request.Priority priority) {
        this.priority = priority;
    }

    @Override
    public Request.Priority getPriority() {
        return priority;
    }

    @Override
    protected Response<Bitmap> parseNetworkResponse(NetworkResponse response) {
        Response<Bitmap> result = super.parseNetworkResponse(response);
        // Only when the parsed result carries a non-null cache entry are its ttl and softTtl
        // raised to Long.MAX_VALUE. Any other result passes through unchanged.
        if (forceCache && result != null && result.cacheEntry != null) {
            result.cacheEntry.ttl = Long.MAX_VALUE;
            result.cacheEntry.softTtl = Long.MAX_VALUE;
        }
        return result;
    }
}
