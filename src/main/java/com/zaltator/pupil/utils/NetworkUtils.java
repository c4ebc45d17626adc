/*
 * Reads the active network from ConnectivityManager to tell whether the device is online and to
 * label the connection as WIFI or by SIM operator, using StringConstant labels for the other
 * cases.
 */
package com.zaltator.pupil.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态.
 */
public class NetworkUtils {

    private static NetworkInfo getActiveNetworkInfo() {
        ConnectivityManager cm = (ConnectivityManager) UIUtils.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service is treated as having no network.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected() {
        NetworkInfo info = getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /** "WIFI", 移动网络的运营商名 (移动/联通/电信), 没有网络时为 "无". */
    public static String getCurrentNetworkType() {
        NetworkInfo info = getActiveNetworkInfo();
        if (info == null || !info.isConnected()) {
            // A network that exists but is not connected also counts as none.
            return StringConstant.STR_NETWORK_NO;
        }
        if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            return "WIFI";
        }
        TelephonyManager tm = (TelephonyManager) UIUtils.getContext().getSystemService(Context.TELEPHONY_SERVICE);
        // The operator code is matched by prefix below; a null or empty code, or one that is in no
        // group, gives the unknown label.
        String operator = tm == null ? null : tm.getSimOperator();
        if (operator == null) {
            return StringConstant.STR_NETWORK_UNKNOWN;
        }
        if (operator.startsWith("46000") || operator.startsWith("46002") || operator.startsWith("46007")) {
            return StringConstant.STR_NETWORK_MOVE;
        }
        if (operator.startsWith("46001") || operator.startsWith("46006")) {
            return StringConstant.STR_NETWORK_UNICOM;
        }
        if (operator.startsWith("46003") || operator.startsWith("46005") || operator.startsWith("46011")) {
            return StringConstant.STR_NETWORK_TELECOM;
        }
        return StringConstant.STR_NETWORK_UNKNOWN;
    }
}
