package com.telbenex.wallpaper.commonutils;

/**
 * Tells the app's processes apart by the ":suffix" after the package name.
 */
public class ProcessUtils {

    /** The android:process of CrashUploadService. */
    public static final String CRASH_UPLOAD_PROCESS_SUFFIX = ":service";

    /**
     * 0 for the main process, 1 for the crash upload process, 2 for any other process of the
     * package. A name without a ":suffix" after the package (also a name that can't be read, or
     * the JVM's command line under Robolectric) counts as the main process.
     */
    public static int getProcessType(String processName, String packageName) {
        if (processName == null || !processName.startsWith(packageName + ":")) {
            return 0;
        }
        String suffix = processName.substring(packageName.length());
        return CRASH_UPLOAD_PROCESS_SUFFIX.equals(suffix) ? 1 : 2;
    }
}
