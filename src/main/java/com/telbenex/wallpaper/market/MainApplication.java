/*
 * Sets up the application: DataConfig in every case, then, unless this is a first daily-wallpaper
 * run, per-process setup picked by ProcessUtils.getProcessType from the current process name and
 * package name. Process type 0 initialises caches, the daily wallpaper model, crash handling,
 * behaviour logging and the alive service and registers the device, while type 1 only stores the
 * context and creates a crash log manager. In the type 0 path, after 20 s, a crash-log check
 * starts on the looper of ThreadUtils thread 6 and is re-run there each time AppStateObservable
 * notifies, uploading at most once every four hours.
 */
package com.telbenex.wallpaper.market;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.telbenex.wallpaper.commonutils.AppContextHolder;
import com.telbenex.wallpaper.commonutils.DelayedTaskRunner;
import com.telbenex.wallpaper.commonutils.ProcessUtils;
import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.data.DataConfig;
import com.telbenex.wallpaper.data.model.DailyWallpaperModel;
import com.telbenex.wallpaper.market.alive.AliveReportService;
import com.telbenex.wallpaper.market.versioning.CacheManager;
import com.telbenex.wallpaper.market.channel.ChannelHelper;
import com.telbenex.wallpaper.market.crash_upload.CrashLogManager;
import com.telbenex.wallpaper.market.crash_upload.CrashUploadService;
import com.telbenex.wallpaper.market.imageloader.ImageLoaderManager;
import com.telbenex.wallpaper.market.push.report.GCMIntentService;
import com.telbenex.wallpaper.market.appstate.AppStateObservable;
import com.telbenex.wallpaper.market.userbehavior.AppUtils;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;
import com.telbenex.wallpaper.market.util.ServiceStarter;

import java.util.Observable;
import java.util.Observer;

public class MainApplication extends Application {
    /**
     * Set only in initMainProcess and cleared in onTerminate, so getAppContext and getApplication
     * return null in other processes and before main-process setup.
     */
    private static Application application;
    /**
     * True only once onCreate has run initByProcess; it stays false on a first daily-wallpaper
     * run.
     */
    private static boolean initialized = false;

    public static Context getAppContext() {
        return application;
    }

    public static Application getApplication() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Runs in every process and before the first-run check.
        DataConfig.getInstance().init(this);
        LauncherSettings launcherSettings = LauncherSettings.getInstance();

        // On a first daily-wallpaper run no per-process setup happens here.
        if (!launcherSettings.isFirstRunDailyWallpaper()) {
            initByProcess();
            initialized = true;
        }
    }

    public void initByProcess() {
        String currentProcess = AppUtils.getProcessName();
        String packageName = getPackageName();

        int processType = ProcessUtils.getProcessType(currentProcess, packageName);
        // Type 0 gets the full setup, type 1 only crash logging, and any other type nothing.
        switch (processType) {
            case 0:
                // Both take the application context before initMainProcess; device registration
                // comes after it.
                CacheManager.getInstance().init(getApplicationContext());
                DailyWallpaperModel.getInstance().init(getApplicationContext());
                initMainProcess();
                GCMIntentService.registerDevice(this);
                break;
            case 1:
                AppContextHolder.getInstance().setContext(this);
                initCrashUploadOnly();
                break;
            default:
                break;
        }
    }

    private void initMainProcess() {
        ChannelHelper.scheduleFallback(getApplicationContext());
        ImageLoaderManager.setAppContext(this);
        // From here on getAppContext and getApplication return this instance.
        application = this;
        initCrashUpload();
        UserBehaviorLog.initialize();

        startAliveService();

        initPlaceholder();

        //Use a delayed runnable to init crash check task
        DelayedTaskRunner.schedule(new Runnable() {
            @Override
            public void run() {
                Looper looper = ThreadUtils.getThread(6).getLooper();
                new Handler(looper).post(new Runnable() {
                    @Override
                    public void run() {
                        setupCrashCheck();
                    }
                });
            }
        }, 20000);
    }

    private Runnable crashCheckTask = new Runnable() {

        // Starts four hours in the past so the first check can upload even right after boot: at
        // elapsedRealtime 60000 the gap is 14,460,000 ms, past the 14,400,000 ms limit.
        private long lastCheckTime = -4 * 60 * 60 * 1000;

        @Override
        public void run() {
            long nowTime = SystemClock.elapsedRealtime();
            CrashLogManager clm = CrashLogManager.getInstance();

            // Uploads only when four hours have passed and logs exist; lastCheckTime moves only on
            // an upload, so a check with no logs leaves the next trigger free to try.
            if ((nowTime - lastCheckTime >= 4 * 60 * 60 * 1000)
                    && clm.hasUploadableLogs()) {

                lastCheckTime = nowTime;
                clm.sendReports(false);
            }
        }
    };

    private void setupCrashCheck() {
        // One check now, then another on each app state change.
        crashCheckTask.run();

        AppStateObservable.getInstance().addObserver(new Observer() {
            Looper looper = ThreadUtils.getThread(6).getLooper();
            private Handler handler = new Handler(looper);

            @Override
            public void update(Observable arg0, Object arg1) {
                // Removing before posting leaves at most one pending check, so a burst of
                // notifications causes a single run.
                handler.removeCallbacks(crashCheckTask);
                handler.post(crashCheckTask);
            }
        });
    }

    private void startAliveService() {
        Intent aliveIntent = new Intent();
        aliveIntent.setClass(this, AliveReportService.class);
        ServiceStarter.startService(this, aliveIntent);
    }

    private void initPlaceholder() {
    }

    private CrashLogManager initCrashUpload() {
        // Only the main process installs the handler and gets the send intent.
        CrashLogManager crashLogManager = CrashLogManager.create(this, CrashUploadService.createSendCrashLogIntent(this));
        crashLogManager.installHandler();
        return crashLogManager;
    }

    private void initCrashUploadOnly() {
        // Created with a null send intent and no installHandler call.
        CrashLogManager.create(this, null);
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Clears both static holders of the context.
        AppContextHolder.getInstance().clear();
        application = null;
    }

    public static boolean isInitialized() {
        return initialized;
    }
}
