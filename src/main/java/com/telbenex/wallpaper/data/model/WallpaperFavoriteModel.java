/*
 * Keeps the user's favorite wallpapers in a local database through FavoriteDao and reports each
 * change to the server through the nested FavoriteNetModel. favoriteOrNot flips a wallpaper's
 * isFavorite flag and routes to favor or disfavor. Those methods run the database write in a
 * ThreadUtils.post(1, ...) runnable and, only when the write succeeds, send a network report whose
 * result is ignored before answering the callback. getRefreshData loads every stored favorite as
 * one result, and isFavoriteById copies the database state onto a wallpaper. Callbacks are held
 * through SoftReference, so a callback that has been cleared is not called.
 */
package com.telbenex.wallpaper.data.model;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.data.api.wallpaper.WallpaperHomeApi;
import com.telbenex.wallpaper.data.api.wallpaper.entity.ResponseHeader;
import com.telbenex.wallpaper.data.api.wallpaper.entity.WallPapersInfo;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.BaseModel;
import com.telbenex.wallpaper.data.base.DataSource;
import com.telbenex.wallpaper.data.base.PaginatedModel;
import com.telbenex.wallpaper.data.provider.dao.FavoriteDao;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class WallpaperFavoriteModel extends PaginatedModel {

    /**
     * Holds aliasTitle values of toggled wallpapers. Only pendingFavoriteOrNot reads or changes it
     * here, and its contains check keeps a title from being added twice.
     */
    private ArrayList<String> mPendingFavoriteList = new ArrayList<>();

    private final FavoriteDao mDao;
    private final FavoriteNetModel mModel;

    public WallpaperFavoriteModel(Context context) {
        mDao = new FavoriteDao(context);
        mModel = new FavoriteNetModel();
    }


    /**
     * Changes isFavorite in memory only, with no database or network write. Going from favorite to
     * not favorite adds the title if it is absent. Going the other way removes it if present. For
     * example, two toggles leave the flag as it started and the title out of the list.
     */
    public void pendingFavoriteOrNot(final Wallpaper wallpaper){
        boolean preStatus = wallpaper.isFavorite;
        boolean isPending = mPendingFavoriteList.contains(wallpaper.aliasTitle);

        wallpaper.isFavorite = !preStatus;

        if(preStatus){ //如果状态是喜欢的，那么点击一下认为是要取消喜欢该图片
            if(!isPending){ //如果图片不是在待喜欢的列表中，那么把它加进去
                mPendingFavoriteList.add(wallpaper.aliasTitle);
            }
        }else{ //如果状态不是喜欢的，那么点击一下认为是要取消不喜欢该图片
            if(isPending){ //如果图片是在待不喜欢的列表中，那么把它去掉
                mPendingFavoriteList.remove(wallpaper.aliasTitle);
            }
        }
    }


    /**
     * Returns with no callback when wallpaper or aliasTitle is missing. The flag flips right after
     * the work is posted, before the database write runs, so it changes even if that write later
     * fails. The type passed is "0" for removing and "1" for adding, and it goes on to the server
     * report.
     */
    public void favoriteOrNot(final Wallpaper wallpaper,
                            final DataSource.OnLoadDataResultCallback<ResponseHeader> callback,
                            String pos, String upack, String cpack, String ctime){

        if(wallpaper == null || TextUtils.isEmpty(wallpaper.aliasTitle)){
            return;
        }

        if(wallpaper.isFavorite){
            disfavor(wallpaper,callback,pos,upack,cpack,ctime, "0");
            wallpaper.isFavorite = false;
        }else{
            favor(wallpaper,callback,pos,upack,cpack,ctime, "1");
            wallpaper.isFavorite = true;
        }

    }


    /**
     * Queries the database on the calling thread and overwrites isFavorite with the answer. A null
     * wallpaper or empty title returns false and leaves the flag untouched.
     */
    public boolean isFavoriteById(Wallpaper wallpaper){
        if(wallpaper == null || TextUtils.isEmpty(wallpaper.aliasTitle)){
            return false;
        }

        boolean exist = mDao.exists(wallpaper);

        wallpaper.isFavorite = exist;

        return exist;
    }

    @Override
    public void getRefreshData(final boolean isLatest, final DataSource.OnLoadDataResultCallback callback) {
        final SoftReference<DataSource.OnLoadDataResultCallback<WallPapersInfo>> softCallback
                = new SoftReference(callback);

         //从本地数据库加载收藏数据
        ThreadUtils.post(1, new Runnable() {
            @Override
            public void run() {
                try {
                    final List<Wallpaper> entities = mDao.loadAll();
                    // A null or empty list is reported as CODE_NO_SUCH_DATA rather than as an
                    // empty success. Any exception during the load becomes CODE_OPERATION_FAIL.
                    if(entities != null && entities.size() > 0){
                        // All favorites are wrapped into a single WallPapersInfo, with no paging
                        // by offset.
                        WallPapersInfo total = WallPapersInfo.getDefaultInstance(entities);
                        notifySuccess(total,softCallback);
                    }else{
                        notifyError(softCallback,DataSource.CODE_NO_SUCH_DATA);
                    }

                }catch (Exception e){
                    notifyError(softCallback,DataSource.CODE_OPERATION_FAIL);
                }


            }
        });
    }

    @Override
    public void getMoreData(DataSource.OnLoadDataResultCallback callback) {

    }

    /**
     * Delivery is posted again through ThreadUtils.post(0, ...). The soft reference is read only
     * when that runnable runs, and the call is skipped if it was cleared.
     */
    private void notifySuccess(final WallPapersInfo wallpapersInfo,final SoftReference<DataSource.OnLoadDataResultCallback<WallPapersInfo>> softCallback){
        ThreadUtils.post(0, new Runnable() {
            @Override
            public void run() {
                if(softCallback != null && softCallback.get() != null){
                    softCallback.get().onLoadSuccess(wallpapersInfo);
                }
            }
        });


    }

    /**
     * Same hand-off as notifySuccess, carrying the error code instead of data.
     */
    private void notifyError(final SoftReference<DataSource.OnLoadDataResultCallback<WallPapersInfo>> softCallback,final int errorCode){
        ThreadUtils.post(0, new Runnable() {
            @Override
            public void run() {
                if(softCallback!= null && softCallback.get() != null){
                    softCallback.get().onLoadError(errorCode);
                }
            }
        });

    }



    /**
     * Returns without any callback on a null wallpaper or an empty aliasTitle. A non-null result
     * from insert counts as success.
     */
    public void favor(final Wallpaper wallpaper,
                        final DataSource.OnLoadDataResultCallback<ResponseHeader> callback,
                        final String pos, final String upack, final String cpack, final String ctime, final String type){

        if(wallpaper == null){
            return;
        }

        final String aliasTitle = wallpaper.aliasTitle;

        if(TextUtils.isEmpty(aliasTitle)){
            return;
        }

        // The raw SoftReference means the callback is cast before use. It is called directly
        // inside the posted runnable, not re-posted as notifySuccess does.
        final SoftReference callbackWrap = new SoftReference(callback);

        ThreadUtils.post(1, new Runnable() {
            @Override
            public void run() {

                try {
                    // The network report is sent only after this insert succeeds, so a failed
                    // insert leaves the server uninformed.
                    boolean isSuccess = mDao.insert(wallpaper) != null;
                    if(isSuccess){
                        //缓存操作成功后再触发网络操作，这个请求不理会回调
                        mModel.favoriteOrNot(aliasTitle, pos, upack, cpack, ctime, type);

                        if(callbackWrap.get() != null){
                            ((DataSource.OnLoadDataResultCallback)callbackWrap.get()).onLoadSuccess(ResponseHeader.success());
                        }

                        // Returning here skips the error callback below.
                        return;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached when insert returns null or throws. No network report has been sent in
                // that case.
                if(callbackWrap.get() != null){
                    ((DataSource.OnLoadDataResultCallback)callbackWrap.get()).onLoadError(DataSource.CODE_OPERATION_FAIL);
                }
            }
        });

    }


    /**
     * Mirrors favor, except success means delete removed at least one row. Removing a wallpaper
     * that is not stored therefore reports CODE_OPERATION_FAIL and sends nothing to the server.
     */
    public void disfavor(final Wallpaper wallpaper,
                       final DataSource.OnLoadDataResultCallback<ResponseHeader> callback,
                       final String pos, final String upack, final String cpack, final String ctime, final String type){
        if(wallpaper == null){
            return;
        }

        final String aliasTitle = wallpaper.aliasTitle;

        if(TextUtils.isEmpty(aliasTitle)){
            return;
        }

        final SoftReference callbackWrap = new SoftReference(callback);

        ThreadUtils.post(1, new Runnable() {
            @Override
            public void run() {
                try {
                    boolean isDelete = mDao.delete(wallpaper) > 0;

                    if(isDelete){
                        mModel.favoriteOrNot(aliasTitle, pos, upack, cpack, ctime, type);
                        if(callbackWrap.get() != null){
                            ((DataSource.OnLoadDataResultCallback)callbackWrap.get()).onLoadSuccess(ResponseHeader.success());
                        }
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if(callbackWrap.get() != null){
                    ((DataSource.OnLoadDataResultCallback)callbackWrap.get()).onLoadError(DataSource.CODE_OPERATION_FAIL);
                }
            }
        });

    }

    /**
     * Looks the column up by name each call. getColumnIndex gives -1 for an absent column, and the
     * getter then fails.
     */
    private int getIntValue(Cursor cursor, String name){
        return cursor.getInt(cursor.getColumnIndex(name));
    }

    private String getStringValue(Cursor cursor, String name){
        return cursor.getString(cursor.getColumnIndex(name));
    }

    /**
     * Builds and enqueues the server request for one favorite change, using the shared device
     * fields inherited from BaseModel.
     */
    private static class FavoriteNetModel extends BaseModel{
        private void favoriteOrNot(String id,String pos, String upack, String cpack, String ctime, String type){
            // A JSONException is only printed, so the request still goes out with whatever fields
            // were already set. upack is not placed in this object; it is passed as its own
            // request argument.
            JSONObject favorite = new JSONObject();
            try {
                favorite.put("ac", "16");
                favorite.put("pos", pos);
                favorite.put("id", id);
                favorite.put("cpack", cpack);
                favorite.put("ctime", ctime);
                favorite.put("type", type);
            } catch (JSONException e) {
                e.printStackTrace();
            }


            // The payload is a JSON array holding this single object, sent as its string form.
            JSONArray paramsArr = new JSONArray();
            paramsArr.put(favorite);

            enqueue(((WallpaperHomeApi) createApi(WallpaperHomeApi.class)).favoriteOrNot("1"
                    , sLan, sAppLan, sNet, sAndroidId
                    , sBrand, sModel, sOsv, sApiLevel, sAppVersion, sMcc
                    , sMnc, sVga, "16", pos, upack, paramsArr.toString()), new Callback() {
                // Both outcomes are ignored, so a caller's success depends only on the database
                // write.
                @Override
                public void onResponse(Call call, Response response) {

                }

                @Override
                public void onFailure(Call call, Throwable t) {

                }
            });
        }
    }


}
