package com.telbenex.wallpaper.market.e;

import android.content.Context;

import com.a.a.a.m;
import com.a.a.o;

public class RequestQueueHolder {
    private static o requestQueue = null;
    
    /**
     * Created from the first context passed in and shared afterwards. Contexts passed in later
     * calls are ignored.
     */
    public static o getRequestQueue(Context context) {
        if (requestQueue == null) {
            requestQueue = m.a(context);
        }
        return requestQueue;
    }
}
