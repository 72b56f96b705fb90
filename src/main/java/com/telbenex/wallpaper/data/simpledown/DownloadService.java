/*
 * Runs wallpaper downloads and wallpaper changes for a started, unbound service, turning each
 * start intent into a numbered message that is handled in order on one background HandlerThread.
 * On that thread each wallpaper either gets an immediate success report for an existing file, a
 * re-download for a missing file, or a fresh download. Each download is handed to a DownloadTask
 * on a five-thread pool. The tasks map, keyed by aliasTitle, records downloads started here so
 * resumeDownloads skips aliases already running. It is written only from the handler thread,
 * except for the clear in onDestroy. onCreate sets up the store and handler, and onStartCommand
 * creates the executor before sending any message that submits work.
 */
package com.telbenex.wallpaper.data.simpledown;

import android.app.Service;
import android.app.WallpaperManager;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import com.telbenex.wallpaper.commonutils.NetworkUtils;
import com.telbenex.wallpaper.commonutils.Logger;
import com.telbenex.wallpaper.data.DataConstant;
import com.telbenex.wallpaper.data.api.wallpaper.entity.Wallpaper;
import com.telbenex.wallpaper.data.base.DataSource;
import com.telbenex.wallpaper.data.provider.dao.DownloadDao;

import java.io.File;
import java.io.FileInputStream;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class DownloadService extends  Service{

    private DownloadDao store;
    /**
     * Insertion-ordered map from aliasTitle to the task started for it; a duplicate alias replaces
     * the earlier entry.
     */
    private Map<String, DownloadTask> tasks = new LinkedHashMap<String, DownloadTask>();
    private ExecutorService executor;
    private HandlerThread handlerThread;
    private Handler handler;
    /**
     * Message codes: 1 resumes stored downloads, 2 downloads one wallpaper, 3 sets the wallpaper
     * from a file path, 4 starts a daily download; other codes are ignored, and returning true
     * marks every message handled.
     */
    private Handler.Callback handlerCallback = new Handler.Callback() {

        @Override
        public boolean handleMessage(Message msg) {
            // Lowers the priority of the handler thread itself, since this callback runs on it.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            switch (msg.what) {
            case 1:
                resumeDownloads();
                break;
            case 2:
                Wallpaper info = (Wallpaper) msg.obj;
                handleDownload( false, info);
                break;
            case 3:
                setWallpaper((String) msg.obj);
                break;
            case 4:
                Wallpaper dailyInfo = (Wallpaper) msg.obj;
                startDailyDownload(dailyInfo);
                break;
            default:
                break;
            }
            return true;
        }
    };

    private static ExecutorService createExecutor() {
        // Five core and five maximum threads with an unbounded queue, so at most five downloads
        // run at once and extra tasks wait instead of being rejected.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 5, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets idle threads exit after 10 seconds, so the pool holds no threads between bursts of
        // downloads.
        executor.allowCoreThreadTimeOut(true);
        return executor;
    }

    private void setWallpaper(String path) {
        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
        try {
            // Any failure, such as no file at path, is only printed; no broadcast reports it.
            wallpaperManager.setStream(new FileInputStream(new File(path)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Chooses by the stored local path. A recorded path whose file exists reports success at once.
     * A recorded path whose file is gone marks the record in progress and downloads again. No
     * recorded path saves the record if needed and then downloads.
     */
    private void handleDownload(boolean daily, Wallpaper info) {
        String path = store.getLocalPath(info);
        boolean existed = !TextUtils.isEmpty(path);
        boolean exists = store.fileExists(path);
        if (existed && exists) {
            Intent callbackIntent = new Intent(DownloadTask.getActionName(daily));
            callbackIntent.putExtra("extra_download_wallpaper", info.aliasTitle);
            callbackIntent.putExtra("extra_download_progress", DataSource.OnDownloadProgressListener.PROGRESS_SUCCESS);
            callbackIntent.putExtra("extra_download_finished", true);
            // Elapsed time is "0" because nothing was downloaded.
            callbackIntent.putExtra("extra_download_wallpaper_ktime", "0");
            callbackIntent.putExtra("action_download_wallpaper_info", info);
            sendBroadcast(callbackIntent);
            // Clears any task entry for this alias, since its file is already complete.
            tasks.remove(info.aliasTitle);
        } else if (existed && !exists) {
            info.downloadStatus = DataConstant.STATUS_PROGRESS;
            store.update(info);
            startDownload(daily,info);
        } else if (!existed) {
            store.saveIfNotDownloaded(info);
            startDownload(daily,info);
        }
    }
    /**
     * Daily downloads bypass handleDownload's local-path checks and are not recorded in tasks.
     */
    private void startDailyDownload(Wallpaper info) {
        DownloadTask task = new DownloadTask(this, true,store, info);
        executor.submit(task);
    }
    private void startDownload( boolean daily,Wallpaper info) {
        DownloadTask task = new DownloadTask(this,daily, store, info);
        tasks.put(info.aliasTitle, task);
        executor.submit(task);
    }
    private void resumeDownloads() {
        // Loads stored wallpapers matching the path segment "1" and submits each one not already
        // in tasks.
        List<Wallpaper> infos=store.queryByPathSegment("1");
        try{
            for (int i = 0; i < infos.size(); i++) {
                Wallpaper info = infos.get(i);
                if(info != null && !tasks.containsKey(info.aliasTitle)){
                    DownloadTask task = new DownloadTask(this,false, store, info);
                    executor.submit(task);
                    tasks.put(info.aliasTitle, task);
                }
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        super.onCreate();
        store=new DownloadDao(this);
        handlerThread = new HandlerThread("downloads-UpdateThread");
        handlerThread.start();
        // Messages sent to this handler run one at a time on the HandlerThread, in the order they
        // were sent.
        handler = new Handler(handlerThread.getLooper(), handlerCallback);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Applies background priority to the handler thread from the calling thread on every
        // start.
        Process.setThreadPriority(handlerThread.getThreadId(), Process.THREAD_PRIORITY_BACKGROUND);

        // A null intent, as when the system restarts the service, carries no command, so nothing
        // is queued.
        if(intent == null){
            return super.onStartCommand(intent, flags, startId);
        }

        Wallpaper wallpaper = intent.getParcelableExtra("action_download_wallpaper_info");
        // Marks the wallpaper as daily before it is queued, so later steps treat it that way.
        if (intent.getBooleanExtra("extra_daily_wallpaper", false)) {
            wallpaper.setDailyWallpaper();
        }
        // Without a network, a wallpaper request is answered at once with a finished, no-network
        // broadcast on the normal action, and no message is queued; a request without a wallpaper
        // continues.
        if ((!NetworkUtils.isNetworkAvailable()) && wallpaper != null) {
            Intent callbackIntent = new Intent();
            callbackIntent.setAction("com.telbenex.action_download_receiver");
            callbackIntent.putExtra("extra_download_wallpaper", wallpaper.aliasTitle);
            callbackIntent.putExtra("extra_download_finished", true);
            callbackIntent.putExtra("extra_download_progress",DataSource.OnDownloadProgressListener.PROGRESS_NO_NET);
            sendBroadcast(callbackIntent);
            return super.onStartCommand(intent, flags, startId);
        }
        // Created on first use, after the network check, and kept for the life of the service.
        if (executor == null) {
            executor = createExecutor();
        }

        if ("action_download_start".equals(intent.getAction())) {
            Logger.debug("###","action = "+(intent==null? "null":intent.getAction())+" ;aliasTitle = " +(wallpaper==null? "null":wallpaper.aliasTitle));
            // Resume is queued before the single download, so stored downloads are submitted
            // before this wallpaper is handled.
            Message resumeMsg = Message.obtain();
            resumeMsg.what = 1;
            resumeMsg.obj = wallpaper;
            handler.sendMessage(resumeMsg);

            // The single download needs an aliasTitle because it is the key for the tasks map and
            // the broadcasts.
            if (wallpaper != null && !TextUtils.isEmpty(wallpaper.aliasTitle)) {
                Message msg = Message.obtain();
                msg.what = 2;
                msg.obj = wallpaper;
                handler.sendMessage(msg);
            }

        } else if ("action_download_cancel".equals(intent.getAction())) {
            // cancel requests are accepted but not acted upon
        }else if("action_set_wallpaper".equals(intent.getAction())){
            String path = intent.getStringExtra("extra_set_wallpaper_path");
            if(!TextUtils.isEmpty(path)){
                Message msg=Message.obtain();
                msg.what=3;
                msg.obj=path;
                handler.sendMessage(msg);
            }
        }else if("action_daily_download_start".equals(intent.getAction())){
            // A null wallpaper is queued too; its DownloadTask then does nothing when run.
            Message msg=Message.obtain();
            msg.what=4;
            msg.obj=wallpaper;
            handler.sendMessage(msg);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent arg0) {
        // Binding is not supported; the service is only started.
        return null;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if(handlerThread!=null){
            // quit discards any messages still queued on the handler thread.
            handlerThread.quit();
        }

        tasks.clear();

        if(executor!=null){
            // shutdownNow interrupts running tasks and discards queued ones.
            executor.shutdownNow();
        }

        store = null;
    }
}
