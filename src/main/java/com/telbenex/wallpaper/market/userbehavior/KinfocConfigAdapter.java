/*
 * Supplies the kinfoc reporting SDK with its runtime environment by implementing InfocEnvironment
 * for this app. Persistent state goes through InfocPrefs for the application context: first-report
 * and last-report time, upload permission, per-app versions, migration and GAID flags, and the
 * upload interval. Device facts come from the common utility classes, and channel data comes from
 * ChannelHelper. Several answers are fixed: reporting is on, the test server and debug mode are
 * off, no privacy dialog is showing, and download does nothing. UserBehaviorLog installs one
 * instance through InfocEnvironment.setInstance before its first send.
 */
package com.telbenex.wallpaper.market.userbehavior;

import android.app.Application;

import com.cm.kinfoc.base.InfocEnvironment;
import com.cm.kinfoc.util.InfocPrefs;
import com.cm.kinfoc.util.NativeLibInfo;
import com.cm.kinfoc.util.NetworkUtil;
import com.cm.kinfoc.util.ProductInfo;
import com.telbenex.wallpaper.commonutils.AppEnvUtils;
import com.telbenex.wallpaper.commonutils.FileUtils;
import com.telbenex.wallpaper.commonutils.HashUtils;
import com.telbenex.wallpaper.commonutils.MemInfoReader;
import com.telbenex.wallpaper.commonutils.ScreenUtils;
import com.telbenex.wallpaper.commonutils.SwitchConfig;
import com.telbenex.wallpaper.market.MainApplication;
import com.telbenex.wallpaper.market.channel.ChannelHelper;

import java.io.File;
import java.io.InputStream;

public class KinfocConfigAdapter extends InfocEnvironment {

    /**
     * Fixed true, so the SDK never blocks events on this check. The only gates left are in
     * UserBehaviorLog: an empty model and UserBehaviorFlags.logEnabled.
     */
    @Override
    public boolean isReportEnabled() {
        return true;
    }

    @Override
    public Application getApplication() {
        return MainApplication.getApplication();
    }

    @Override
    public boolean isFirstReportDone() {
        return InfocPrefs.getInstance(MainApplication.getAppContext()).isFirstReportDone();
    }

    /**
     * Paired with isFirstReportDone; both read and write through InfocPrefs.getInstance rather
     * than keeping a field here.
     */
    @Override
    public void setFirstReportDone(boolean done) {
        InfocPrefs.getInstance(MainApplication.getAppContext().getApplicationContext()).setFirstReportDone(done);
    }

    @Override
    public long getLastReportTime() {
        return InfocPrefs.getInstance(MainApplication.getAppContext().getApplicationContext()).getLastReportTime();
    }

    @Override
    public void setLastReportTime(long time) {
        InfocPrefs.getInstance(MainApplication.getAppContext().getApplicationContext()).setLastReportTime(time);
    }

    @Override
    public File getStorageDir() {
        return FileUtils.getStorageDir(MainApplication.getAppContext());
    }

    @Override
    public String getHash(File file) {
        return HashUtils.getHash(file);
    }

    @Override
    public String getHash(InputStream inputStream) {
        return HashUtils.getHash(inputStream);
    }

    @Override
    public boolean isNetworkAvailable(boolean wifiOnly) {
        return NetworkUtil.isNetworkAvailable(wifiOnly);
    }

    /**
     * The same library name is passed to NativeLibInfo in getNativeLibPath and getNativeLibDir, so
     * all three must change together.
     */
    @Override
    public String getNativeLibName() {
        return "kcmutil";
    }

    @Override
    public String getNativeLibPath() {
        return new NativeLibInfo("kcmutil").getLibPath();
    }

    @Override
    public String getNativeLibDir() {
        return new NativeLibInfo("kcmutil").getLibDir();
    }

    @Override
    public boolean isUploadAllowed() {
        return InfocPrefs.getInstance(MainApplication.getAppContext().getApplicationContext()).isUploadAllowed();
    }

    @Override
    public void setAppVersion(String appId, String appVer) {
        InfocPrefs.getInstance(MainApplication.getAppContext().getApplicationContext()).setAppVersion(appId, appVer);
    }

    @Override
    public String getAppVersion(String appId) {
        return InfocPrefs.getInstance(MainApplication.getAppContext().getApplicationContext()).getAppVersion(appId);
    }

    /**
     * Empty, because consent needs no extra action here; isPrivacyDialogShowing correspondingly
     * always answers false.
     */
    @Override
    public void onPrivacyAgreed() {
    }

    @Override
    public boolean isPrivacyDialogShowing() {
        return false;
    }

    @Override
    public void setDataMigratorFinish(boolean isDataMigratorFinish) {
        InfocPrefs.getInstance(MainApplication.getAppContext().getApplicationContext()).setDataMigratorFinish(isDataMigratorFinish);
    }

    @Override
    public boolean isGaidConflicted() {
        return InfocPrefs.getInstance(MainApplication.getAppContext().getApplicationContext()).isGaidConflicted();
    }

    /**
     * Fixed false, so the SDK never selects its test server.
     */
    @Override
    public boolean useTestServer() {
        return false;
    }

    @Override
    public double getSdkVersion() {
        return ProductInfo.getSdkVersion();
    }

    @Override
    public String getSubChannel() {
        return ChannelHelper.getSecondaryChannel(MainApplication.getAppContext());
    }

    @Override
    public String getChannel() {
        return ChannelHelper.getChannel(MainApplication.getAppContext());
    }

    /**
     * Returns false without touching the file, so any download the SDK requests is reported as
     * failed.
     */
    @Override
    public boolean download(String url, File file, boolean bDelete) {
        return false;
    }

    @Override
    public int getProductId(int appId) {
        return ProductInfo.getProductId(appId);
    }

    @Override
    public int getProductId(int entrance, int wall) {
        return ProductInfo.getProductId(entrance, wall);
    }

    @Override
    public boolean isSwitchEnabled() {
        // Delegates to the shared SwitchConfig singleton, so the SDK follows the same switch as
        // the rest of the app.
        return SwitchConfig.getInstance().isEnabled();
    }

    @Override
    public String getAndroidId() {
        return AppEnvUtils.getAndroidId();
    }

    @Override
    public int getDefaultProductId() {
        return ProductInfo.getDefaultProductId();
    }
    @Override
    public int getScreenWidth() {
        return ScreenUtils.getScreenWidth();
    }

    @Override
    public int getScreenHeight() {
        return ScreenUtils.getScreenHeight();
    }

    /**
     * Fixed false regardless of AppUtils.debugMode, which this method does not read.
     */
    @Override
    public boolean isDebug() {
        return false;
    }

    @Override
    public String getCpuCores() {
        return AppEnvUtils.getCpuCoreString();
    }

    @Override
    public String getTotalMemoryMb() {
        // Integer division truncates; for example, a total of 3,900,000 KB gives 3808 MB, returned
        // as the string "3808".
        return String.valueOf(MemInfoReader.getTotalMemoryKb()/1024);
    }

    @Override
    public int getDensityDpi() {
        // Uses the app context; AppUtils falls back to 240 dpi if that context is null or the
        // lookup throws.
        return AppUtils.getDensityDpi(MainApplication.getAppContext());
    }

    @Override
    public int getUploadInterval() {
        return InfocPrefs.getInstance(MainApplication.getAppContext().getApplicationContext()).getUploadInterval();
    }

}
