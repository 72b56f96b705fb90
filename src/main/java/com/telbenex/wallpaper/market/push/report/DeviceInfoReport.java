/*
 * Builds the device registration report. The constructor gathers the messaging token, its
 * registration time, device identifiers, locale, timezone and app version as form parameters, and
 * ReportRequest.send posts them to the report endpoint.
 */
package com.telbenex.wallpaper.market.push.report;

import android.content.Context;

import com.telbenex.wallpaper.commonutils.AppEnvUtils;
import com.telbenex.wallpaper.commonutils.prefs.LauncherSettings;
import com.telbenex.wallpaper.market.push.DeviceInfo;
import com.telbenex.wallpaper.market.push.PushHttpClient;

import java.util.TimeZone;

public class DeviceInfoReport extends ReportRequest {
    public DeviceInfoReport(Context context) {
        addParam("appflag", "wallpapers");
        addParam("regid", LauncherSettings.getGcmRegisterId(context));
        addParam("aid", DeviceInfo.getAndroidId(context));
        addParam("apkversion", DeviceInfo.getVersionCode(context));
        // Params hold only strings, so the int SDK version is concatenated with an empty string.
        addParam("sdkversion", "" + AppEnvUtils.getSdkVersion());
        addParam("mcc", DeviceInfo.getSimOperatorPrefix(context));
        addParam("cl", DeviceInfo.getCountryLanguage(context));
        addParam("phonelanguage", DeviceInfo.getLanguage(context));
        addParam("timezone", TimeZone.getDefault().getID());
        addParam("channel", DeviceInfo.getChannel(context));
        // Every value is read once, at construction, so a token saved after this object is built
        // is not sent.
        addParam("regtime", "" + LauncherSettings.getGcmRegisterTime(context));
    }

    @Override
    protected String getUrl() {
        return "https://push.example/rpc/gcm/report";
    }

    @Override
    public void onResponse(PushHttpClient client) {
        if (client.getResponseCode() != 200) {
        }
    }
}
