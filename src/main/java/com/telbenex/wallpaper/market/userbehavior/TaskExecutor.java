/*
 * Runs tasks on one shared cached thread pool, which reuses idle threads and starts new ones when
 * all of them are busy.
 */
package com.telbenex.wallpaper.market.userbehavior;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TaskExecutor {
    private static ExecutorService executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
