// Stands in for com.cm.kinfoc.TelephonyUtils of the kinfoc analytics SDK (not served): the SIM operator codes and network type.
package com.cm.kinfoc;

import android.content.Context;
import android.telephony.TelephonyManager;

public class TelephonyUtils {

    private static String getSimOperator(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String operator = manager.getSimOperator();
            return operator == null || operator.length() < 3 ? null : operator;
        } catch (Throwable e) {
            return null;
        }
    }

    /**
     * The mobile country code: the first three digits of the SIM operator, or null.
     */
    public static String getMcc(Context context) {
        String operator = getSimOperator(context);
        return operator == null ? null : operator.substring(0, 3);
    }

    /**
     * The mobile network code: the SIM operator after the country code, or null.
     */
    public static String getMnc(Context context) {
        String operator = getSimOperator(context);
        return operator == null || operator.length() == 3 ? null : operator.substring(3);
    }

    /**
     * TelephonyManager's network type. Where reading it needs READ_PHONE_STATE and the app lacks
     * it, the type is NETWORK_TYPE_UNKNOWN.
     */
    public static int getNetworkType(Context context) {
        try {
            TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return manager.getNetworkType();
        } catch (Throwable e) {
            return TelephonyManager.NETWORK_TYPE_UNKNOWN;
        }
    }
}
