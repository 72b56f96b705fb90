package com.telbenex.wallpaper.market.util;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Starts a service. A start the system refuses because the app is in the background
 * (IllegalStateException) is logged and dropped; a SecurityException reaches the caller.
 */
public class ServiceStarter {

    public static void start(Context context, Intent intent) {
        try {
            context.startService(intent);
        } catch (IllegalStateException e) {
            Log.w("ServiceStarter", "Unable to start " + intent, e);
        }
    }

    public static void startService(Context context, Intent intent) {
        start(context, intent);
    }
}
