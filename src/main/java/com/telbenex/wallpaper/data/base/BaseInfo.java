/*
 * Computes device and app descriptors once, in the static initializer, the first time the class is
 * used. DataConfig's application must be available by then, because mcc, mnc and network type are
 * read from it. A missing mcc or mnc is stored as the literal text "null", and the screen size as
 * width "x" height, for example 1080x1920. sUUID comes from AppEnvUtils.randomId() and is fixed
 * for as long as the class stays loaded.
 */
package com.telbenex.wallpaper.data.base;

import com.cm.kinfoc.TelephonyUtils;
import com.telbenex.wallpaper.commonutils.AppEnvUtils;
import com.telbenex.wallpaper.commonutils.ScreenUtils;
import com.telbenex.wallpaper.data.DataConfig;

public class BaseInfo {
    public static String sMcc;
    public static String sVga;
    public static String sAndroidId;
    public static String sAppVersion;
    public static String sLan;
    public static String sBrand;
    public static String sModel;
    public static String sMnc;
    public static String sAppLan;
    public static String sNet;
    public static String sOsv;
    public static String sApiLevel;
    public static boolean sIsRoot;
    public static String sUUID;

    static {

        String mcc = TelephonyUtils.getMcc(DataConfig.getInstance().getApplication());
        sMcc = mcc == null ? "null" : mcc;

        sVga = ScreenUtils.getScreenWidth() + "x" + ScreenUtils.getScreenHeight();
        sAndroidId = AppEnvUtils.getAndroidId();
        sAppVersion = AppEnvUtils.getVersionCode();
        sLan = AppEnvUtils.getLocaleUnderscore();
        sBrand = AppEnvUtils.getBrand();
        sModel = AppEnvUtils.getModel();
        String mnc = TelephonyUtils.getMnc(DataConfig.getInstance().getApplication());
        sMnc = mnc == null ? "null" : mnc;
        sAppLan = AppEnvUtils.getLocaleDash();
        sNet = "" + TelephonyUtils.getNetworkType(DataConfig.getInstance().getApplication());
        sOsv = AppEnvUtils.getOsVersion();
        sApiLevel = AppEnvUtils.getSdkVersion();
        sIsRoot = AppEnvUtils.isRooted();
        sUUID = AppEnvUtils.randomId();
    }


}
