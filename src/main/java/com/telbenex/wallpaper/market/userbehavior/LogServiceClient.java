/*
 * Forwards behavior log calls from this process to UserBehaviorLogService over its AIDL interface.
 * bind starts the connection. Until onServiceConnected runs flushPending, log queues each call;
 * after that it forwards calls directly. lock guards the connected flag, the pending queue and the
 * service proxy, so queued and direct calls keep their order.
 */
package com.telbenex.wallpaper.market.userbehavior;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.telbenex.userbehavior.IUserBehaviorLogService;

import java.util.ArrayList;
import java.util.List;

public class LogServiceClient {

    private static LogServiceClient instance = null;

    /**
     * Creates the single client lazily. The second null check inside the class lock stops
     * concurrent first callers from creating two instances.
     */
    public static LogServiceClient getInstance() {
        if (null == instance) {
            synchronized (LogServiceClient.class) {
                if (null == instance) {
                    instance = new LogServiceClient();
                }
            }
        }

        return instance;
    }

    private IUserBehaviorLogService service;

    private boolean bound = false;

    // logs collected before the service connection is established
    private List<PendingLog> pendingLogs = new ArrayList<>();

    private Object lock = new Object();

    /**
     * Becomes true only in flushPending, once the queue has been drained under the lock, so no
     * direct call can overtake a queued one.
     */
    private boolean connected = false;

    private ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            synchronized (lock) {
                connected = false;
                bound = false;
                service = null;
            }

        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder serviceBinder) {
            // The proxy is stored before flushPending runs, because flushPending replays the queue
            // through it.
            service = IUserBehaviorLogService.Stub.asInterface(serviceBinder);
            flushPending();
        }
    };

    public void bind(Context context) {
        if (!bound) {
            // Set before binding so that repeated calls issue a single bindService.
            // onServiceDisconnected and unbind reset it.
            bound = true;
            Intent intent = new Intent(context, UserBehaviorLogService.class);
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }
    }

    public void unbind(Context context) {
        // No onServiceDisconnected follows an unbind, so its reset is run here; logs then wait
        // for the next bind.
        connection.onServiceDisconnected(null);
        try {
            context.unbindService(connection);
        } catch (Exception e) {
        }
    }

    /**
     * Replays queued calls in arrival order. A call that throws is printed and dropped, not
     * retried, and the queue is emptied afterwards.
     */
    private void flushPending() {
        synchronized (lock) {
            connected = true;
            for (PendingLog pendingLog : pendingLogs) {
                try {
                    service.logUserBehavior(pendingLog.raw, pendingLog.model, pendingLog.args);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            pendingLogs.clear();
        }
    }

    /**
     * When connected but with no service proxy, the call is dropped without being queued.
     */
    public void log(boolean raw, String model, String... args) {
        synchronized (lock) {
            if (!connected) {
                pendingLogs.add(new PendingLog(raw, model, args));
            } else {
                if (null != service) {
                    try {
                        service.logUserBehavior(raw, model, args);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Holds one deferred log call. The args array reference is stored as given, without a copy.
     */
    private class PendingLog {

        private boolean raw;

        private String model;

        private String[] args;

        public PendingLog(boolean raw, String model, String[] args) {
            this.raw = raw;
            this.model = model;
            this.args = args;
        }

    }

}
