package com.telbenex.wallpaper.commonutils;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Runs work on numbered threads. Id 0 is the main looper; any other id (1 database, 2 cache and
 * config, 6 logging and crash) is a background HandlerThread made on first use. Every task goes
 * through a Handler, so cancel and removeCallbacks reach tasks that are still queued.
 */
public class ThreadUtils {

    private static final Map<Integer, Handler> sHandlers = new HashMap<Integer, Handler>();
    private static final Map<Integer, HandlerThread> sThreads = new HashMap<Integer, HandlerThread>();

    public static synchronized Handler getHandler(int id) {
        Handler handler = sHandlers.get(id);
        if (handler == null) {
            if (id == 0) {
                handler = new Handler(Looper.getMainLooper());
            } else {
                HandlerThread thread = new HandlerThread("ThreadUtils-" + id);
                thread.start();
                sThreads.put(id, thread);
                handler = new Handler(thread.getLooper());
            }
            sHandlers.put(id, handler);
        }
        return handler;
    }

    public static synchronized HandlerThread getThread(int id) {
        getHandler(id);
        return sThreads.get(id);
    }

    public static void post(int id, Runnable task) {
        getHandler(id).post(task);
    }

    public static void postDelayed(int id, Runnable task, long delayMillis) {
        getHandler(id).postDelayed(task, delayMillis);
    }

    public static void execute(int id, Runnable task) {
        post(id, task);
    }

    public static void postToThread(int id, Runnable task) {
        post(id, task);
    }

    public static void postToThread(int id, Runnable task, long delayMillis) {
        postDelayed(id, task, delayMillis);
    }

    public static void cancel(int id, Runnable task) {
        getHandler(id).removeCallbacks(task);
    }

    public static void removeCallbacks(int id, Runnable task) {
        cancel(id, task);
    }

    /**
     * Runs the task at once when called on that thread, otherwise queues it.
     */
    public static void runOnThread(int id, Runnable task) {
        Handler handler = getHandler(id);
        if (handler.getLooper() == Looper.myLooper()) {
            task.run();
        } else {
            handler.post(task);
        }
    }

    public static void runOnThreadDelayed(int id, Runnable task, long delayMillis) {
        postDelayed(id, task, delayMillis);
    }

    public static void runOnUiThread(int id, Runnable task) {
        runOnThread(id, task);
    }
}
