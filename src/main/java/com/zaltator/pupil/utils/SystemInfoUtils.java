/*
 * Gathers device and app details for login and log reports: a device code made once and kept in
 * shared preferences, a device name built from the maker and model, and the version read through
 * VersionUtils. getAppInfo and the two getSystemInfo forms join these with the network type into a
 * startup line, a parameter map, or a one-line memo that also carries the user's phone, resource
 * id and area.
 */
package com.zaltator.pupil.utils;

import android.content.Context;
import android.os.Build;

import com.zaltator.pupil.ui.main.EtsApplication;

import java.util.Map;
import java.util.UUID;

/**
 * 设备和应用的信息 (登录时的设备码, 日志上报中的系统信息).
 */
public class SystemInfoUtils {
    /** 设备码的存储键; SysSharePrefUtils.clear() 不清除它. */
    private static final String KEY_DEVICE_ID = String.valueOf("login_user_sysshare_device_id".hashCode());

    /** 本机的设备码: 第一次生成后一直不变. */
    public static synchronized String getDeviceUUID(Context context) {
        // synchronized keeps two threads in this method from both finding no id and storing two
        // different codes; the code is a random UUID without hyphens, 32 hex characters.
        String id = SysSharePrefUtils.getStrVal(KEY_DEVICE_ID);
        if (StringUtils.strEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            SysSharePrefUtils.putStr(KEY_DEVICE_ID, id);
        }
        return id;
    }

    /** 如 "Xiaomi MI 8". */
    public static String getDeviceName() {
        String manufacturer = Build.MANUFACTURER == null ? "" : Build.MANUFACTURER;
        String model = Build.MODEL == null ? "" : Build.MODEL;
        // Avoids naming the maker twice: maker "Xiaomi" with model "MI 8" gives "Xiaomi MI 8", but
        // model "Xiaomi MI 8" is returned as is; with an empty maker every model matches and is
        // returned alone.
        if (model.toLowerCase().startsWith(manufacturer.toLowerCase())) {
            return model;
        }
        return manufacturer + " " + model;
    }

    public static String getAppVersion() {
        return getAppVersion(false);
    }

    /** 版本名; withCode 为 true 时带上版本号, 如 "1.0.0(1)". */
    public static String getAppVersion(boolean withCode) {
        String name = VersionUtils.getVersionName();
        return withCode ? name + "(" + VersionUtils.getVersionCode() + ")" : name;
    }

    /** 启动日志中的应用和系统信息. */
    public static String getAppInfo(Context context) {
        return "[app=" + context.getPackageName() + " " + getAppVersion(true) + "]"
                + "[os=Android " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")]"
                + "[device=" + getDeviceName() + "]"
                + "[channel=" + SystemConstant.CHANNEL + "]";
    }

    /** 把系统信息加到日志上报的参数中. */
    public static void getSystemInfo(Context context, String type, Map<String, String> params) {
        // Writes into the caller's map, replacing any values already under these keys.
        params.put("client_version", getAppVersion(true));
        params.put("os", "Android");
        params.put("os_version", Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")");
        params.put("device_name", getDeviceName());
        params.put("device_code", getDeviceUUID(context));
        params.put("net_type", NetworkUtils.getCurrentNetworkType());
    }

    /** 一行系统信息 (评分报告的 memo, 反馈日志): 版本, 系统, 设备, 网络, 账号, 资源和评分区域. */
    public static String getSystemInfo(Context context, String type, String resId, String area) {
        return "type:" + type
                + ", version:" + getAppVersion(true)
                + ", os:Android " + Build.VERSION.RELEASE + "(" + Build.VERSION.SDK_INT + ")"
                + ", device:" + getDeviceName()
                + ", net:" + NetworkUtils.getCurrentNetworkType()
                + ", phone:" + EtsApplication.userInfo.getPhone()
                + ", res:" + resId
                + ", area:" + area;
    }
}
