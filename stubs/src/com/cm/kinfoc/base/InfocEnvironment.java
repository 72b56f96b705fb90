// Stands in for com.cm.kinfoc.base.InfocEnvironment of the kinfoc analytics SDK (not served): the environment the app supplies to the SDK, set once and read by the SDK's classes.
package com.cm.kinfoc.base;

import android.app.Application;

import java.io.File;
import java.io.InputStream;

public abstract class InfocEnvironment {

    private static volatile InfocEnvironment instance;

    public static void setInstance(InfocEnvironment environment) {
        instance = environment;
    }

    public static InfocEnvironment getInstance() {
        return instance;
    }

    public abstract boolean isReportEnabled();

    public abstract Application getApplication();

    public abstract boolean isFirstReportDone();

    public abstract void setFirstReportDone(boolean done);

    public abstract long getLastReportTime();

    public abstract void setLastReportTime(long time);

    public abstract File getStorageDir();

    public abstract String getHash(File file);

    public abstract String getHash(InputStream inputStream);

    public abstract boolean isNetworkAvailable(boolean wifiOnly);

    public abstract String getNativeLibName();

    public abstract String getNativeLibPath();

    public abstract String getNativeLibDir();

    public abstract boolean isUploadAllowed();

    public abstract void setAppVersion(String appId, String appVer);

    public abstract String getAppVersion(String appId);

    public abstract void onPrivacyAgreed();

    public abstract boolean isPrivacyDialogShowing();

    public abstract void setDataMigratorFinish(boolean finished);

    public abstract boolean isGaidConflicted();

    public abstract boolean useTestServer();

    public abstract double getSdkVersion();

    public abstract String getSubChannel();

    public abstract String getChannel();

    public abstract boolean download(String url, File file, boolean delete);

    public abstract int getProductId(int appId);

    public abstract int getProductId(int entrance, int wall);

    public abstract boolean isSwitchEnabled();

    public abstract String getAndroidId();

    public abstract int getDefaultProductId();

    public abstract int getScreenWidth();

    public abstract int getScreenHeight();

    public abstract boolean isDebug();

    public abstract String getCpuCores();

    public abstract String getTotalMemoryMb();

    public abstract int getDensityDpi();

    public abstract int getUploadInterval();
}
