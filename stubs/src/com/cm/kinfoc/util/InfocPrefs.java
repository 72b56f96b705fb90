// Stands in for com.cm.kinfoc.util.InfocPrefs of the kinfoc analytics SDK (not served): the SDK's state kept in shared preferences.
package com.cm.kinfoc.util;

import android.content.Context;
import android.content.SharedPreferences;

public class InfocPrefs {

    private static InfocPrefs instance;

    private final SharedPreferences prefs;

    private InfocPrefs(Context context) {
        prefs = context.getSharedPreferences("kinfoc", Context.MODE_PRIVATE);
    }

    public static synchronized InfocPrefs getInstance(Context context) {
        if (instance == null) {
            instance = new InfocPrefs(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isFirstReportDone() {
        return prefs.getBoolean("first_report_done", false);
    }

    public void setFirstReportDone(boolean done) {
        prefs.edit().putBoolean("first_report_done", done).apply();
    }

    public long getLastReportTime() {
        return prefs.getLong("last_report_time", 0);
    }

    public void setLastReportTime(long time) {
        prefs.edit().putLong("last_report_time", time).apply();
    }

    public boolean isUploadAllowed() {
        return prefs.getBoolean("upload_allowed", true);
    }

    public void setAppVersion(String appId, String appVer) {
        prefs.edit().putString("app_version_" + appId, appVer).apply();
    }

    public String getAppVersion(String appId) {
        return prefs.getString("app_version_" + appId, null);
    }

    public void setDataMigratorFinish(boolean finished) {
        prefs.edit().putBoolean("data_migrator_finish", finished).apply();
    }

    public boolean isGaidConflicted() {
        return prefs.getBoolean("gaid_conflicted", false);
    }

    /** Minutes between two uploads of queued reports. */
    public int getUploadInterval() {
        return prefs.getInt("upload_interval", 60);
    }
}
