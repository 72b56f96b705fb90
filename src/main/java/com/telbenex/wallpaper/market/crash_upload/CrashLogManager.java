/*
 * Captures uncaught Java exceptions as text crash reports on storage and later uploads them, along
 * with recent ANR traces and native minidumps, as zip archives. A single instance comes from
 * create, and installHandler then makes it the process-wide default handler. uncaughtException
 * writes a report through saveCrashLog and its write helpers, then passes the crash on to the
 * earlier handler. UploadTask collects Java reports, copies matching ANR traces, zips cached
 * minidumps and sends native zips, reporting each uploaded Java or ANR file as a behavior event.
 * The lock and uploading fields let a crashing thread wait for a running upload, and a bounded
 * queue of operation records is appended to each report.
 */
package com.telbenex.wallpaper.market.crash_upload;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.Process;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.TextUtils;

import com.telbenex.wallpaper.commonutils.AppEnvUtils;
import com.telbenex.wallpaper.commonutils.DeviceUtils;
import com.telbenex.wallpaper.commonutils.Logger;
import com.telbenex.wallpaper.commonutils.NetworkUtils;
import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.commonutils.prefs.SystemProps;
import com.telbenex.wallpaper.data.DataConfig;
import com.telbenex.wallpaper.market.MainApplication;
import com.telbenex.wallpaper.market.channel.ChannelHelper;
import com.telbenex.wallpaper.market.userbehavior.AppUtils;
import com.telbenex.wallpaper.market.userbehavior.TaskExecutor;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorFlags;
import com.telbenex.wallpaper.market.userbehavior.UserBehaviorLog;
import com.telbenex.wallpaper.market.util.ServiceStarter;

import dalvik.system.DexFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.PrintWriter;
import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Queue;
import java.util.UUID;

/**
 * Reports live under the storage root plus the crash relative path and crash_log, in java, anr and
 * native subfolders. Raw minidumps are read from the Crash Reports folder in the app cache.
 */
public class CrashLogManager implements Thread.UncaughtExceptionHandler {
    /**
     * Set once by create and never cleared, so every later create returns this same object.
     */
    private static CrashLogManager sInstance = null;
    private Application application = null;
    /**
     * When non-null, uploads are handed to the service this intent starts instead of running
     * UploadTask in this process.
     */
    private Intent crashUploadIntent = null;
    /**
     * The handler installed before this one; uncaughtException forwards to it so the platform's
     * normal crash handling still runs.
     */
    private Thread.UncaughtExceptionHandler defaultHandler = null;
    private boolean installed = false;
    private File logDir;
    private String appVersion;
    /**
     * Stays empty until the background lookup started in the constructor completes, so a report
     * written earlier shows an empty imei value.
     */
    private String deviceImei = "";
    private int appFlags;
    /**
     * Uptime in milliseconds at construction; lifetimes in reports and operation records are
     * measured from it.
     */
    private long startTime;
    /**
     * Whole seconds since startTime, filled in by uncaughtException just before a report is
     * written and zeroed by collectAnrFiles.
     */
    private long lifetimeSeconds;
    /**
     * Guards initAppFlags so the flags are read only on the first call.
     */
    private boolean initialized;
    private boolean balloonEnabled;
    /**
     * Static switch checked by recordOperation and writeOperationRecords; when false, no records
     * are kept or written.
     */
    public static boolean sEnabled = true;
    private boolean crashing = false;
    /**
     * Monitor shared by the crash path and UploadTask; uploading is read and changed only while
     * holding it, and the upload's notifyAll wakes a waiting crash thread.
     */
    private Object lock = new Object();
    private boolean uploading = false;
    /**
     * Most recent operations, oldest first; access is synchronized on the queue itself because
     * records may be added from any thread.
     */
    private Queue<OperationRecord> records = new LinkedList<OperationRecord>();
    /**
     * Cap on the queue: once 100 records are held, the next add removes the oldest, so no more
     * than 100 remain after an add returns.
     */
    private static int MAX_RECORD_COUNT = 100;

    /**
     * Synchronized so two threads calling at once cannot build two instances; once an instance
     * exists, the arguments of later calls are ignored.
     */
    public synchronized static CrashLogManager create(final Application app,
            final Intent crashUploadIntent) {

        if (sInstance == null) {
            sInstance = new CrashLogManager(app, crashUploadIntent);
        }
        return sInstance;
    }

