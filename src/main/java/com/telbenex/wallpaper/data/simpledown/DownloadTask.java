/*
 * Downloads one wallpaper's large image on a pool thread and reports the outcome. A successful
 * image is recorded in the DownloadDao and added to the media store, an error deletes the record,
 * and either way a status broadcast is sent. Context and store are held through soft references,
 * so each is checked before use, and the work that needs it is skipped if the garbage collector
 * has cleared it.
 */
package com.telbenex.wallpaper.data.simpledown;

import android.content.Context;
import android.content.Intent;
import android.os.Process;
import android.text.TextUtils;

import com.telbenex.wallpaper.commonutils.NetworkUtils;
import com.telbenex.wallpaper.data.DataConfig;
import com.telbenex.wallpaper.data.DataConstant;
import com.telbenex.wallpaper.data.MediaStoreUtils;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.DataSource;
import com.telbenex.wallpaper.data.provider.dao.DownloadDao;

import java.io.FileNotFoundException;
import java.lang.ref.SoftReference;

public class DownloadTask implements Runnable{
    private final SoftReference<Context> contextRef;
    private final Wallpaper wallpaper;
    private final SoftReference<DownloadDao> storeRef;
    /**
     * Selects the daily broadcast action instead of the normal one.
     */
    private boolean daily = false;

    public DownloadTask( Context context,boolean daily, DownloadDao store,Wallpaper wallpaper) {
        contextRef=new SoftReference<Context>(context);
        storeRef=new SoftReference<DownloadDao>(store);
        this.wallpaper=wallpaper;
        this.daily = daily;
    }

    /**
     * Receivers tell daily and normal downloads apart by this action.
     */
    public static String getActionName(boolean daily) {
        return daily ? "com.telbenex.daily_action_download_receiver" : "com.telbenex.action_download_receiver";
    }

    @Override
    public void run() {

        Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
        // Without a wallpaper or a large image URL, nothing is downloaded and no broadcast is
        // sent.
        if(wallpaper != null && !TextUtils.isEmpty(wallpaper.largeImageUrl)){
            downloadImage(wallpaper.largeImageUrl);
        }
    }
    private void downloadImage(String imageUrl){
        FileDownloader downloader=new FileDownloader();
        float result;
        Long beginTime=System.currentTimeMillis();
        System.out.print("DownloadService run ="+imageUrl);
        try {
            // The downloader's status code becomes the result; thrown exceptions are mapped to
            // codes below.
            result= downloader.download(imageUrl,wallpaper.aliasTitle,DataConfig.getHdWallpaperFolder());
        } catch(FileNotFoundException e){
            e.printStackTrace();
            result=DataSource.OnDownloadProgressListener.PROGRESS_NO_SPACE;
            if(!NetworkUtils.isNetworkAvailable()){
                result=DataSource.OnDownloadProgressListener.PROGRESS_NO_NET;
            }
        }catch (Exception e) {
            result=DataSource.OnDownloadProgressListener.PROGRESS_ERROR;
            if(!NetworkUtils.isNetworkAvailable()){
                result=DataSource.OnDownloadProgressListener.PROGRESS_NO_NET;
            }
        }
        // Elapsed milliseconds as a string; a start at 1000 and an end at 3500 give "2500".
        String elapsedTime = "" + (System.currentTimeMillis() - beginTime);

        // The output path is an empty string when the downloader never chose a file, as after an
        // empty URL segment or low storage.
        reportResult(result,true, downloader.getFileName(),downloader.getOutputFile()==null? "":downloader.getOutputFile().getPath(), elapsedTime);
    }

    /**
     * downloadImage, the only caller of this private method, always passes true for finished.
     */
    private void reportResult(float result,boolean finished, String localImageFileName,String localImagePath, String elapsedTime) {
        Intent callbackIntent = new Intent();
        callbackIntent.setAction(getActionName(daily));
        callbackIntent.putExtra("extra_download_wallpaper", wallpaper.aliasTitle);
        callbackIntent.putExtra("extra_download_finished", finished);
        callbackIntent.putExtra("extra_download_progress", result);
        callbackIntent.putExtra("extra_download_wallpaper_ktime", elapsedTime);
        callbackIntent.putExtra("action_download_wallpaper_info", wallpaper);

        try {
            // Any non-error code counts as success: the record is marked finished with its local
            // file name and path and is added to the media store.
            if(!MediaStoreUtils.isErrorCode(result)){
                wallpaper.downloadStatus = DataConstant.STATUS_FINISH;
                if(contextRef.get()!=null){
                    wallpaper.localImageFileName=localImageFileName;
                    wallpaper.localImagePath = localImagePath;
                    if(storeRef.get()!=null){
                        storeRef.get().update(wallpaper);
                    }
                    MediaStoreUtils.insertImageToMediaStore(contextRef.get(),wallpaper.aliasTitle,localImagePath,localImageFileName);
                }
            }else if(storeRef.get() != null){
                storeRef.get().delete(wallpaper);
            }
            // The broadcast goes out for success and error alike, but only while the context is
            // still held.
            if(contextRef.get()!=null){
                contextRef.get().sendBroadcast(callbackIntent);
            }

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
