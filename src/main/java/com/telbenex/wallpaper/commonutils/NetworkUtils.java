/*
 * Answers connectivity questions from the active NetworkInfo and sends one file per blocking
 * multipart POST through OkHttp. The checks that take a context share getNetworkType, where -1
 * means nothing is connected. The no-argument check reads its context from AppContextHolder
 * instead.
 */
package com.telbenex.wallpaper.commonutils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class NetworkUtils {

    public static boolean isNetworkAvailable() {
        // Needs AppContextHolder to hold a context already; when it holds none, context is null
        // and the next line throws.
        Context context = AppContextHolder.getInstance().getContext();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static boolean isNetworkAvailable(Context context) {
        return getNetworkType(context) != -1;
    }

    /**
     * The ConnectivityManager type of the connected network (1 = Wi-Fi), or -1 when there is none.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            return -1;
        }
        return info.getType();
    }

    /**
     * True unless the device is on Wi-Fi.
     */
    public static boolean isNetworkLimited(Context context) {
        // No connection also counts as limited: -1 differs from TYPE_WIFI (1), so the result is
        // true.
        return getNetworkType(context) != ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Sends the file as the multipart part named field; true when the server answers 2xx.
     */
    public static boolean uploadFile(String field, String fileName, String url, File file) {
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart(field, fileName,
                        RequestBody.create(MediaType.parse("application/octet-stream"), file))
                .build();
        Request request = new Request.Builder().url(url).post(body).build();
        Response response = null;
        try {
            // execute blocks the calling thread until the server answers. A fresh client is built
            // on every call, and any exception, including an unreachable host, gives false.
            response = new OkHttpClient().newCall(request).execute();
            return response.isSuccessful();
        } catch (Exception e) {
            return false;
        } finally {
            if (response != null) {
                // Closing the response releases its body and connection.
                response.close();
            }
        }
    }
}