    /**
     * Throws IllegalStateException until create has run once; after that it returns the same
     * object without locking.
     */
    public static CrashLogManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException(
                    "createInstance() must have been called before getInstance()");
        }
        return sInstance;
    }

    private CrashLogManager(Application app, Intent crashUploadIntent) {
        application = app;
        this.crashUploadIntent = crashUploadIntent;
        // uptimeMillis does not advance during deep sleep, so lifetimes count only time the device
        // was awake.
        startTime = SystemClock.uptimeMillis();

        initDeviceImei();

        appVersion = AppEnvUtils.getVersionCode();
    }

    /**
     * Reads the application flags once, under this object's monitor, so both the crash thread and
     * the upload task can call it before writing reports. writeInfo prints these flags and derives
     * its debug line from them, and balloonEnabled is set to the false value writeInfo reports.
     */
    private void initAppFlags() {
        synchronized (this) {
            if (!initialized) {
                initialized = true;
                appFlags = application.getApplicationInfo().flags;

                balloonEnabled = false;
            }
        }
    }

    /**
     * Only the first call has an effect, which keeps this handler from being stored as its own
     * predecessor and forwarding to itself.
     */
    public void installHandler() {
        if (!installed) {
            installed = true;
            defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(this);
        }
    }

    /**
     * Each call stores the message with a wall-clock time and the seconds since startTime. When
     * the queue passes MAX_RECORD_COUNT the head, the oldest record, is removed: with 100 stored,
     * the 101st add drops the first.
     */
    public void recordOperation(String msg) {
        if (sEnabled) {
            synchronized (records) {
                OperationRecord record = new OperationRecord(msg, startTime);
                records.add(record);
                if (records.size() > MAX_RECORD_COUNT) {
                    records.remove();
                }
            }
        }
    }

    /**
     * Writes every record in insertion order under the queue's lock, so records added during the
     * write wait and cannot disturb the iteration.
     */
    private void writeOperationRecords(BufferedWriter writer) throws IOException {
        if (sEnabled) {
            writer.write("\n\n----Operation Record----\n");
            synchronized (records) {
                Iterator<OperationRecord> iterator = records.iterator();
                while (iterator.hasNext()) {
                    OperationRecord record = iterator.next();
                    writer.write("\n" + record);
                }
            }
        }
    }

    private void writeReserved(BufferedWriter writer) throws IOException {

    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        // Integer division truncates, e.g. 125900 ms after start gives 125 seconds.
        lifetimeSeconds = (SystemClock.uptimeMillis() - startTime) / 1000;
        // Flags must be loaded before saveCrashLog, because writeInfo prints them.
        initAppFlags();
        setCrashing(true);
        if (UserBehaviorFlags.cacheEnabled) {
            // only delete older files when it's really crashing
            trimOldLogs();
            // Trimming first leaves at most 20 earlier reports, so after this save at most 21
            // crash_ files exist.
            saveCrashLog(ex, null);
        }

        DeviceUtils.onCrash(application);

        // wait for pending upload
        synchronized (lock) {
            // The crash thread blocks until UploadTask clears uploading and calls notifyAll, so an
            // archive being zipped or sent is not cut off by the process ending; an interrupt ends
            // the wait early and the crash continues.
            if (uploading) {
                try {
                    lock.wait();
                } catch (InterruptedException e) {
                }
            }
        }

        // Asks for the upload service to be started before the crash is passed on, when an upload
        // intent was given.
        if (crashUploadIntent != null) {
            ServiceStarter.start(application, crashUploadIntent);
        }
        // Forwarding lets the earlier handler end the process in the usual way; with none
        // installed, exit status 1 ends it directly.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        } else {
            System.exit(1);
        }
    }

    /**
     * Posts the lookup to ThreadUtils so the constructor does not block on it; a null or empty
     * result is stored as "unknown".
     */
    private void initDeviceImei() {
        ThreadUtils.post(6, new Runnable() {

            @Override
            public void run() {
                String imei = fetchImei();
                if (imei == null || imei.isEmpty()) {
                    imei = "unknown";
                }
                deviceImei = imei;
            }
        });
    }

    /**
     * Returns an empty string when the lookup throws, which initDeviceImei then turns into
     * "unknown".
     */
    private String fetchImei() {
        String imei = "";
        try {
            imei = AppEnvUtils.getAndroidId();
        } catch (Exception ex) {
        }
        return imei;
    }

    /**
     * Falls back only when the primary path is null.
     */
    private String getStorageRoot() {
        String storageRoot = DeviceUtils.getPrimaryStoragePath(application);
        if (storageRoot == null) {
            storageRoot = DeviceUtils.getFallbackStoragePath(application);
        }
        return storageRoot;
    }

    /**
     * Returns true when subdir is a directory afterwards. A plain file with the same name is
     * deleted and replaced by a directory; if that fails, or mkdirs leaves no directory, false is
     * returned and callers skip the work that needed it.
     */
    private boolean ensureDirectory(File subdir) {
        boolean ret = true;
        if (subdir.exists()) {
            if (!subdir.isDirectory()) {
                // file exists with same name
                if (!subdir.delete() || !subdir.mkdir()) {
                    ret = false;
                }
            }
        } else {
            // mkdirs also creates missing parents; its result is not used because isDirectory on
            // the next line checks the outcome, which also covers another thread having created it
            // first.
            subdir.mkdirs();
            ret = subdir.isDirectory();
        }
        return ret;
    }

    /**
     * The path is built once and cached in logDir. This method does not create the directory
     * itself; mkdirs in ensureDirectory creates it along with a subfolder.
     */
    private File getCrashDir() {
        if (logDir == null) {
            String storageRoot = getStorageRoot();
            StringBuilder builder = new StringBuilder(128);
            builder.append(storageRoot).append(File.separator)
                    .append(DataConfig.getCrashRelativePath())
                    .append(File.separator).append("crash_log");
            logDir = new File(builder.toString());
        }
        return logDir;
    }

    /**
     * Returns null when the subdirectory cannot be made, which every caller checks before using
     * it.
     */
    private File getSubDir(String name) {
        File fullDirPath = new File(getCrashDir(), name);
        if (!ensureDirectory(fullDirPath)) {
            fullDirPath = null;
        }
        return fullDirPath;
    }

    private File getJavaLogDir() {
        return getSubDir("java");
    }

    private File getAnrDir() {
        return getSubDir("anr");
    }

    private File getNativeDir() {
        return getSubDir("native");
    }

    /**
     * Not created here; uploadNativeDumps checks that it exists before listing it.
     */
    private File getCacheCrashDir() {
        return new File(application.getCacheDir(), "Crash Reports");
    }

    /**
     * A new formatter per call avoids sharing SimpleDateFormat's mutable state between threads.
     * Zero-padded fields make names sort in time order behind an equal prefix.
     */
    private String formatTimestamp() {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
        return format.format(new Date());
    }

    /**
     * listCrashFiles returns names in ascending order, so the first entries are deleted: with 25
     * files, the 5 lowest-sorting names go and 20 remain.
     */
    private void trimOldLogs() {
        File[] fileList = listCrashFiles();
        int limit = 20;
        if (fileList != null && fileList.length > limit) {
            int toDel = fileList.length - limit;
            for (int i = 0; i < toDel; i++) {
                fileList[i].delete();
            }
        }
    }

    /**
     * Returns "launcher" for com.telbenex.launcher and the text after "com.telbenex.wallpaper:"
     * for other processes, for example "service" for "com.telbenex.wallpaper:service". In every
     * other case it returns null.
     */
    private String getProcessSuffix() {
        String suffix = null;
        String processName = AppUtils.getProcessName();
        if (!TextUtils.isEmpty(processName)) {
            if (processName.equals("com.telbenex.launcher")) {
                suffix = "launcher";
            } else {
                final String targetString = "com.telbenex.wallpaper:";
                // indexOf finds the prefix anywhere in the name, and the suffix is everything
                // after it.
                int index = processName.indexOf(targetString);
                if (index != -1) {
                    suffix = processName.substring(index + targetString.length());
                }
            }
        }
        return suffix;
    }

    /**
     * Builds the name from the version (or "_" plus crashRelation), a timestamp and the process
     * suffix. For version 57 in a process ending ":service" the report becomes
     * crash_57_<yyyyMMdd>_<HHmmss>_service.txt, which uploadJavaCrashes later splits on "_".
     * Nothing is written when the java directory cannot be made.
     */
    public void saveCrashLog(Throwable ex, String crashRelation) {
        BufferedWriter writer = null;
        File tempFile = null;
        File dir = getJavaLogDir();
        if (dir != null) {
            StringBuilder builder = new StringBuilder(64);
            // With a relation the version is left out and the name gets a double underscore, e.g.
            // crash__<relation>_<timestamp>.txt.
            if (crashRelation != null) {
                builder.append('_').append(crashRelation);
            } else {
                builder.append(appVersion);
            }
            builder.append('_').append(formatTimestamp());
            final String processSuffix = getProcessSuffix();
            if (!TextUtils.isEmpty(processSuffix)) {
                builder.append('_').append(processSuffix);
            }
            builder.append(".txt");
            final String crashId = builder.toString();

            // Writing under a temp_crash_ name keeps the file out of listCrashFiles, whose filter
            // needs the crash_ prefix, so a half-written report is never zipped, counted or
            // trimmed.
            tempFile = new File(dir, "temp_crash_" + crashId);
            try {
                try {
                    // Section order in the report: device info, storage, memory, operation
                    // records, reserved, then exception details.
                    writer = new BufferedWriter(new FileWriter(tempFile));
                    writeInfo(writer);
                    writeStorageInfo(writer);
                    writeMemoryInfo(writer);
                    writeOperationRecords(writer);
                    writeReserved(writer);
                    writeException(ex, writer);
                } catch (IOException e) {
                    // On a write failure the partial file is removed and tempFile cleared, so the
                    // rename below is skipped; the finally block still closes the writer before
                    // returning.
                    if (tempFile != null && tempFile.exists()) {
                        tempFile.delete();
                        tempFile = null;
                    }
                    return;
                }
            } finally {
                if (writer != null) {
                    try {
                        writer.close();

                    } catch (IOException e2) {
                        // ignore, do nothing
                    }
                }
            }

            // The rename happens only after the writer is closed, so a crash_ file appears only
            // when every section was written.
            if (tempFile != null) {
                File dstFile = new File(dir, "crash_" + crashId);
                tempFile.renameTo(dstFile);
            }
        }
    }

    /**
     * Writes one key=value line per item. Each system property falls back to "unknown" when unset,
     * buildno is always empty, and debug is true when FLAG_DEBUGGABLE is among the cached flags.
     * lifetime(s) shows lifetimeSeconds, which reads 0 in copies made by collectAnrFiles.
     */
    private void writeInfo(BufferedWriter writer) throws IOException{
        StringBuilder builder = new StringBuilder(1024);
        builder.append("-----infromation----")
                .append("\nme=").append(appVersion)
                .append("\nbuildno=").append("")
                .append("\nchannel=").append(ChannelHelper.getChannel(application))
                .append("\nappflags=0x").append(Integer.toHexString(appFlags))
                .append("\ndebug=").append((appFlags & ApplicationInfo.FLAG_DEBUGGABLE) != 0)
                .append("\nimei=").append(deviceImei)
                .append("\nboard=").append(SystemProps.get("ro.product.board", "unknown"))
                .append("\nbootloader=").append(SystemProps.get("ro.bootloader", "unknown"))
                .append("\nbrand=").append(SystemProps.get("ro.product.brand", "unknown"))
                .append("\ncpu_abi=").append(SystemProps.get("ro.product.cpu.abi", "unknown"))
                .append("\ncpu_abi2=").append(SystemProps.get("ro.product.cpu.abi2", "unknown"))
                .append("\ndevice=").append(SystemProps.get("ro.product.device", "unknown"))
                .append("\ndisplay=").append(SystemProps.get("ro.build.display.id", "unknown"))
                .append("\nfingerprint=").append(SystemProps.get("ro.build.fingerprint", "unknown"))
                .append("\nhardware=").append(SystemProps.get("ro.hardware", "unknown"))
                .append("\nhost=").append(SystemProps.get("ro.build.host", "unknown"))
                .append("\nid=").append(SystemProps.get("ro.build.id", "unknown"))
                .append("\nmanufacturer=").append(SystemProps.get("ro.product.manufacturer", "unknown"))
                .append("\nmodel=").append(SystemProps.get("ro.product.model", "unknown"))
                .append("\nproduct=").append(SystemProps.get("ro.product.name", "unknown"))
                .append("\nradio=").append(SystemProps.get("gsm.version.baseband", "unknown"))
                .append("\ntags=").append(SystemProps.get("ro.build.tags", "unknown"))
                .append("\ntype=").append(SystemProps.get("ro.build.type", "unknown"))
                .append("\nuser=").append(SystemProps.get("ro.build.user", "unknown"))
                .append("\ncodename=").append(SystemProps.get("ro.build.version.codename", "unknown"))
                .append("\nincremental=").append(SystemProps.get("ro.build.version.incremental", "unknown"))
                .append("\nrelease=").append(SystemProps.get("ro.build.version.release", "unknown"))
                .append("\nsdk=").append(SystemProps.get("ro.build.version.sdk", "unknown"))
                .append("\nlifetime(s)=").append(lifetimeSeconds)
                .append("\nballoon_enabled=").append(balloonEnabled);
        writer.write(builder.toString());
    }

    @SuppressLint("NewApi")
    private void writeMemoryInfo(BufferedWriter writer) throws IOException {
        Debug.MemoryInfo debugMemoryInfo = new Debug.MemoryInfo();
        Debug.getMemoryInfo(debugMemoryInfo);
        Runtime runtime = Runtime.getRuntime();
        writer.write("\n\n----CMBrowser Memory Info----\n");
        writer.write("\nmaxHeapMem" + " (MB):" + runtime.maxMemory() / 1024 / 1024);
        writer.write("\navailHeapMem" + " (MB):" + runtime.freeMemory() / 1024 / 1024);
        writer.write("\ntotalHeapMem" + " (MB):" + runtime.totalMemory() / 1024 / 1024);
        writer.write("\ndalvikPss" + " (KB):" + debugMemoryInfo.dalvikPss);
        writer.write("\nnativePss" + " (KB):" + debugMemoryInfo.nativePss);
        writer.write("\notherPss" + " (KB):" + debugMemoryInfo.otherPss);
        writer.write("\ndalvikPrivateDirty" + " (KB):" + debugMemoryInfo.dalvikPrivateDirty);
        writer.write("\nnativePrivateDirty" + " (KB):" + debugMemoryInfo.nativePrivateDirty);
        writer.write("\notherPrivateDirty" + " (KB):" + debugMemoryInfo.otherPrivateDirty);
        writer.write("\ndalvikSharedDirty" + " (KB):" + debugMemoryInfo.dalvikSharedDirty);
        writer.write("\nnativeSharedDirty" + " (KB):" + debugMemoryInfo.nativeSharedDirty);
        writer.write("\notherSharedDirty" + " (KB):" + debugMemoryInfo.otherSharedDirty);

        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        writer.write("\n\n----Device Memory Info----\n");
        writer.write("\ndevice.availMemory" + " (kb):" + memoryInfo.availMem / 1024);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // available in 4.1
            writer.write("\ndevice.usedMemory" + " (kb):" + (memoryInfo.totalMem - memoryInfo.availMem) / 1024);
            writer.write("\ndevice.totalMemory" + " (kb):" + memoryInfo.totalMem / 1024);
        }
        writer.write("\ndevice.isLowMemory" + " :" + memoryInfo.lowMemory);
        writer.write("\ndevice.thresholdMemory" + " (kb):" + memoryInfo.threshold / 1024);
    }

    /**
     * Writes the process name, package name and loaded dex files before the message and stack. It
     * then walks the cause chain, printing each throwable's trace through a PrintWriter over the
     * same writer.
     */
    private void writeException(Throwable ex, BufferedWriter writer) throws IOException {

        // collect exception info
        writer.write("\n");
        writer.write("\nprocessName:" + AppUtils.getProcessName());

        writePackageName(writer);

        writeDexElements(writer);

        writer.write("\n\n----exception localized message----\n");
        String localizedMessage = ex.getLocalizedMessage();
        if (localizedMessage != null) {
            writer.write(localizedMessage);
        }

        writer.write("\n\n----exception stack trace----\n");

        PrintWriter printWriter = new PrintWriter(writer);
        boolean noCallbackStack = true;
        for (Throwable throwable = ex; throwable != null; throwable = throwable.getCause()) {
            throwable.printStackTrace(printWriter);
            StackTraceElement[] stack = throwable.getStackTrace();
            // The dump key is computed once, for the first throwable in the chain with a non-null
            // stack, from the top exception and that stack; noCallbackStack then turns false so
            // later causes add none. A failure in the signature code is swallowed so the stack is
            // still written.
            if (null != stack && noCallbackStack) {
                try {
                    String crashKey = CrashSignatures.getInstance().computeCrashId(ex, stack);
                    writer.write("-----dumpkey----");
                    writer.write("\ndumpkey=" + crashKey + "\n\n");
                } catch (Exception e) {
                }
                noCallbackStack = false;
            }
        }
        // flush pushes anything the PrintWriter holds into the BufferedWriter, which the caller
        // closes.
        printWriter.flush();
    }

    /**
     * Sizes are block counts times the block size in kilobytes: with 4096-byte blocks, blockSize
     * >> 10 is 4, so 1000 available blocks print 4000. External storage is reported only when its
     * state is mounted.
     */
    private void writeStorageInfo(BufferedWriter writer) throws IOException {
        File sRoot = Environment.getDataDirectory();
        StatFs sStat = new StatFs(sRoot.getPath());
        int sAvailCount = sStat.getAvailableBlocks();
        int sTotalCount = sStat.getBlockCount();
        int sBlockSize = sStat.getBlockSize();

        writer.write("\n\n----storage and shared library information----\n");

        writer.write("\ntotal size of /data filesystem(KB):" + sTotalCount * (sBlockSize >> 10));
        writer.write("\ntotal available size of /data filesystem(KB):" + sAvailCount
                * (sBlockSize >> 10));

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File extRoot = Environment.getExternalStorageDirectory();
            StatFs estat = new StatFs(extRoot.getPath());
            int eAvailCount = estat.getAvailableBlocks();
            int eTotalCount = estat.getBlockCount();
            int eBlockSize = estat.getBlockSize();

            writer.write("\ntotal size of external storage(KB):" + eTotalCount
                    * (eBlockSize >> 10));
            writer.write("\ntotal available size of external storage(KB):" + eAvailCount
                    * (eBlockSize >> 10));
        }
    }

    /**
     * Reads the class loader's pathList field, then its dexElements array, then each element's
     * dexFile, and writes the names numbered from 1. Any exception, such as a field missing on
     * this platform, ends the section quietly and keeps the lines written so far.
     */
    private void writeDexElements(BufferedWriter writer) throws IOException {
        writer.write("\n\n----classloader dex elements----\n");
        ClassLoader cl = application.getClassLoader();
        if (cl != null) {
            try {
                Field f1 = findField(cl, "pathList");
                Object list = f1.get(cl);
                f1 = findField(list, "dexElements");
                Object[] elements = (Object[])f1.get(list);
                int index = 0;
                for(Object item : elements) {
                    index++;
                    Field f2 = findField(item, "dexFile");
                    DexFile df = (DexFile) f2.get(item);
                    String filename = df.getName();
                    writer.write("\ndexElement" + String.valueOf(index) + ":" + filename);
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * The package name comes from MainApplication's context rather than application; an empty name
     * leaves only the section header.
     */
    private void writePackageName(BufferedWriter writer) throws IOException{
        String packageName = MainApplication.getAppContext().getPackageName();
        writer.write("\n\n----packageName----\n");
        if (!TextUtils.isEmpty(packageName)) {
            writer.write(packageName);
        }
    }

    /**
     * Searches the object's class and then each superclass for a declared field of that name,
     * making it accessible so private fields can be read. NoSuchFieldException is thrown when no
     * class in the chain declares it.
     */
    private static Field findField(Object obj, String name) throws NoSuchFieldException {
        Class<?> clazz = obj.getClass();
        while (clazz != null) {
            try {
                Field f = clazz.getDeclaredField(name);
                if (!f.isAccessible()) {
                    f.setAccessible(true);
                }

                return f;
            } catch (NoSuchFieldException e) {
                // ignore and search next
                clazz = clazz.getSuperclass();
            }
        }

        throw new NoSuchFieldException("Field " + name + " not found in " + obj.getClass());
    }

    /**
     * Returns only names starting with crash_, so temp_crash_ files and zip archives are excluded,
     * sorted ascending as plain strings. null is returned when the directory is unavailable or
     * holds no such file, and callers treat that as nothing to do.
     */
    private File[] listCrashFiles() {
        File[] fileList = null;
        File dir = getJavaLogDir();
        if (dir != null) {
            FilenameFilter filter = new FilenameFilter() {
                public boolean accept(File dir, String name) {
                    return name.startsWith("crash_");
                }
            };
            String[] fileNames = dir.list(filter);
            if (fileNames != null && fileNames.length != 0) {
                Arrays.sort(fileNames, new Comparator<String>() {
                    public int compare(String str1, String str2) {
                        return str1.compareTo(str2);
                    }
                });
                fileList = new File[fileNames.length];
                for (int i = 0; i < fileNames.length; i++) {
                    fileList[i] = new File(dir, fileNames[i]);
                }
            }
        }
        return fileList;
    }


    /**
     * With an upload intent the service does the work and sync is ignored; a SecurityException
     * from starting it is logged, not thrown. Otherwise, true runs UploadTask on the calling
     * thread and false hands it to TaskExecutor.
     */
    public void sendReports(boolean sync) {
        if (crashUploadIntent != null) {
            try {
                ServiceStarter.start(application, crashUploadIntent);
            } catch (SecurityException e) {
                Logger.error("CrashLogManager", "Unable to start crash log upload service", e);
            }
        } else {
            UploadTask uploadTask = new UploadTask();
            if (sync) {
                uploadTask.run();
            } else {
                TaskExecutor.execute(uploadTask);
            }
        }
    }

    /**
     * Decides from the network type reported by NetworkUtils whether an upload pass should go
     * ahead. For types other than 1 and -1 it needs at least three crash_ reports, so with two it
     * returns false.
     */
    public boolean hasUploadableLogs() {
        int netType = NetworkUtils.getNetworkType(application);
        // type 1 always allows upload, -1 never does
        boolean hasLogs = true;
        if (netType != 1) {
            hasLogs = false;
            if (netType != -1) {
                File[] fileList = listCrashFiles();
                hasLogs = fileList != null && fileList.length >= 3;
            }
        }
        return hasLogs;
    }



    /**
     * Runs the whole upload pass at background priority and restores the caller's priority on
     * every exit, including the early return when hasUploadableLogs is false.
     */
    private class UploadTask implements Runnable {

        public void run() {
            int oldPriority = Process.getThreadPriority(Process.myTid());
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

            if (!hasUploadableLogs()) {
                Process.setThreadPriority(oldPriority);
                return;
            }

            // uploading is set under lock before any file work, so a crash during the pass sees it
            // and waits.
            synchronized (lock) {
                uploading = true;
            }

            // ensure application flags is initialized
            initAppFlags();

            try {
                if (UserBehaviorFlags.cacheEnabled) {
                    uploadJavaCrashes();
                    uploadAnrs();
                }

                // zip dmp immediately
                uploadNativeDumps();

                // Minidumps are zipped into the native directory just before this, so archives
                // made in this pass are sent here too.
                if (UserBehaviorFlags.cacheEnabled) {
                    uploadNativeCrashes();
                }
            } catch (RuntimeException e) {
            } finally {
                // Clearing the flag and waking waiters in finally means a RuntimeException in any
                // step cannot leave a crashing thread waiting.
                synchronized (lock) {
                    uploading = false;
                    lock.notifyAll();
                }
                Process.setThreadPriority(oldPriority);
            }
        }
    }

    /**
     * Zips every crash_ report into one randomly named archive in the java directory and uploads
     * it as <timestamp>_v_<version>.zip. On success each report is logged as a class 1 event and
     * then deleted. The archive is deleted either way, and on failure the reports stay for the
     * next pass.
     */
    private void uploadJavaCrashes() {
        // zip crashlog
        boolean result = false;
        final File[] fileList = listCrashFiles();
        if (fileList != null && fileList.length > 0) {
            String zipName = UUID.randomUUID() + "crash.zip";
            File dstFile = new File(fileList[0].getParentFile(), zipName);
            if (dstFile.exists()) {
                dstFile.delete();
            }
            result = FileZipper.zipFiles(fileList, dstFile);
            if (result) {
                String zipfileName = formatTimestamp() + "_v_" + appVersion + ".zip";
                result = NetworkUtils.uploadFile("wallpaper_crash", zipfileName,
                        "https://dump.upload-host.example/v2/crash", dstFile);
            }
            if (result) {
                for (File file : fileList) {
                    if (file == null || file.getName() == null) {
                        continue;
                    }
                    String fileName = file.getName();
                    // Drops the extension; index > 0 leaves a name that starts with a dot
                    // unchanged.
                    int index = fileName.lastIndexOf(".");
                    if (index > 0 && index < fileName.length()) {
                        fileName = fileName.substring(0, index);
                    }

                    String version = "";
                    String process = "";

                    // For crash_57_<date>_<time>_service the parts are crash, 57, date, time and
                    // service, so index 1 is the version and index 4 the process suffix. A name
                    // with no suffix has four parts and is reported with process NONE.
                    String[] infos = fileName.split("_");
                    if (infos != null && infos.length >= 2) {
                        version = infos[1];
                    }
                    if (infos != null && infos.length >= 5) {
                        process = infos[4];
                    }
                    UserBehaviorLog.report(true, "launcher_crash",
                            "class", "1",
                            "value", "1",
                            "filename", fileName,
                            "process", TextUtils.isEmpty(process) ? "NONE" : "com.telbenex.wallpaper:" + process,
                            "crashver", version);
                }
            }

            dstFile.delete();

            // delete crashlog
            if (result) {
                for (File file : fileList) {
                    file.delete();
                }
            }
        }
    }

    /**
     * Same flow as uploadJavaCrashes for the traces copied by collectAnrFiles, reported as class 2
     * with the current version. Each copied file is deleted as soon as it has been reported.
     */
    private void uploadAnrs() {
        boolean result = false;
        final File[] fileList = collectAnrFiles();
        if (fileList != null && fileList.length > 0) {

            String zipName = UUID.randomUUID() + "traces.zip";
            File dstFile = new File(fileList[0].getParentFile(), zipName);
            // Clears any file already holding this name; delete on a missing file only returns
            // false.
            dstFile.delete();
            result = FileZipper.zipFiles(fileList, dstFile);
            if (result) {
                String zipfileName = formatTimestamp() + "_v_" + appVersion + ".zip";
                result = NetworkUtils.uploadFile("wallpaper_crash", zipfileName,
                        "https://dump.upload-host.example/v2/crash?type=anr", dstFile);
            }
            if (result) {
                for (File file : fileList) {
                    if (file == null || file.getName() == null) {
                        continue;
                    }
                    String fileName = file.getName();
                    int index = fileName.lastIndexOf(".");
                    if (index > 0 && index < fileName.length()) {
                        fileName = fileName.substring(0, index);
                    }

                    UserBehaviorLog.report(true, "launcher_crash",
                            "class", "2",
                            "value", "1",
                            "filename", fileName,
                            "process", "NONE",
                            "crashver", appVersion);
                    file.delete();
                }
            }
            dstFile.delete();
        }
    }

    /**
     * Holds the two header lines of an ANR trace: the title with pid and time, and the line after
     * it naming the process.
     */
    private static class AnrTraceHeader {

        // e.g. "----- pid <pid> at yyyy-MM-dd HH:mm:ss -----"
        final String titleLine;
        // e.g. "Cmd line: <process name>"
        final String processLine;

        // Parse until the ending lines of the file header
        static AnrTraceHeader parse(BufferedReader reader) throws IOException {
            AnrTraceHeader header = null;
            String title = null;
            String next = null;
            // Lines are skipped until one starts with ----- and contains pid, and the line after
            // it becomes processLine. null is returned when no such title exists or the file ends
            // right after it. The reader is left just past the process line, so the caller can
            // copy the rest.
            while ((next = reader.readLine()) != null) {
                if (next.startsWith("-----") && next.contains("pid")) {
                    title = next;
                    break;
                }
            }
            if (title != null) {
                next = reader.readLine();
            }
            if (title != null && next != null) {
                header = new AnrTraceHeader(title, next);
            }
            return header;
        }

        private AnrTraceHeader(String title, String process) {
            titleLine = title;
            processLine = process;
        }

        // return the timestamp, format is "yyyy-MM-dd HH:mm:ss"
        long getTimestamp() {
            // Takes the text between the first "at" and the next -----, so "----- pid 123 at
            // <yyyy-MM-dd HH:mm:ss> -----" yields the date and time, parsed in the default time
            // zone. 0 is returned when the text does not parse.
            long timestamp = 0;
            final String timeStart = "at";
            final String timeEnd = "-----";
            int start = titleLine.indexOf(timeStart);
            if (start != -1) {
                start += timeStart.length();
                int end = titleLine.indexOf(timeEnd, start);
                String timeString = titleLine.substring(start, end).trim();
                SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
                try {
                    timestamp = dataFormat.parse(timeString).getTime();
                } catch (ParseException ignore) {}
            }
            return timestamp;
        }

        // check if it's the given process
        boolean hasProcess(String processName) {
            boolean result = false;
            // The name is the text after the first colon, trimmed, so "Cmd line: name" gives
            // "name".
            int start = processLine.indexOf(':');
            if (start != -1) {
                String process = processLine.substring(start + 1).trim();
                if (process.startsWith(processName)) {
                    int length = process.length();
                    int procNameLength = processName.length();
                    // The name must be followed by the end of the line or by whitespace. With the
                    // name "com.telbenex.launcher", "com.telbenex.launcher:x" does not match.
                    result = length == procNameLength
                            || (length > procNameLength && Character.isWhitespace(process.codePointAt(procNameLength)));
                }
            }
            return result;
        }
    }

    /**
     * Scans /data/anr for readable files whose header names the launcher process and whose time is
     * later than ANR_LAST_TS in AnrPref. Each match is copied into the anr directory as device
     * info, memory, package name, the header, then trace lines up to the next ----- line. The
     * stored time moves to the newest copied trace, and the copies are returned; null means
     * nothing newer was copied.
     */
    private File[] collectAnrFiles() {
        File[] fileList = null;
        File baseDir = new File("/data/anr/");
        File[] anrFiles = baseDir.listFiles();
        if (anrFiles != null && anrFiles.length != 0) {
            List<File> anrList = new ArrayList<File>();
            SharedPreferences pref = application.getSharedPreferences("AnrPref", Context.MODE_PRIVATE);
            // Defaults to 0, so on first use every trace with a parsed time counts as newer.
            long lastTs = pref.getLong("ANR_LAST_TS", 0L);
            long maxTstamp = 0;
            // Zeroed so the lifetime line that writeInfo puts in each copy reads 0.
            lifetimeSeconds = 0;
            for(File file : anrFiles) {
                if (file.isFile() && file.canRead()) {
                    BufferedReader reader = null;
                    BufferedWriter writer = null;
                    File dstFile = null;
                    try {
                        reader = new BufferedReader(new FileReader(file), 1024);
                        AnrTraceHeader header = AnrTraceHeader.parse(reader);
                        // continue inside the try still runs the finally block, which closes the
                        // reader.
                        if (header == null || !header.hasProcess("com.telbenex.launcher")) {
                            continue;
                        }
                        long ts = header.getTimestamp();
                        // A timestamp of 0 from an unparsable title is never greater than the
                        // stored value, which is 0 or a later parsed time, so such traces are
                        // skipped.
                        if (ts > lastTs) {
                            dstFile = new File(getAnrDir(), file.getName());
                        } else {
                            continue;
                        }
                        writer = new BufferedWriter(new FileWriter(dstFile), 1024);
                        writeInfo(writer);
                        writeMemoryInfo(writer);
                        writePackageName(writer);
                        writer.write("\n\n\n");

                        writer.write(header.titleLine);
                        writer.write('\n');
                        writer.write(header.processLine);
                        writer.write('\n');

                        String line = null;
                        while ((line = reader.readLine()) != null) {
                            // copy the file content
                            writer.write(line);
                            writer.write('\n');
                            // The first line starting with ----- is written and then ends the
                            // copy, so the copy closes with that line.
                            if (line.startsWith("-----")) {
                                break;
                            }
                        }
                        // success
                        anrList.add(dstFile);
                        // maxTstamp tracks the newest copied trace, so the stored mark moves past
                        // every trace copied in this scan.
                        if (ts > maxTstamp) {
                            maxTstamp = ts;
                        }
                    } catch (FileNotFoundException e1) {
                        // ignore
                    } catch (IOException e) {
                        // A read or write error removes the partial copy; FileNotFoundException
                        // comes from opening the source, before any copy exists, and is skipped.
                        if (dstFile != null) {
                            dstFile.delete();
                        }
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e1) {}
                        }
                        if (writer != null) {
                            try {
                                writer.close();
                            } catch (IOException e1) {
                                // A failed close can lose buffered output, so the copy is dropped
                                // from the result and deleted.
                                anrList.remove(dstFile);
                                dstFile.delete();
                                dstFile = null;
                            }
                        }
                    }
                }
            }
            // The mark is saved with apply, which writes asynchronously. When no trace was newer,
            // fileList stays null and the preference is left alone.
            if (maxTstamp > lastTs) {
                SharedPreferences.Editor editor = pref.edit();
                editor.putLong("ANR_LAST_TS", maxTstamp);
                editor.apply();
                anrFiles = new File[anrList.size()];
                anrList.toArray(anrFiles);
                fileList = anrFiles;
            }
        }
        return fileList;
    }

    /**
     * Uploads zips from the native directory in descending name order, trying each up to twice,
     * and deletes each one that uploads. After five successes the remaining zips are deleted
     * unsent: with eight zips that all upload, five are sent and three removed. A zip that fails
     * both tries is kept, and the loop stops once the network is reported limited.
     */
    private void uploadNativeCrashes() {
        File nativeDir = getNativeDir();
        if (nativeDir == null) {
            return;
        }
        final FilenameFilter filter = new ZipFileFilter();
        String[] fileNames = nativeDir.list(filter);
        if (fileNames != null && fileNames.length != 0) {
            // Nothing is sent or deleted while the network is reported limited.
            if (!NetworkUtils.isNetworkLimited(application)) {
                // Descending string order; names from uploadNativeDumps begin with the zero-padded
                // timestamp, so the newest come first.
                Arrays.sort(fileNames, new Comparator<String>() {
                    public int compare(String str1, String str2) {
                        return str2.compareTo(str1);
                    }
                });
                final int numRetry = 2;
                final int maxDumpFiles = 5;
                int uploadedCount = 0;
                for (int i = 0; i < fileNames.length; i++) {
                    boolean success = false;
                    File file = new File(nativeDir, fileNames[i]);
                    if (!file.exists()) {
                        continue;
                    }
                    if (uploadedCount < maxDumpFiles) {
                        for (int j = 0; j < numRetry; j++) {
                            success = NetworkUtils.uploadFile("wallpaper_crash", fileNames[i],
                                    "https://dump.upload-host.example/v2/crash?type=native", file);
                            if (success) {
                                file.delete();
                                uploadedCount++;
                                break;
                            }
                        }
                        if (NetworkUtils.isNetworkLimited(application)) {
                            break;
                        }
                    } else {
                        file.delete();
                    }
                }
            }
        }
    }

    /**
     * Zips each .dmp in the cache Crash Reports folder into its own archive in the native
     * directory, named <timestamp>_v_<version>_<index> plus _r.zip when the name contains
     * renderer-minidump, or _b.zip otherwise. The dump is deleted only when zipping succeeds; a
     * failed archive is removed and the dump kept for the next pass.
     */
    private void uploadNativeDumps() {
        File nativeDumpDir = getCacheCrashDir();
        if (nativeDumpDir.exists()) {
            File crashDir;
            FilenameFilter filter = new DmpFileFilter();
            String[] fileNames = nativeDumpDir.list(filter);
            // Zip all the files first
            if (fileNames != null && fileNames.length != 0) {
                crashDir = getNativeDir();
                if (crashDir != null) {
                    boolean isRenderer = false;
                    String zipName;
                    String timestamp = formatTimestamp();
                    for (int i = 0; i < fileNames.length; i++) {
                        isRenderer = fileNames[i].contains("renderer-minidump");
                        // Every archive in one pass shares the timestamp, so the index i keeps the
                        // names distinct.
                        zipName = timestamp + "_v_" + appVersion + "_" + i;
                        zipName += (isRenderer ? "_r.zip" : "_b.zip");
                        File dstFile = new File(crashDir, zipName);
                        dstFile.delete();
                        File file = new File(nativeDumpDir, fileNames[i]);
                        boolean res = FileZipper.zipFiles(new File[]{file}, dstFile);
                        if (res) {
                            file.delete();
                        } else {
                            dstFile.delete();
                        }
                    }
                }
            }
        }
    }

    /**
     * Matches ".dmp" anywhere in the name, not only at the end.
     */
    private static class DmpFileFilter implements FilenameFilter {

        @Override
        public boolean accept(File dir, String filename) {
            return filename.contains(".dmp");
        }

    }

    /**
     * Matches ".zip" anywhere in the name, not only at the end.
     */
    private static class ZipFileFilter implements FilenameFilter {

        public boolean accept(File dir, String name) {
            return name.contains(".zip");
        }
    }

    /**
     * One entry of the operation log: the message, a wall-clock time with fractional seconds, and
     * whole seconds since the manager started, printed as [time] [lifeTIme:N] message.
     */
    private static class OperationRecord {
        private String message;
        private Long lifetime;
        private String time;

        public OperationRecord(String msg, Long startTime) {
            message = msg;
            // No locale is passed, so the default locale formats the time.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SS");
            this.time = format.format(new Date());
            this.lifetime = (SystemClock.uptimeMillis() - startTime) / 1000;
        }

        @Override
        public String toString() {
            return "[" + time + "] " + "[lifeTIme:" + lifetime + "] " + message;
        }
    }

    /**
     * Synchronized setter for crashing, called with true at the start of uncaughtException.
     */
    private synchronized void setCrashing(boolean status) {
        crashing = status;
    }
}
