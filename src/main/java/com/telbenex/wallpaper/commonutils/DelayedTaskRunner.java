package com.telbenex.wallpaper.commonutils;

/**
 * Runs tasks on the main looper (ThreadUtils id 0).
 */
public class DelayedTaskRunner {

    public static void post(Runnable task) {
        ThreadUtils.post(0, task);
    }

    public static void schedule(Runnable task, long delayMillis) {
        ThreadUtils.postDelayed(0, task, delayMillis);
    }
}
