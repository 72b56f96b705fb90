/*
 * Starts the wallpaper data cache once. init runs a guarded setup on the cache thread: it
 * registers the version database, the tag config source and an update module, creates the data.db
 * helper, loads disabled configs at once and enabled ones after a delay. The class also acts as
 * the schema for data.db, forwarding helper, create and upgrade calls to every registered
 * listener. As the update-task callback, it reloads the configs of a finished type and saves
 * module versions. Its resource, config and listener fields stay null until that background setup
 * has assigned them.
 */
package com.telbenex.wallpaper.market.versioning;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.telbenex.wallpaper.market.config.request.ConfigManager;
import com.telbenex.wallpaper.market.config.request.DefaultUpdateTask;
import com.telbenex.wallpaper.market.config.request.TaskCallback;
import com.telbenex.wallpaper.market.tagconfig.TagConfigLoader;

public class CacheManager extends CacheThreadRunner implements TaskCallback, VersionSchema, VersionSaver {
    private ResourceCacheManager resourceCacheManager;
    private VersionManager versionManager;
    private ConfigManager configManager;
    private DatabaseListenerGroup dbListeners;
    private static CacheManager instance;

    /**
     * Static and checked under the class lock, so a second init call from any thread returns
     * without scheduling setup again.
     */
    private static boolean initialized = false;

    public static CacheManager getInstance() {
        if (instance == null) {
            instance = new CacheManager();
        }

        return instance;
    }

    /**
     * versionManager is the only component built eagerly, so getTableManager can return it before
     * init.
     */
    private CacheManager() {
        versionManager = new VersionManager(this);
    }

    public void init(final Context context) {
        synchronized (CacheManager.class) {
            if (initialized) {
                return;
            }

            initialized = true;
        }

        initInBackground(context);
    }

    public VersionManager getTableManager() {
        return versionManager;
    }

    private void initInBackground(final Context context) {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                initComponents(context);

                // Disabled configs are reset and loaded immediately; enabled ones wait for
                // restartTasks.
                resetDisabledConfigs();

                loadDisabledConfigs();

                restartTasks();
            }
        });
    }

    private void initVersions() {
        // Must run before DataDbHelper.init at the end of initComponents, because that call
        // reaches setHelper, which goes through dbListeners.
        dbListeners = DatabaseListenerGroup.getInstance();
        dbListeners.addListener(versionManager.getDatabase());
    }

    private void initUnused() {
    }

    private void initResourceCache() {
        resourceCacheManager = ResourceCacheManager.getInstance();
        resourceCacheManager.addConfig(new TagConfigLoader());
    }

    private void initConfig() {
        configManager = ConfigManager.getInstance();
        // module type 1, checked every hour
        configManager.addModule(
                        new DefaultUpdateTask(
                                1, this, 3600000L)
        );
    }

    private void refreshConfigs() {
        configManager.refreshAll();
    }

    private void initComponents(final Context context) {
        initVersions();
        initUnused();
        initResourceCache();
        initConfig();
        DataDbHelper.init(context, this);
    }

    private void restartTasks() {
        // DebugFlags.isDebugEnabled always returns false, so the one-second delayed branch is the
        // one that runs.
        if (DebugFlags.isDebugEnabled()) {
            resetEnabledConfigs();
            loadEnabledConfigs();
            refreshConfigs();
            configManager.scheduleAll();
        } else {
            runOnThreadDelayed(new Runnable() {
                @Override
                public void run() {
                    // Enabled configs are reset and loaded from disk before refreshAll and
                    // scheduleAll start update work.
                    resetEnabledConfigs();
                    loadEnabledConfigs();
                    refreshConfigs();
                    configManager.scheduleAll();
                }
            }, 1000);
        }
    }

    @Override
    public void setHelper(SQLiteOpenHelper helper) {
        dbListeners.setHelper(helper);
    }

    @Override
    public void createSchema(SQLiteDatabase database) {
        dbListeners.createSchema(database);
    }

    @Override
    public void upgradeSchema(SQLiteDatabase database, int oldVer, int newVer) {
        dbListeners.upgradeSchema(database, oldVer, newVer);
    }

    /**
     * initInBackground resets disabled configs first, then loads them.
     */
    public void loadDisabledConfigs() {
        resourceCacheManager.loadDisabledConfigs();
    }

    public void resetDisabledConfigs() {
        resourceCacheManager.resetDisabledConfigs();
    }

    public void loadEnabledConfigs() {
        resourceCacheManager.loadEnabledConfigs();
    }

    public void resetEnabledConfigs() {
        resourceCacheManager.resetEnabledConfigs();
    }

    /**
     * Moves the reload for the finished type onto the cache thread, or runs it inline when already
     * there.
     */
    @Override
    public void onComplete(final int type) {
        runOnThread(new Runnable() {
            @Override
            public void run() {
                resourceCacheManager.refreshByType(type);
            }
        });
    }

    /**
     * Only the new version is stored; oldVersion is not used.
     */
    @Override
    public void save(int type, String oldVersion, String newVersion) {
        configManager.setModuleVersion(type, newVersion);
    }
}
