package com.telbenex.wallpaper.market.presenter;

import org.json.JSONObject;

public class JsonCallbacks {
    /**
     * Implementers must supply both overloads, with and without a result code.
     */
    public interface JsonResultCallback<T> {
        void onSuccess(JSONObject jsonObject, T data);

        void onError(JSONObject jsonObject, int resultCode, T data);

    }
}
