/*
 * Base for models that talk to a Retrofit service: it builds the service on demand, tracks one
 * in-flight call and computes, at class load, the same device fields as BaseInfo. createApi and
 * createPostApi use the subclass's createOkHttpClient result, or, when that is null, a default
 * client with fixed timeouts and no automatic retry on connection failure. addRetrofitAttribute
 * adds the Gson converter and a main-looper callback executor, and each create call replaces
 * mRetrofit. request() cancels the tracked call before sending a new one, so only the latest
 * request is tracked and can be cancelled.
 */
package com.telbenex.wallpaper.data.base;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import com.cm.kinfoc.TelephonyUtils;
import com.telbenex.wallpaper.commonutils.ScreenUtils;
import com.telbenex.wallpaper.commonutils.AppEnvUtils;
import com.telbenex.wallpaper.data.DataConfig;
import com.telbenex.wallpaper.data.api.wallpaper.entity.BaseEntity;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public abstract class BaseModel<PARENT extends BaseEntity<CHILD>, CHILD> implements
    IModel<PARENT, CHILD> {

    public static final int DEFAULT_MAX_RETRIES = 0;
    /**
     * Connect and read timeouts, in seconds, that addRetryInterceptors applies to the default
     * client.
     */
    public static final int DEFAULT_CONNECT_TIMEOUT_S = 15;
    public static final int DEFAULT_READ_TIMEOUT_S = 20;

    private Retrofit mRetrofit;
    /**
     * Only request() sets this; calls sent through enqueue() are not tracked and cancel() does not
     * reach them.
     */
    private Call mCurrentTask;
    private static final Interceptor mCacheControlInterceptor;

    protected static String sMcc;
    protected static String sVga;
    protected static String sAndroidId;
    protected static String sAppVersion;
    protected static String sLan;
    protected static String sBrand;
    protected static String sModel;
    protected static String sMnc;
    protected static String sAppLan;
    protected static String sNet;
    protected static String sOsv;
    protected static String sApiLevel;

    static {
        // Rewrites Cache-Control on every response to public with max-age 36000 seconds, so
        // OkHttp's disk cache stores and reuses responses whatever headers the server sent.
        mCacheControlInterceptor = new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Response originalResponse = chain.proceed(chain.request());
                int maxAge = 10 * 60 * 60; //10h
                return originalResponse.newBuilder()
                    .header("Cache-Control", "public, max-age=" + maxAge)
                    .build();
            }
        };
        // Needs DataConfig's application ready before BaseModel is first loaded.
        String mcc = TelephonyUtils.getMcc(DataConfig.getInstance().getApplication());
        sMcc = mcc == null ? "null" : mcc;

        sVga = ScreenUtils.getScreenWidth() + "x" + ScreenUtils.getScreenHeight();
        sAndroidId = AppEnvUtils.getAndroidId();
        sAppVersion = AppEnvUtils.getVersionCode();
        sLan = AppEnvUtils.getLocaleUnderscore();
        sBrand = AppEnvUtils.getBrand();
        sModel = AppEnvUtils.getModel();
        String mnc = TelephonyUtils.getMnc(DataConfig.getInstance().getApplication());
        sMnc = mnc == null ? "null" : mnc;
        sAppLan = AppEnvUtils.getLocaleDash();
        sNet = "" + TelephonyUtils.getNetworkType(DataConfig.getInstance().getApplication());
        sOsv = AppEnvUtils.getOsVersion();
        sApiLevel = AppEnvUtils.getSdkVersion();

    }


    public BaseModel() {
    }

    @Override
    public void request(Call<PARENT> call, Callback<PARENT> callback) {
        // The previous call is cancelled first; Retrofit then gives its callback a failure instead
        // of the response, so only the newest request delivers data.
        cancel();
        mCurrentTask = call;
        mCurrentTask.enqueue(callback);
    }

    public void enqueue(Call<PARENT> call, Callback<PARENT> callback) {
        call.enqueue(callback);

    }

    public <E> E createPostApi(Class<E> clz) {
        OkHttpClient okHttpClient = createOkHttpClient();
        // A subclass that returns its own client from createOkHttpClient skips the default
        // timeouts.
        if (okHttpClient == null) {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            addRetryInterceptors(client);
            okHttpClient = client.build();
        }
        Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(baseUrl())
            .addConverterFactory(GsonConverterFactory.create())
            .client(okHttpClient);
        addRetrofitAttribute(builder);
        mRetrofit = builder.build();
        return mRetrofit.create(clz);
    }

    public <E> E createApi(Class<E> clz) {
        OkHttpClient okHttpClient = createOkHttpClient();
        if (okHttpClient == null) {
            OkHttpClient.Builder client = new OkHttpClient.Builder();
            addRetryInterceptors(client);
            okHttpClient = client.build();
        }
        Retrofit.Builder builder = new Retrofit.Builder()
            .baseUrl(baseUrl())
            .client(okHttpClient);
        addRetrofitAttribute(builder);
        mRetrofit = builder.build();
        return mRetrofit.create(clz);
    }

    protected void addRetrofitAttribute(Retrofit.Builder builder) {
        builder.addConverterFactory(GsonConverterFactory.create());
        // Callbacks on the main thread, as Retrofit gives them on a device, on any host.
        builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
    }

    protected String baseUrl() {
        return "https://wallpaper.example";
    }

    /**
     * Sets the 15 s connect and 20 s read timeouts and turns off OkHttp's silent retry on
     * connection failure; it adds no interceptor.
     */
    protected void addRetryInterceptors(OkHttpClient.Builder client) {

        client.connectTimeout(DEFAULT_CONNECT_TIMEOUT_S, TimeUnit.SECONDS);
        client.readTimeout(DEFAULT_READ_TIMEOUT_S, TimeUnit.SECONDS);
        client.retryOnConnectionFailure(false);
    }

    /**
     * Adds the Cache-Control rewrite and a disk cache of 1024 * 1024 * 10 = 10,485,760 bytes in a
     * "responses" folder, and uses the 20 s value for both timeouts.
     */
    private void addLocalCacheInterceptors(OkHttpClient.Builder client) {
        File cacheFile = new File(DataConfig.getCacheFolder(), "responses");
        client.addInterceptor(mCacheControlInterceptor);
        client.connectTimeout(DEFAULT_READ_TIMEOUT_S, TimeUnit.SECONDS);
        client.readTimeout(DEFAULT_READ_TIMEOUT_S, TimeUnit.SECONDS);
        Cache cache = new Cache(cacheFile, 1024 * 1024 * 10); //10Mb
        client.cache(cache);
    }

    protected OkHttpClient createOkHttpClient() {
        // Null tells createApi and createPostApi to build the default client.
        return null;
    }

    @Override
    public void cancel() {
        if (mCurrentTask != null) {
            mCurrentTask.cancel();
        }
        // Cleared after cancelling, so a second cancel() does nothing.
        mCurrentTask = null;
    }

    /**
     * Re-sends the same request while the response is not 2xx, up to maxRetry extra times; an
     * IOException thrown by proceed is not retried and propagates to the caller.
     */
    public static class RetryInterceptor implements Interceptor {
        public int maxRetry;
        private int retryNum = 0;//假如设置为3次重试的话，则最大可能请求4次（默认1次+3次重试）

        public RetryInterceptor(int maxRetry) {
            this.maxRetry = maxRetry;
        }

        @Override
        public Response intercept(Chain chain) throws IOException {

            Request request = chain.request();
            Response response = chain.proceed(request);
            while (!response.isSuccessful() && retryNum < maxRetry) {

                retryNum++;
                // The failed response must be closed before proceeding again; OkHttp will not make
                // another request while the previous response is still open.
                response.close();
                response = chain.proceed(request);
            }
            return response;
        }
    }
}
