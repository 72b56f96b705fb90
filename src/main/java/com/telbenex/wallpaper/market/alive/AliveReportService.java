/*
 * Keeps a periodic liveness report going. onCreate binds LogServiceClient, builds a broadcast
 * PendingIntent and schedules an hourly in-process check. Each start command reports if due,
 * starts KeepAliveService on API levels above 18 and re-arms a one-shot RTC alarm 30 minutes
 * ahead. reportIfDue logs at most once an hour, keeping the last time in the "alive" preferences,
 * so the hourly task and every start share that limit. onDestroy removes the handler task and
 * unbinds the log client.
 */
package com.telbenex.wallpaper.market.alive;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;

import com.telbenex.wallpaper.commonutils.Logger;
import com.telbenex.wallpaper.market.base.TitleActivity;
import com.telbenex.wallpaper.market.util.ServiceStarter;
import com.telbenex.wallpaper.market.userbehavior.LogServiceClient;

public class AliveReportService extends Service{

    private AlarmManager alarmManager;
    private PendingIntent alarmIntent;

    private SharedPreferences prefs;

    private Handler handler;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogServiceClient.getInstance().bind(this);
        alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent alarmIntent = new Intent();
        alarmIntent.setAction("com.telbenex.awake.report");
        // Request code 6666 and the fixed action identify this alarm, which lets the cancel in
        // onStartCommand match it.
        this.alarmIntent = PendingIntent.getBroadcast(this, 6666, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        prefs = getSharedPreferences("alive", Context.MODE_PRIVATE);

        handler = new Handler();

        // checks hourly whether a report is due
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // The task reposts itself before reporting, so checks keep running every hour
                // while the service is alive; onDestroy removes it.
                handler.postDelayed(this, 60 * 60 * 1000);
                reportIfDue();
            }
        }, 60 * 60 * 1000);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service with a null intent, so a null intent
        // is handled here.
        Logger.log("alive", "alive service action = " + (intent == null ? "" : intent.getAction()));
        reportIfDue();
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN_MR2){
            ServiceStarter.startService(AliveReportService.this,
                    new Intent(AliveReportService.this, KeepAliveService.class));
        }
        // Cancel-then-set keeps a single pending alarm: a start at t sets it for t+30 minutes, and
        // another start at t+10 moves it to t+40.
        alarmManager.cancel(alarmIntent);
        alarmManager.set(AlarmManager.RTC, System.currentTimeMillis() + 30 * 60 * 1000, alarmIntent);
        return START_STICKY;
    }

    private void reportIfDue(){
        long lastReportTime = prefs.getLong("last_report_time", 0);
        long currentTime = System.currentTimeMillis();
        // A missing preference reads as 0, so the first check always reports; a check 50 minutes
        // after the last report is skipped.
        if((currentTime - lastReportTime) >= 60 * 60 * 1000){
            LogServiceClient.getInstance().log(true, "beautify_apkwp_wallpaper_live",
                    "action", TitleActivity.isActive ? "1" : "2");
            prefs.edit().putLong("last_report_time", currentTime).apply();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
        LogServiceClient.getInstance().unbind(this);
    }

    public static class KeepAliveService extends Service{

        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Enters the foreground with id -1001 and an empty Notification, then stops itself
            // right away.
            startForeground(-1001, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
