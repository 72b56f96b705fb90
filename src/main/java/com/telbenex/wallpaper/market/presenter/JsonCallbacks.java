/*
 * Callback interface delivering a JSON object and typed data, optionally with a result code.
 */
package com.telbenex.wallpaper.market.presenter;

import org.json.JSONObject;

public class JsonCallbacks {
    public interface JsonResultCallback<T> {
        void onResult(JSONObject jsonObject, T data);

        void onResult(JSONObject jsonObject, int resultCode, T data);

    }
}
