/*
 * Turns behavior events into kinfoc reports. report prints the key/value pairs and calls enqueue.
 * enqueue drops events that have no model, records a crash-log breadcrumb when crash logging is
 * on, and posts dispatch through ThreadUtils. dispatch reposts itself until initialize has set
 * ready, configures the SDK once, then sends the event immediately or after 60 seconds. send
 * routes two launcher models to their own handlers and everything else to sendRaw, which builds
 * the key=value body for InfocReporter.
 */
package com.telbenex.wallpaper.market.userbehavior;

import android.text.TextUtils;

import com.cm.kinfoc.InfocReporter;
import com.cm.kinfoc.base.ExtensionHolder;
import com.cm.kinfoc.base.InfocEnvironment;
import com.cm.kinfoc.util.DefaultExtension;
import com.telbenex.wallpaper.commonutils.AppEnvUtils;
import com.telbenex.wallpaper.commonutils.Logger;
import com.telbenex.wallpaper.commonutils.ThreadUtils;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.crash_upload.CrashLogManager;

public class UserBehaviorLog {

    private static UserBehaviorLog instance = null;

    /**
     * Read only once, in initKinfoc, and never reset. When it is true, every event in this process
     * is sent 60 seconds late.
     */
    private boolean delayed = false;

    private boolean initialized = false;

    /**
     * Set only by the task that initialize posts. Until then, dispatch keeps reposting every
     * event.
     */
    private boolean ready = false;

    private UserBehaviorLog() {

    }

    public static UserBehaviorLog getInstance() {
        if (null != instance) {
            return instance;
        }

        synchronized (UserBehaviorLog.class) {
            if (null == instance) {
                instance = new UserBehaviorLog();
            }
        }

        return instance;
    }

    public static void initialize() {
        postDelayed(new Runnable() {
            @Override
            public void run() {
                warmUp();
                getInstance().ready = true;
            }
        }, 0);
    }

    private static void warmUp() {
    }

    public static void report(boolean raw, String model, String... args) {
        // Only whole pairs are printed. For example, with 5 args the loop runs for i=0 and i=1,
        // printing pairs (0,1) and (2,3) and skipping args[4].
        Logger.debug("", "-----model:"+model+",length:"+args.length);
        for (int i=0; i<args.length/2; i++) {
            Logger.debug("", "---key"+args[i*2] + ", value:" + args[i*2+1]);
        }
        getInstance().enqueue(raw, model, args);
    }

    /**
     * A zero delay uses ThreadUtils.post and any other value uses ThreadUtils.postDelayed; both
     * calls pass the same queue id.
     */
    private static void postDelayed(Runnable runnable, long delayedMills) {
        if (0 == delayedMills) {
            ThreadUtils.post(6, runnable);
        } else {
            ThreadUtils.postDelayed(6, runnable, delayedMills);
        }
    }

    // 初始化kinfoc
    private void initKinfoc() {
        InfocEnvironment.setInstance(new KinfocConfigAdapter());
        ExtensionHolder.setExtension(new DefaultExtension());
        // Clearing the setting right after reading it means only the first initialization that
        // sees it set delays its reports.
        delayed = LauncherSettings.getInstance().isFirstLauncherReport();
        if (delayed) {
            LauncherSettings.getInstance().clearFirstLauncherReport();
        }
        initialized = true;
    }

    private void trackLauncherActive(String sessionId){
    }

