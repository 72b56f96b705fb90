/*
 * Gives every retrofit2.Call method a do-nothing default: execute yields null, enqueue never
 * invokes its callback, both state queries report false and request is null.
 */
package com.telbenex.wallpaper.data.call;

import java.io.IOException;

import okhttp3.Request;
import okio.Timeout;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * A retrofit2.Call that does nothing, for calls that override only the members they need.
 */
public abstract class CallSimpleAdapter<T> implements Call<T> {

    @Override
    public Response<T> execute() throws IOException {
        return null;
    }

    @Override
    public void enqueue(Callback<T> callback) {
    }

    @Override
    public boolean isExecuted() {
        return false;
    }

    @Override
    public void cancel() {
    }

    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public Call<T> clone() {
        // Returns the same instance instead of a copy, so a clone shares any state a subclass
        // keeps.
        return this;
    }

    @Override
    public Request request() {
        return null;
    }

    @Override
    public Timeout timeout() {
        return Timeout.NONE;
    }
}
