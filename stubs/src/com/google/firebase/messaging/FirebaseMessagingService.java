// Stands in for com.google.firebase.messaging.FirebaseMessagingService of Firebase Cloud Messaging (not served): each started intent's extras arrive as a RemoteMessage in onMessageReceived, on a worker thread.
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FirebaseMessagingService extends Service {

    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Bundle extras = intent == null ? null : intent.getExtras();
                    // Every intent becomes a message here; the Firebase class routes deleted, sent
                    // and send-error events to the other callbacks, which this stub never calls.
                    onMessageReceived(new RemoteMessage(extras == null ? new Bundle() : extras));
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

    public void onMessageReceived(RemoteMessage message) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, Exception exception) {
    }
}
