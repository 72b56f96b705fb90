/*
 * Hands out view ids, using the platform generator from API 17 on and a local atomic counter
 * before that.
 */
package com.telbenex.wallpaper.market.view.indicator;

import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdGenerator {
    private static final AtomicInteger nextId = new AtomicInteger(1);

    public static int generateId() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return generateIdCompat();
        } else {
            return View.generateViewId();
        }
    }

    private static int generateIdCompat() {
        while (true) {
            final int result = nextId.get();
            int newValue = result + 1;
            // Wraps past 0x00FFFFFF back to 1 so ids stay positive; a failed compareAndSet means
            // another thread took the value, so the loop retries.
            if (newValue > 0x00FFFFFF) newValue = 1;
            if (nextId.compareAndSet(result, newValue)) {
                return result;
            }
        }
    }
}
