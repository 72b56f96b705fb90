/*
 * Typed getters and setters over app preferences, each bound to one fixed key and default. Most go
 * through the shared PrefsHelper two-argument methods. Those store every key under the "default_"
 * prefix and queue writes with apply(). The GCM register id and time instead live in their own
 * "cm_gcm_pref" file, keyed without prefix and written synchronously with commit(). The singleton
 * holds the PrefsHelper it fetched when first built, so the first getInstance() call needs
 * AppContextHolder to already hold a context, which DataConfig.init sets up before it touches
 * these settings.
 */
package com.telbenex.wallpaper.commonutils.prefs;

import android.content.Context;
import android.content.SharedPreferences;

public class LauncherSettings {

    private static LauncherSettings instance = null;

    /**
     * Resolved once when the singleton is built; PrefsHelper's constructor reads its context from
     * AppContextHolder.
     */
    private final PrefsHelper prefs = PrefsHelper.getInstance();

    private LauncherSettings() {
    }

    /**
     * Synchronized so concurrent first calls build only one instance.
     */
    public static synchronized LauncherSettings getInstance() {
        if (instance == null) {
            instance = new LauncherSettings();
        }
        return instance;
    }


    public boolean isFirstLauncherReport() {
        // Defaults to true, so reads report true until clearFirstLauncherReport stores false.
        return prefs.getBoolean("first_launcher_report", true);
    }

    public void clearFirstLauncherReport() {
        prefs.setBoolean("first_launcher_report", false);
    }

    public boolean isFirstLaunch() {
        return prefs.getBoolean("key_is_first_launch", true);
    }

    public void setFirstLaunch(boolean firstLaunch) {
        prefs.setBoolean("key_is_first_launch", firstLaunch);
    }

    public int getLastVersionCode() {
        // 0 means no version has been stored yet; DataConfig treats that case as the first run and
        // starts file migration.
        return prefs.getInt("key_last_ver_code", 0);
    }

    public void setLastVersionCode(int versionCode) {
        prefs.setInt("key_last_ver_code", versionCode);
    }

    public int getSetWallpaperCount() {
        return prefs.getInt("key_set_wallpaper_count", 0);
    }

    public void setSetWallpaperCount(int count) {
        prefs.setInt("key_set_wallpaper_count", count);
    }

    public int getFavWallpaperCount() {
        return prefs.getInt("key_fav_wallpaper_count", 0);
    }

    public void setFavWallpaperCount(int count) {
        prefs.setInt("key_fav_wallpaper_count", count);
    }

    /**
     * Reads the stored count and writes it back plus one, so starting from the default 0 the first
     * call stores 1. It shares key_show_rate_count with getShowRateCount and setRateShowCount.
     */
    public void incrementShowRateCount() {
        int count = getShowRateCount();
        prefs.setInt("key_show_rate_count", count + 1);
    }
    public int getShowRateCount() {
        return prefs.getInt("key_show_rate_count", 0);
    }

    public void setRateShowCount(int count) {
        prefs.setInt("key_show_rate_count", count);
    }

    public void setRateShowTime(long time) {
        prefs.setLong("key_show_rate_time", time);
    }

    /**
     * DataConfig writes this on each init, recording whether the stored version code differed from
     * the installed one.
     */
    public void setVersionChange(boolean isChange) {
        prefs.setBoolean("version_change", isChange);
    }

    public boolean isStarsScoreShow() {
        return prefs.getBoolean("stars_score_show", false);
    }

    public void setStarsScoreShow(boolean starsScore) {
        prefs.setBoolean("stars_score_show", starsScore);
    }

    public String getTagOrder() {
        return prefs.getString("tag_order", "");
    }

    public void setTagOrder(String order) {
        prefs.setString("tag_order", order);
    }

    public int getDefaultTag() {
        return prefs.getInt("default_tag", 3);
    }

    public void setDefaultTag(int tag) {
        prefs.setInt("default_tag", tag);
    }

    public String getUpdateVersionInfo() {
        // Defaults to "{}", an empty JSON object text, rather than null. The getter and setter
        // must keep the same key spelling for stored values to stay readable.
        return prefs.getString("udpate_ver_info", "{}");
    }

