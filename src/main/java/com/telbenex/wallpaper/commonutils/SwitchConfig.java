package com.telbenex.wallpaper.commonutils;

/**
 * The switch for analytics reports. Nothing in the app turns it off, so it stays on.
 */
public class SwitchConfig {
    private static final SwitchConfig INSTANCE = new SwitchConfig();

    private boolean enabled = true;

    public static SwitchConfig getInstance() {
        return INSTANCE;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
