/*
 * Runs subclass work on the thread behind ThreadUtils handler 2, inline when already on it and
 * posted otherwise.
 */
package com.telbenex.wallpaper.market.versioning;

import com.telbenex.wallpaper.commonutils.ThreadUtils;

public abstract class CacheThreadRunner extends ThreadBoundBase<Object> {

    protected void runOnThread(Runnable task) {
        if (isOnThread()) {
            task.run();
        } else {
            ThreadUtils.postToThread(2, task);
        }
    }

    /**
     * Always posts, even from that thread, so the task never runs inline.
     */
    protected void runOnThreadDelayed(Runnable task, long delayMillis) {
        ThreadUtils.postToThread(2, task, delayMillis);
    }

    private boolean isOnThread() {
        return ThreadUtils.getHandler(2).getLooper().getThread().getId() == Thread.currentThread().getId();
    }
}