    public void setUpdateVersionInfo(String info) {
        prefs.setString("udpate_ver_info", info);
    }

    public long getLauncherLastScheduleUpdateTime(int adId, long defaultValue) {
        // One key per adId: adId 7 gives "key_launcher_last_schedule_update_time_7", stored by
        // PrefsHelper as "default_key_launcher_last_schedule_update_time_7".
        String key = String.format("key_launcher_last_schedule_update_time_%d", adId);
        return prefs.getLong(key, defaultValue);
    }

    public void setLauncherLastScheduleUpdateTime(int adId, long value) {
        String key = String.format("key_launcher_last_schedule_update_time_%d", adId);
        prefs.setLong(key, value);
    }

    public boolean isFirstRunDailyWallpaper() {
        return prefs.getBoolean("first_run_dailywallpaper", true);
    }

    public void setFirstRunDailyWallpaper(boolean firstLaunch) {
        prefs.setBoolean("first_run_dailywallpaper", firstLaunch);
    }

    public void setHasShowRedPoints(boolean hasShow) {
        prefs.setBoolean("key_has_show_red_points", hasShow);
    }

    public boolean isHasShowRedPoints() {
        // An unset value reads as true.
        return prefs.getBoolean("key_has_show_red_points", true);
    }

    public void setRedPointsClickTime(long value) {
        prefs.setLong("key_red_points_click_time", value);
    }

    public long getRedPointsClickTime() {
        return prefs.getLong("key_red_points_click_time", 0);
    }

    // GCM register id
    public static void setGcmRegisterId(Context context, String registerId) {
        // This is a separate preference file from PrefsHelper's, and commit() blocks until the
        // value is written to disk.
        SharedPreferences sp = context.getSharedPreferences("cm_gcm_pref",
                Context.MODE_PRIVATE);
        sp.edit().putString("gcm_register_id", registerId).commit();
    }

    public static String getGcmRegisterId(Context context) {
        SharedPreferences sp = context.getSharedPreferences("cm_gcm_pref",
                Context.MODE_PRIVATE);
        // Returns the empty string, not null, when no id has been stored.
        return sp.getString("gcm_register_id", "");
    }

    // GCM id register time
    public static void setGcmRegisterTime(Context context, long registerTime) {
        SharedPreferences sp = context.getSharedPreferences("cm_gcm_pref",
                Context.MODE_PRIVATE);
        sp.edit().putLong("gcm_register_time", registerTime).commit();
    }

    public static long getGcmRegisterTime(Context context) {
        SharedPreferences sp = context.getSharedPreferences("cm_gcm_pref",
                Context.MODE_PRIVATE);
        return sp.getLong("gcm_register_time", 0);
    }

    public String getRecommendTheme1Pkg() {
        // These four getters return null when nothing is stored, so callers need a null check.
        return prefs.getString("current_recommend_launcher_theme1_pkg", null);
    }

    public String getRecommendTheme1ImgUrl() {
        return prefs.getString("current_recommend_launcher_theme1_img_url", null);
    }

    public String getRecommendTheme2Pkg() {
        return prefs.getString("current_recommend_launcher_theme2_pkg", null);
    }

    public String getRecommendTheme2ImgUrl() {
        return prefs.getString("current_recommend_launcher_theme2_img_url", null);
    }


    public void setRecommendTheme1Pkg(String pkgname) {
         prefs.setString("current_recommend_launcher_theme1_pkg", pkgname);
    }

    public void setRecommendTheme1ImgUrl(String url) {
        prefs.setString("current_recommend_launcher_theme1_img_url", url);
    }

    public void setRecommendTheme2Pkg(String pkgname) {
        prefs.setString("current_recommend_launcher_theme2_pkg", pkgname);
    }

    public void setRecommendTheme2ImgUrl(String url) {
        prefs.setString("current_recommend_launcher_theme2_img_url", url);
    }
    public String getRecommendThemeLastTime() {
        // The timestamp is kept as a String; null means none was ever stored.
        return prefs.getString("recommend_theme_last_time", null);
    }

    public void setRecommendThemeLastTime(String timestamp) {
        prefs.setString("recommend_theme_last_time", timestamp);
    }
}
