/*
 * Compile-time switches; UserBehaviorLog.enqueue checks logEnabled before it schedules any
 * dispatch.
 */
package com.telbenex.wallpaper.market.userbehavior;

public class UserBehaviorFlags {
    public static final boolean uploadEnabled = true;
    public static final boolean cacheEnabled = true;
    public static final boolean logEnabled = true;
}
