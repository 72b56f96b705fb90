/*
 * Static helpers that report on the app and device environment: locale strings, build fields, the
 * Android ID, the app version, root and tablet checks, and the CPU core count. The Android ID and
 * the version code and name are looked up lazily and kept in static fields. Version code and name
 * come from a single package-manager lookup. getAndroidId, getVersionCode and getVersionName read
 * their context from AppContextHolder, so it must hold one before those calls.
 */
package com.telbenex.wallpaper.commonutils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileFilter;
import java.util.Locale;
import java.util.UUID;
import java.util.regex.Pattern;

public class AppEnvUtils {
    /**
     * These stay null until the first successful lookup. loadPackageInfo fills versionCode and
     * versionName together.
     */
    private static String versionCode;
    private static String versionName;
    private static String deviceId;

    private static int cpuCountCache = 0;

    /**
     * @return 8个字符的UUID
     */
    public static String randomId() {
        // The canonical UUID text has its first hyphen at index 8, so the result is the leading
        // eight hex digits.
        String uuid = UUID.randomUUID().toString();
        if (uuid != null && uuid.length() >= 8)
            return uuid.substring(0, 8);
        else
            return uuid;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static String getLocaleDash() {
        String languageCode = getLanguage();
        String countryCode = Locale.getDefault().getCountry();
        // Language and country are joined with a dash, e.g. "en" and "US" give "en-US". The
        // language alone is returned when the country is empty, and "en-US" when the language
        // itself is empty.
        if (!TextUtils.isEmpty(languageCode)) {
            if (!TextUtils.isEmpty(countryCode)) {
                languageCode = String.format("%s-%s", languageCode, countryCode);
            }
        } else {
            languageCode = "en-US";
        }
        return languageCode;
    }

    public static String getLocaleUnderscore() {
        String languageCode = getLanguage();
        String countryCode = Locale.getDefault().getCountry();
        // Same rules as getLocaleDash with an underscore, e.g. "zh_CN"; the fallback is "en_US".
        if (!TextUtils.isEmpty(languageCode)) {
            if (!TextUtils.isEmpty(countryCode)) {
                languageCode = String.format("%s_%s", languageCode, countryCode);
            }
        } else {
            languageCode = "en_US";
        }
        return languageCode;
    }

    public static boolean isRooted() {
        try {
            // Only this single path is checked.
            return new File("/system/bin/su").exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static String getAndroidId() {
        // A null result is not kept, so a later call queries the settings again.
        if (deviceId != null) {
            return deviceId;
        }
        deviceId = Settings.System.getString(AppContextHolder.getInstance().getContext().getContentResolver(), "android_id");
        return deviceId;
    }

    public static String getVersionCode() {
        // If the package lookup failed, versionCode is still null and each call retries
        // loadPackageInfo.
        if (versionCode != null) {
            return versionCode;
        }
        loadPackageInfo();
        return versionCode;
    }

    public static String getVersionName() {
        if (versionName != null) {
            return versionName;
        }
        loadPackageInfo();
        return versionName;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getSdkVersion() {
        return "" + Build.VERSION.SDK_INT;
    }

    private static synchronized void loadPackageInfo() {
        // The lock plus this null check keep two threads from both doing the lookup.
        if (versionCode == null) {
            Context context = AppContextHolder.getInstance().getContext();
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                versionCode = Integer.toString(packageInfo.versionCode);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                // On failure both fields stay null, and the getters return null.
                Log.e("AppEnvUtils", "Package is not found: " + context.getPackageName());
            }
        }
    }

    public static String getCpuCoreString() {
        return "" + getCpuCount();
    }

    /**
     * 取得该设备的CPU内核数
     *
     * @return CPU内核数
     */
    public static int getCpuCount() {
        class CpuDirFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
                // Matches only "cpu" followed by exactly one digit, so cpu0 to cpu9 count, while
                // cpu10 and up and names like cpufreq do not.
                return Pattern.matches("cpu[0-9]", pathname.getName());
            }
        }

        int count = 1;
        try {
            File dir = new File("/sys/devices/system/cpu/");

            // Filter to only list the devices we care about
            File[] files = dir.listFiles(new CpuDirFilter());
            // If listFiles returns null, reading length throws and the catch reports 1. An empty
            // match list gives 0.
            count = files.length;
        } catch (Exception e) {
            count = 1;
        }

        return count;
    }

    public static boolean isTablet(Context context) {
        // The mask keeps only the size bits; large and xlarge count as tablets, and small and
        // normal do not.
        int sizeLayout = (context.getResources().getConfiguration().screenLayout)
                & Configuration.SCREENLAYOUT_SIZE_MASK;
        return (sizeLayout == Configuration.SCREENLAYOUT_SIZE_LARGE ||
                sizeLayout == Configuration.SCREENLAYOUT_SIZE_XLARGE);
    }
}
