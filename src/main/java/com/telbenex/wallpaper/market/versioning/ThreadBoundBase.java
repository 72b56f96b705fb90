package com.telbenex.wallpaper.market.versioning;

import com.telbenex.wallpaper.commonutils.ThreadUtils;

/**
 * initialized is set by ensureInitialized, which subclasses call before their work.
 */
abstract class ThreadBoundBase<T> {
    private boolean initialized = false;

    protected void ensureInitialized() {
        initialized = true;
    }

    /**
     * Compares against the thread of handler 2's looper. The check only runs when Java assertions
     * are enabled; otherwise this method does nothing.
     */
    protected void assertOnThread() {
        assert ThreadUtils.getHandler(2).getLooper().getThread().getId() == Thread.currentThread().getId();
    }
}
