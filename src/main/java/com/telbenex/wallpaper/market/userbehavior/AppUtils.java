/*
 * Context-dependent environment lookups used by the logging code: screen density, the app data
 * directory, the current process name read from procfs, and whether a fixed launcher package is
 * installed. The density, process-name and launcher lookups catch their own exceptions and return
 * a fallback value instead.
 */
package com.telbenex.wallpaper.market.userbehavior;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 运行环境工具，包含一切涉及到Contenxt等各类一次性依赖。
 *
 */
public class AppUtils {
    public static long timeoutMillis = 800;
    public static boolean debugMode = false;

    public static int getDensityDpi(Context context) {
        // fall back to 240 dpi when the context is missing or the lookup fails
        int densityDpi = 240;
        try {
            if (null != context) {
                densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            }
        } catch (Exception e) {
        }

        return densityDpi;
    }

    /**
     * Returns the package's dataDir with a trailing separator appended, so callers can concatenate
     * file names directly.
     */
    public static String getDataDir(Context context) {
        ApplicationInfo info = null;
        try {
            info = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (Exception e) {
        }
        return info.dataDir + File.separator;
    }

    /**
     * Reads at most 256 bytes of /proc/self/cmdline. trim() also removes the trailing NUL
     * terminator, since it strips every char at or below a space. Returns an empty string when the
     * file can't be opened, the read fails or nothing is read.
     */
    public static String getProcessName() {
        File cmdline = new File("/proc/self/cmdline");
        InputStream is = null;
        try {
            is = new FileInputStream(cmdline);
            byte[] buffer = new byte[256];
            int len = is.read(buffer);
            if (len > 0) {
                return new String(buffer, 0, len).trim();
            }

        } catch (FileNotFoundException e) {
        } catch (IOException e) {

        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }

        return "";
    }

    /**
     * getPackageInfo throws when the package is absent. The catch leaves info null, so the result
     * is false.
     */
    public static boolean isLauncherInstalled(Context context){
        String packageName = "com.telbenex.launcher";
        PackageManager pm = context.getPackageManager();
        PackageInfo info = null;
        try {
            info = pm.getPackageInfo(packageName, 0);
        } catch (Exception e) {

        }
        return info != null;
    }

}
