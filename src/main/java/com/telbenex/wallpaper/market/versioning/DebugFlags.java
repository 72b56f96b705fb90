/*
 * Debug switch that is always off, so debug-only branches never run.
 */
package com.telbenex.wallpaper.market.versioning;

public class DebugFlags {
    public static boolean isDebugEnabled() {
        return false;
    }
}
