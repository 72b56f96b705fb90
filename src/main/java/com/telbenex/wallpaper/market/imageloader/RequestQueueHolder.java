package com.telbenex.wallpaper.market.imageloader;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Lazily creates one Volley request queue from the first caller's context. Every later call
 * returns that same queue and ignores its context.
 */
public class RequestQueueHolder {
    private static RequestQueue requestQueue = null;
    
    public static RequestQueue getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }
}
