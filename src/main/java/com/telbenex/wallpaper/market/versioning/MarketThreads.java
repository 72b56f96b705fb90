/*
 * Forwards tasks to TaskExecutor through one static entry point.
 */
package com.telbenex.wallpaper.market.versioning;

import com.telbenex.wallpaper.market.userbehavior.TaskExecutor;

public class MarketThreads {

    public static void execute(Runnable runnable) {
        TaskExecutor.execute(runnable);
    }

}