    /**
     * Builds a one-line breadcrumb from whole pairs; for example, model "x" with {"a","1","b","2"}
     * gives "model:x args:a(1)-b(2)". A trailing unpaired key is left out. Failures while
     * recording are swallowed, so logging continues.
     */
    private void reportCrash(String model, String... args) {
        StringBuffer sb = new StringBuffer();
        sb.append("model:");
        sb.append(model);
        int len = args.length;
        for (int i = 0; i + 1 < len; i += 2) {
            if (i == 0) {
                sb.append(" args:");
            } else {
                sb.append("-");
            }
            sb.append(args[i]);
            sb.append("(");
            sb.append(args[i + 1]);
            sb.append(")");
        }
        try {
            CrashLogManager.getInstance().recordOperation(sb.toString());
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the caller's thread, so the crash breadcrumb is written synchronously, while the
     * actual send is deferred to a posted task.
     */
    private void enqueue(final boolean raw, final String model, final String... args) {
        if(TextUtils.isEmpty(model)){
            return;
        }
        if (CrashLogManager.sEnabled) {
            reportCrash(model, args);
        }
        if (UserBehaviorFlags.logEnabled) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatch(raw, model, args);
                }
            }, 0);
        }
    }

    /**
     * With raw true, the body goes out via reportRaw without vercode and clktime. With raw
     * false, those common fields are prepended.
     */
    private void dispatch(final boolean raw, final String model, final String[] args) {
        // retry every 5 seconds until initialize() has completed
        if (!ready) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatch(raw, model, args);
                }
            }, 5000);
            return;
        }

        // The first ready dispatch installs the SDK environment; later calls skip this step.
        if (!initialized) {
            initKinfoc();
        }

        if (delayed) {
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    send(raw, model, args);
                }
            }, 60 * 1000);
        } else {
            send(raw, model, args);
        }
    }

    private void send(boolean raw, String model, String[] args) {
        // launcher_active reads args[0], so it needs at least one arg. launcher_startup with any
        // count other than 5 falls through to sendRaw.
        if (model.equals("launcher_active")) {
            trackLauncherActive(args[0]);
        } else if (model.equals("launcher_startup") && args.length == 5) {
            trackLauncherStartup(args[0], args[1], args[2], args[3], args[4]);
        } else {
            sendRaw(raw, model, args);
        }
    }

    private void sendRaw(boolean raw, String model, String... args) {
        // Throws on an odd count such as {"a","1","b"}. This runs inside the posted task, not in
        // the thread that called report.
        if (args.length % 2 == 1) {
            throw new IllegalArgumentException("args should be even");
        }
        StringBuilder logContent = new StringBuilder("");
        // append common fields
        if (!raw) {
            appendCommonParams(logContent);
        }
        for (int i = 0; i < args.length; i++) {
            if (i % 2 == 0) {
                if (null != args[i]) {
                    // A raw body starts without a leading '&'. For example, raw=true with
                    // {"a","1","b","2"} gives "a=1&b=2", and raw=false gives
                    // "&vercode=…&clktime=…&a=1&b=2".
                    logContent.append((raw && i == 0) ? "" : "&");
                    logContent.append(args[i]);
                } else {
                    throw new NullPointerException("key should not be null");
                }
            }
            else{
                // Values are concatenated as they are, so a null value becomes "=null"; only keys
                // are checked for null.
                logContent.append("=" + args[i]);
            }
        }
        final String finalContent = logContent.toString();

        if(raw) {
            InfocReporter.getInstance().reportRaw(model, finalContent);
        } else {
            InfocReporter.getInstance().report(model, finalContent);
        }

    }

    /**
     * Reads device facts from the installed InfocEnvironment and sends them, with the five caller
     * values, as one raw event of ten pairs. dpi and vga strings longer than 20 chars are cut to
     * 19, while typical values such as "480" or "1080x1920" pass unchanged.
     */
    private void trackLauncherStartup(String landpkg, String define, String active,
            String launcher, String landver){
        InfocEnvironment config = InfocEnvironment.getInstance();
        String dpi = String.valueOf(config.getDensityDpi());
        if (dpi.length() > 20) {
            dpi = dpi.substring(0, 19);
        }
        String vga = new StringBuilder().append(config.getScreenWidth()).append("x").append(config.getScreenHeight()).toString();
        if (vga.length() > 20) {
            vga = vga.substring(0, 19);
        }
        String cores = config.getCpuCores();
        String mem = config.getTotalMemoryMb();
        sendRaw(true, "launcher_startup","gaid", getGaid(), "vga", vga, "dpi", dpi, "cores", cores,
                "mem", mem, "appname", landpkg, "isdef", define, "isact", active, "islauncher", launcher,
                "appver", landver);
    }

    private static String getGaid() {
        return "";
    }

    private static void appendCommonParams(StringBuilder log) {
        log.append("&vercode=").append(AppEnvUtils.getVersionCode());
        // clktime is in whole seconds; for example, 12,345 ms since the epoch gives 12.
        log.append("&clktime=").append(System.currentTimeMillis() / 1000);
    }

}
