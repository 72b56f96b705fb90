/*
 * Runs push-related network work off the main thread. The static helpers build an intent carrying
 * one of three action strings and start this IntentService, which handles each intent in turn on
 * its worker thread. Registration asks Firebase for an instance id, stores the token and creation
 * time, then queues a device-info report. Feedback queues a report for one push id and action. All
 * work is skipped while the daily-wallpaper first-run flag is set.
 */
package com.telbenex.wallpaper.market.push.report;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.firebase.iid.FirebaseInstanceId;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.util.ServiceStarter;

public class GCMIntentService extends IntentService {
    public static void registerDevice(Context context) {
        Intent i = new Intent("com.telbenex.action.register.gcm");
        i.setClass(context, GCMIntentService.class);
        ServiceStarter.startService(context, i);
    }

    /**
     * Reuses the caller's intent and overwrites its class and action, so any extras already on it
     * travel along.
     */
    public static void reportDeviceInfo(Context context, Intent intent) {
        intent.setClass(context, GCMIntentService.class);
        intent.setAction("com.telbenex.action.device_info.report");
        ServiceStarter.startService(context, intent);
    }

    public static void reportFeedback(Context context, String pushId, String action) {
        Intent intent = new Intent("com.telbenex.action.feedback.report");
        intent.putExtra("pushid", pushId);
        intent.putExtra("action", action);
        intent.setClass(context, GCMIntentService.class);
        ServiceStarter.startService(context, intent);
    }

    public GCMIntentService() {
        super("gcm_intent");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // While this flag is set, each incoming intent is dropped, not deferred.
        if (LauncherSettings.getInstance().isFirstRunDailyWallpaper()) {
            return;
        }
        // getAction() is dereferenced directly, so every intent must carry an action; all three
        // static helpers set one.
        if (intent.getAction().equals("com.telbenex.action.device_info.report")) {
            handleDeviceInfoReport(intent);
        } else if (intent.getAction().equals("com.telbenex.action.feedback.report")) {
            handleFeedbackReport(intent);
        } else if ("com.telbenex.action.register.gcm".equals(intent.getAction())) {
            registerGcm();
        }
    }

    private void handleFeedbackReport(Intent intent) {
        String pushId = intent.getStringExtra("pushid");
        String action = intent.getStringExtra("action");
        // Nothing is sent unless both extras are non-empty.
        if (!TextUtils.isEmpty(pushId) && !TextUtils.isEmpty(action)) {
            new FeedbackReport(this, pushId, action).send();
        }
    }

    private void handleDeviceInfoReport(Intent intent) {
        intent.getStringExtra("oregid");
        new DeviceInfoReport(this).send();
    }

    private void registerGcm() {
        // The task finishes asynchronously, after onHandleIntent has returned. The follow-up
        // report is therefore started as a new intent, so it runs on the service's worker thread
        // rather than inside this callback.
        FirebaseInstanceId.getInstance().getInstanceId().addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<com.google.firebase.iid.InstanceIdResult>() {
            @Override
            public void onComplete(com.google.android.gms.tasks.Task<com.google.firebase.iid.InstanceIdResult> task) {
                if (task.isSuccessful()) {
                    String regId = task.getResult().getToken();
                    task.getResult().getId();
                    // The Firebase instance creation time is what gets stored as the registration
                    // time.
                    long time = FirebaseInstanceId.getInstance().getCreationTime();
                    if (GCMIntentService.this != null) {
                        LauncherSettings.setGcmRegisterId(GCMIntentService.this, regId);
                        LauncherSettings.setGcmRegisterTime(GCMIntentService.this, time);
                        GCMIntentService.reportDeviceInfo(GCMIntentService.this, new Intent());
                    }
                }
            }
        });
    }
}
