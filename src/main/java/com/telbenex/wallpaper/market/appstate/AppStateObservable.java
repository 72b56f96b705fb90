/*
 * Process-wide Observable singleton, created lazily with double-checked locking on a volatile
 * field, so every caller of getInstance shares one set of observers.
 */
package com.telbenex.wallpaper.market.appstate;

import java.util.Observable;

public class AppStateObservable extends Observable {
    private AppStateObservable() {
    }

    private static volatile AppStateObservable instance = null;

    public static AppStateObservable getInstance() {
        if (instance == null) {
            synchronized (AppStateObservable.class) {
                if (instance == null) {
                    instance = new AppStateObservable();
                }
            }
        }
        return instance;
    }
}
