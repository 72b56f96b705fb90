// Stands in for com.cm.kinfoc.util.NetworkUtil of the kinfoc analytics SDK (not served): whether a (Wi-Fi) network is connected, through the application of the InfocEnvironment.
package com.cm.kinfoc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.cm.kinfoc.base.InfocEnvironment;

public class NetworkUtil {

    public static boolean isNetworkAvailable(boolean wifiOnly) {
        InfocEnvironment env = InfocEnvironment.getInstance();
        if (env == null || env.getApplication() == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) env.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return false;
        }
        return !wifiOnly || info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}
