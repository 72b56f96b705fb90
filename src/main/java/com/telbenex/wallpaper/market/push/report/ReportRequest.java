/*
 * Base for form-encoded report posts. Subclasses fill params in their constructors and supply
 * getUrl. send then posts the encoded params once and passes the client to onResponse. Each
 * request owns its own PushHttpClient, and the default headers are set on it in the constructor.
 */
package com.telbenex.wallpaper.market.push.report;

import android.support.v4.util.ArrayMap;

import java.io.IOException;
import java.util.Map;

import com.telbenex.wallpaper.market.push.PushHttpClient;

public abstract class ReportRequest {
    private final PushHttpClient client = new PushHttpClient();
    protected ArrayMap<String, String> params = new ArrayMap<>();

    protected abstract String getUrl();

    public ReportRequest() {
        setDefaultHeaders();
    }

    protected void setDefaultHeaders() {
        this.client.addHeader("Charset", "UTF-8");
        this.client.addHeader("Content-Type", "application/x-www-form-urlencoded");
    }

    protected void addParam(String key, String value) {
        this.params.put(key, value);
    }

    /**
     * Joins entries as key=value pairs separated by '&', with no URL escaping and in the map's own
     * iteration order. For example, {a=1, b=2} gives "a=1&b=2", an empty map gives "", and a null
     * value is written as "null".
     */
    protected String encodeParams() {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : this.params.entrySet()) {
            sb.append(entry.getKey()).append("=").append(entry.getValue()).append("&");
        }
        if (sb.length() != 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    /**
     * Hook that lets a subclass cancel the send; the default never skips.
     */
    public boolean shouldSkip(PushHttpClient httpClient) {
        return false;
    }

    public void send() {
        if (!shouldSkip(this.client)) {
            try {
                // An IOException is printed and not rethrown, and onResponse still runs. The
                // client then reports 0 if no status was ever read, or the status from before the
                // failure.
                this.client.post(getUrl(), encodeParams());
            } catch (IOException e) {
                e.printStackTrace();
            }
            onResponse(this.client);
        }
    }

    public void onResponse(PushHttpClient httpClient) {
    }
}
