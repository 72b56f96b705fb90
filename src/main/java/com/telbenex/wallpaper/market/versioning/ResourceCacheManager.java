/*
 * Keeps a list of config sources and loads each from the file UpdateStore names for its source
 * type. loadDisabledConfigs and loadEnabledConfigs read a file only when UpdateStore reports a
 * numerically newer version than the version table holds, and record that version after a
 * successful read. refreshByType instead hands the file to the source's load method with this
 * object as callback, and onResult records the version once the source reports it handled. Each
 * per-source load or reset runs in its own try, so one failing source does not stop the rest.
 */
package com.telbenex.wallpaper.market.versioning;

import com.telbenex.wallpaper.market.config.request.UpdateStore;
import com.telbenex.wallpaper.market.config.request.UpdateTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ResourceCacheManager extends CacheThreadRunner implements ResultCallback {
    private List<ConfigSource> configs;
    private static ResourceCacheManager instance;

    public static ResourceCacheManager getInstance() {
        if (instance == null) {
            instance = new ResourceCacheManager();
        }

        return instance;
    }

    private ResourceCacheManager() {
        configs = new ArrayList<>();
    }

    public void addConfig(ConfigSource config) {
        configs.add(config);
    }

    /**
     * Returns true whatever the sources did; failures show only as printed stack traces.
     */
    public boolean loadDisabledConfigs() {
        for (int i=0; i<configs.size(); i++) {
            try {
                if (!configs.get(i).isEnabled()) {
                    loadConfig(configs.get(i));
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        return true;
    }

    public boolean loadEnabledConfigs() {
        for (int i=0; i<configs.size(); i++) {
            try {
                if (configs.get(i).isEnabled()) {
                    loadConfig(configs.get(i));
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }

        return true;
    }

    public void resetDisabledConfigs() {
        for (int i=0; i<configs.size(); i++) {
            try {
                if (!configs.get(i).isEnabled()) {
                    configs.get(i).reset();
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    public void resetEnabledConfigs() {
        for (int i=0; i<configs.size(); i++) {
            try {
                if (configs.get(i).isEnabled()) {
                    configs.get(i).reset();
                }
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }

    /**
     * Matches by source type, so every source of that type is reloaded, and no version check is
     * made.
     */
    public boolean refreshByType(int type) {
        for (int i=0; i<configs.size(); i++) {
            ConfigSource config = configs.get(i);
            int configType = config.getSourceType();
            if (configType == type) {
                try {
                    readFromStore(config);
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }
            }
        }

        return true;
    }

    private void readFromStore(ConfigSource config) {
        int type = config.getSourceType();
        String filePath = UpdateStore.getInstance().getPath(type);

        config.load(filePath, this);
    }

    /**
     * True only when the version is newer, the file exists and readConfig succeeds; in every other
     * case the stored version is left as it was.
     */
    private boolean loadConfig(ConfigSource config) {
        boolean loaded = false;

        int type = config.getSourceType();
        String filePath = UpdateStore.getInstance().getPath(type);
        String newVersion = UpdateStore.getInstance().getVersion(type);
        if (isNewerVersion(type, newVersion)) {
            File f = new File(filePath);
            if (f.exists() && config.readConfig(filePath)) {
                //store cur version if needed
                if (CacheManager.getInstance().getTableManager().updateVersion(UpdateTask.PREF_NAMES[type], newVersion) == 0) {
                    // An update that touched zero rows means no row exists yet, so one is inserted
                    // instead.
                    CacheManager.getInstance().getTableManager().insertVersion(UpdateTask.PREF_NAMES[type], newVersion);
                }

                loaded=true;
            }
        }

        return loaded;
    }

    private boolean isNewerVersion(int type, String newVersion) {
        String curVersion = CacheManager.getInstance().getTableManager().getVersion(UpdateTask.PREF_NAMES[type]);

        // A missing or empty new version never loads; a missing or empty stored version always
        // does, provided the new one exists.
        if (newVersion == null || newVersion.isEmpty()) {
            return false;
        } else if (curVersion == null || curVersion.isEmpty()) {
            return true;
        }

        // Compared as integers: stored "9" against new "12" gives 12 > 9, true, where string order
        // would say false. Non-numeric text makes Integer.valueOf throw, which the calling loop
        // catches.
        return Integer.valueOf(newVersion) > Integer.valueOf(curVersion);
    }

    @Override
    public void onResult(final int type, boolean handled) {
        if (handled) {
            runOnThread(new Runnable() {
                @Override
                public void run() {
                    String newVersion = UpdateStore.getInstance().getVersion(type);
                    // Same update-then-insert as in loadConfig, done on the cache thread.
                    if (CacheManager.getInstance().getTableManager().updateVersion(UpdateTask.PREF_NAMES[type], newVersion) == 0) {
                        CacheManager.getInstance().getTableManager().insertVersion(UpdateTask.PREF_NAMES[type], newVersion);
                    }
                }
            });
        }
    }
}
