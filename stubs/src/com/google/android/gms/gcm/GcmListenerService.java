// Stands in for com.google.android.gms.gcm.GcmListenerService of Google Cloud Messaging (not served): each started intent's extras arrive in onMessageReceived (sender from the "from" extra), on a worker thread.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class GcmListenerService extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle extras = intent == null ? null : intent.getExtras();
                    if (extras == null) {
                        extras = new Bundle();
                    }
                    // Every intent lands here; the Play services class routes deleted, sent and
                    // send-error events to the other callbacks, which this stub never calls.
                    onMessageReceived(extras.getString("from"), extras);
                } finally {
                    stopSelfResult(startId);
                }
            }
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }
}
