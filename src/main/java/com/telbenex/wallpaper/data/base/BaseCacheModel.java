/*
 * Loads paged data with a local cache in front of the network. A non-latest refresh first asks
 * LocalCacheCall and falls back to a network load at offset 0 when the cache is empty or fails; a
 * latest refresh or getMoreData goes straight to the network. Network pages update the next
 * offset, are merged through composesAllData, written back to the cache unless saving is off, and
 * then delivered. Callbacks are held by SoftReference, so a callback the collector has cleared is
 * simply not notified. Subclasses supply getCall(offset) and may change the page size or turn off
 * saving.
 */
package com.telbenex.wallpaper.data.base;

import com.telbenex.wallpaper.commonutils.NetworkUtils;
import com.telbenex.wallpaper.data.DataConstant;
import com.telbenex.wallpaper.data.api.wallpaper.entity.BaseEntity;
import com.telbenex.wallpaper.data.base.DataSource.OnLoadDataResultCallback;
import com.telbenex.wallpaper.data.call.LocalCacheCall;

import java.lang.ref.SoftReference;
import java.net.SocketTimeoutException;

import org.apache.http.conn.ConnectTimeoutException;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public abstract class BaseCacheModel<PARENT extends BaseEntity<CHILD>, CHILD> extends PaginatedModel<PARENT, CHILD> {

    private final LocalCacheCall<PARENT> mLocalCacheCall;

    private boolean mSaveToLocal = true;

    public BaseCacheModel(String cacheName, Class<PARENT> clz) {
        mLocalCacheCall = new LocalCacheCall<PARENT>(cacheName, clz);
        // Runs inside the constructor, so a subclass override of getRequestCountPerPage executes
        // before the subclass's own fields are set and should return a constant.
        setRequestCountPerPage(getRequestCountPerPage());
    }

    /**
     * get response data
     *
     * @param isLatest if get latest data
     */
    @Override
    public void getRefreshData(boolean isLatest,
        final OnLoadDataResultCallback<PARENT> callback) {
        if (isLatest) {
            requestDataFromNet(0, callback);
        } else {
            requestDataFromLocal(callback);
        }
    }

    private void requestDataFromLocal(final OnLoadDataResultCallback<PARENT> callback) {
        final SoftReference<OnLoadDataResultCallback<PARENT>> callbackWrap
            = new SoftReference<OnLoadDataResultCallback<PARENT>>(callback);
        request(mLocalCacheCall, new Callback<PARENT>() {
            @Override
            public void onResponse(Call<PARENT> call, Response<PARENT> response) {
                PARENT entity = (response != null) ? response.body() : null;
                if (entity == null || !entity.hasData()) {
                    // Routes an empty cache into this callback's own onFailure, with a null Call,
                    // so it falls back to a network load at offset 0.
                    onFailure(null, new Exception("cache data is empty!"));
                    return;
                }

                // Passes false for reset, so the cached page is merged like a follow-on page; the
                // merged result is not put back into the entity, and the caller gets the entity as
                // read from cache.
                setNextOffset(false, entity.getNextOffset());
                composesAllData(entity.getData(), false);

                if (callbackWrap.get() != null) {
                    callbackWrap.get().onLoadSuccess(entity);
                }
            }

            @Override
            public void onFailure(Call<PARENT> call, Throwable t) {
                if (callbackWrap.get() != null) {
                    requestDataFromNet(0, callbackWrap.get());
                }
            }
        });

    }

    protected void requestDataFromNet(int offset,
        final OnLoadDataResultCallback<PARENT> callback) {
        // Fails at once, before any call is made, using the callback passed in directly.
        if (!NetworkUtils.isNetworkAvailable()) {
            notifyFailed(callback, DataSource.CODE_ERROR_NO_NET);
            return;
        }

        final SoftReference<OnLoadDataResultCallback<PARENT>> callbackWrap = new
            SoftReference<OnLoadDataResultCallback<PARENT>>(
            callback);

        // Offset 0 means a refresh: merged data is reset and the cache is overwritten; any other
        // offset appends to both.
        final boolean isRefresh = (offset == 0);

        request(getCall(offset), new Callback<PARENT>() {
            @Override
            public void onResponse(Call<PARENT> call, Response<PARENT> response) {
                PARENT entity = response != null ? response.body() : null;
                if (entity == null || !entity.hasData()) {
                    // An empty body also ends a later page load with CODE_NO_SUCH_DATA.
                    notifyFailed(callbackWrap, DataSource.CODE_NO_SUCH_DATA);
                } else {
                    int nextOffset = entity.pagination == null ? 0 :
                        entity.pagination.getOffset();
                    setNextOffset(isRefresh, nextOffset);
                    // The merged list replaces this page's data, so both the cache and the caller
                    // get every page loaded so far.
                    CHILD list = composesAllData(entity.getData(), isRefresh);
                    entity.setData(list);
                    if (hasSaveToLocal()) {
                        mLocalCacheCall.saveData(entity, !isRefresh);
                    }

                    notifySuccess(callbackWrap, entity);
                }
            }

            @Override
            public void onFailure(Call<PARENT> call, Throwable t) {
                t.printStackTrace();
                notifyFailed(callbackWrap, dispatchError(t));
            }
        });
    }

    /**
     * Only socket and connect timeouts map to CODE_ERROR_TIMEOUT; every other throwable, such as a
     * parse error, becomes CODE_SYSTEM_ERROR.
     */
    private int dispatchError(Throwable t) {
        if (t instanceof SocketTimeoutException
            || t instanceof ConnectTimeoutException) {
            return DataSource.CODE_ERROR_TIMEOUT;
        }
        return DataSource.CODE_SYSTEM_ERROR;
    }

    protected abstract Call<PARENT> getCall(final int offset);

    protected int getRequestCountPerPage() {
        return DataConstant.DEF_REQUEST_DATA_COUNT;
    }

    @Override
    public void getMoreData(OnLoadDataResultCallback<PARENT> callback) {
        // Continues from the offset the last response gave; if the last page's pagination gave 20,
        // this requests offset 20 and appends, while a stored 0 turns the call into a refresh.
        requestDataFromNet(getNextOffset(), callback);
    }

    @Override
    public void cancel() {
        super.cancel();
        // Stops the pending cache read as well, since super.cancel() is not shown to touch it.
        mLocalCacheCall.cancel();
    }

    private void notifySuccess(SoftReference<OnLoadDataResultCallback<PARENT>> callbackWrap,
        PARENT entity) {
        if (callbackWrap.get() != null) {
            callbackWrap.get().onLoadSuccess(entity);
        }
    }

    private void notifyFailed(OnLoadDataResultCallback<PARENT> callback, int errorCode) {
        // A null callback is skipped without error.
        if (callback != null) {
            callback.onLoadError(errorCode);
        }
    }

    private void notifyFailed(SoftReference<OnLoadDataResultCallback<PARENT>> callbackWrap,
        int errorCode) {
        notifyFailed(callbackWrap.get(), errorCode);
    }

    protected boolean hasSaveToLocal() {
        return mSaveToLocal;
    }

    protected void setSaveToLocal(boolean saveToLocal) {
        this.mSaveToLocal = saveToLocal;
    }
}
