/*
 * A background service that handles a SEND_CRASH_LOG intent, built by createSendCrashLogIntent, by
 * asking CrashLogManager to send reports and then waiting 30 seconds. When IntentService stops
 * after its queue is empty, onDestroy ends the whole process.
 */
package com.telbenex.wallpaper.market.crash_upload;

import android.app.IntentService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class CrashUploadService extends IntentService {
    private static final String TAG = CrashUploadService.class.getSimpleName();
    private static final String ACTION_START = "SEND_CRASH_LOG";
    public CrashUploadService() {
        super("CrashUploadService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();
        if (ACTION_START.equals(action)) {
            handleStart();
            try {
                // Keeps the worker thread busy for 30 s after sendReports returns, which delays
                // the stop and the exit in onDestroy.
                Thread.sleep(30*1000);
            } catch (InterruptedException e) {
            }
        } else {
            Log.e(TAG, "Unknown action: " + action);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the whole process, not just this service.
        System.exit(0);
    }

    public static Intent createSendCrashLogIntent(Context context) {
        Intent intent = new Intent(ACTION_START);
        intent.setComponent(new ComponentName(context, CrashUploadService.class));
        return intent;
    }

    private void handleStart() {
        CrashLogManager.getInstance().sendReports(true);
    }
}
