/*
 * Keeps a registry of UpdateTask modules and one java.util.Timer per module id, and each timer
 * runs a ConfigRequest for its module periodically. refreshAll loads each module's stored version,
 * and scheduleAll arms a timer for every registered task. Each request reports back through
 * onResult, which records the update time on success, re-arms the module's timer and hands version
 * and data to the task. All timer changes go through ThreadUtils.post rather than running on the
 * caller's thread.
 */
package com.telbenex.wallpaper.market.config.request;

import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.versioning.CacheManager;
import com.telbenex.wallpaper.market.versioning.MarketThreads;
import com.telbenex.wallpaper.market.versioning.VersionManager;
import com.telbenex.wallpaper.market.config.request.ConfigRequest.ConfigResponse;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class ConfigManager implements ConfigRequest.ResultCallback {

    /**
     * Created lazily on the first getInstance call.
     */
    private static ConfigManager instance;
    private TaskList registry;
    /**
     * Keyed by module id; an entry is set to null when its timer is cancelled without a
     * replacement.
     */
    private Map<Integer, Timer> timers;

    public ConfigManager() {
        registry = new TaskList();
        timers = new HashMap<Integer, Timer>(2);
    }

    public static ConfigManager getInstance() {
        if (instance == null) {
            instance = new ConfigManager();
        }
        return instance;
    }

    public void addModule(UpdateTask task) {
        registry.add(task);
    }

    public void setModuleVersion(int id, String version) {
        UpdateTask task = registry.findById(id);
        // Requires callers to be on the looper thread of ThreadUtils.getHandler(2); this is
        // checked only when assertions are enabled.
        assert ThreadUtils.getHandler(2)
                .getLooper().getThread().getId() == Thread.currentThread()
                .getId();
        task.setVersion(version);
    }

    /**
     * Replaces each registered task's version with the value getModuleVersion reads from the
     * version table.
     */
    public void refreshAll() {
        List<UpdateTask> list = registry.getTasks();
        for (int i = 0; i < list.size(); i++) {
            UpdateTask task = list.get(i);
            String version;
            int moduleId = task.getId();
            version = getModuleVersion(moduleId);
            task.setVersion(version);
        }
    }

    public void scheduleAll() {
        List<UpdateTask> list = registry.getTasks();
        for (int i = 0; i < list.size(); i++) {
            postSchedule(list.get(i));
        }
    }

    @Override
    public void onResult(boolean result, final ConfigResponse response) {
        if (!result) {
            // A failure with a null response cannot be matched to a module, so no timer is
            // re-armed in that case.
            if (response != null) {
                postSchedule(registry.findById(response.moduleId));
            }
        } else {
            // Saved before postSchedule, so scheduleTimer sees a fresh last-update time and waits
            // about one full interval.
            LauncherSettings.getInstance().setLauncherLastScheduleUpdateTime(response.moduleId,
                    System.currentTimeMillis());
            postSchedule(registry.findById(response.moduleId));
            // Only STATUS_OK replies are stored; push and pull replies are saved the same way, and
            // FLAG_NONE stores nothing.
            if (response.status == ConfigResponse.STATUS_OK) {
                if (response.flag == ConfigResponse.FLAG_PUSH) {
                    UpdateTask task = registry.findById(response.moduleId);
                    if (null != task) {
                        task.saveResult(response.version, response.data);
                    }
                } else if (response.flag == ConfigResponse.FLAG_PULL) {
                    UpdateTask task = registry.findById(response.moduleId);
                    if (null != task) {
                        task.saveResult(response.version, response.data);
                    }
                } else if (response.flag == ConfigResponse.FLAG_NONE) {
                }
            }
        }
    }

    /**
     * Looks in the version table first, then in the version index, and copies an index hit into
     * the table. For example, a table miss with index value "12" inserts and returns "12", and two
     * misses return "0". moduleId must be a valid index into UpdateTask.PREF_NAMES.
     */
    private String getModuleVersion(int moduleId) {
        String resultVer = "0";
        String name = UpdateTask.PREF_NAMES[moduleId];
        String v = null;
        VersionManager tableManager = CacheManager.getInstance().getTableManager();
        v = tableManager.getVersion(name);
        if (v == null) {
            v = tableManager.getVersionIndex(name);
            if (v != null && !v.isEmpty()) {
                tableManager.insertVersion(name, v);
            }
        }
        resultVer = (v == null || v.isEmpty()) ? resultVer : v;
        return resultVer;
    }

    /**
     * Posts the scheduling of the task's timer.
     *
     * @param task task whose timer is scheduled
     */
    private void postSchedule(final UpdateTask task) {
        ThreadUtils.post(0, new Runnable() {

            @Override
            public void run() {
                scheduleTimer(task);
            }
        });
    }

    /**
     * Delay is derived from the last update time. With a 3600000 ms interval and an update 1000000
     * ms ago, it is 2600000. If the task is overdue, an active task fires after 1000 ms and an
     * inactive one waits a full interval. A never-updated task fires after 1000 ms, and a last
     * time at or after now waits one interval.
     */
    private void scheduleTimer(UpdateTask task) {
        if (task == null) {
            return;
        }
        long interval = task.getInterval();
        long delay;
        long lastTime = LauncherSettings.getInstance().getLauncherLastScheduleUpdateTime(
                task.getId(), 0);
        if (lastTime == 0) {
            delay = 1000;
        } else {
            long timeDelta = System.currentTimeMillis() - lastTime;
            if (timeDelta > 0) {
                delay = interval - timeDelta;
                if (delay < 0 && !task.isActive()) {
                    delay = interval;
                } else if (delay < 0 && task.isActive()) {
                    delay = 1000;
                }
            } else {
                delay = interval;
            }
        }

        // Cleared on every reschedule, so a later overdue calculation waits a full interval unless
        // something marks the task active again.
        task.setActive(false);
        Timer timer = timers.get(task.getId());
        // A delay of exactly 0 cancels the module's timer and arms no new one.
        if (0 == delay) {
            if (null != timer) {
                timer.cancel();
                timers.put(task.getId(), null);
            }
        } else {
            // Re-schedule timer with current update timestamp.
            if (null != timer) {
                timer.cancel();
            }
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    // Runs on the Timer's own thread and hands the network request to
                    // MarketThreads.
                    MarketThreads.execute(new ConfigRequest(task, ConfigManager.this));
                }
            };
            // A fresh Timer is created each time, because a cancelled Timer cannot accept new
            // tasks.
            Timer newTimer = new Timer();
            timers.put(task.getId(), newTimer);
            // Timer rejects a period of 0, so a task with a zero interval throws here.
            newTimer.schedule(timerTask, Math.abs(delay), Math.abs(interval));
        }
    }
}
