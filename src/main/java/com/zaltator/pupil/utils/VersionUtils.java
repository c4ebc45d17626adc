/*
 * Reads this app's version from the package manager and hands update checks to UpdateManager,
 * passing true for the automatic check and false for the manual one. It also looks up the
 * secondary-school app by package name: if it can be launched it is started, otherwise its store
 * page is opened, with a toast when nothing can open that page.
 */
package com.zaltator.pupil.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.update.UpdateManager;
import com.zaltator.pupil.request.update.UpdateRes;

/**
 * 本应用的版本, 检查更新, 以及中学版应用的跳转.
 */
public class VersionUtils {
    /** 中学版应用的包名 */
    public static final String ETS_SECONDARY_PACKAGE = "com.zaltator.secondary";

    private static PackageInfo getPackageInfo() {
        Context context = UIUtils.getContext();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            FileLogUtils.i("VersionUtils", "getPackageInfo " + e);
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = getPackageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** 如 "1.0.0.1": 版本名加版本号. */
    public static String getVersionString() {
        // With no package info this gives ".0".
        return getVersionName() + "." + getVersionCode();
    }

    /** 自动检查更新 (有更新时弹窗, 忽略过的版本不再提示). */
    public static void autoCheckUpdate(Context context, UIDataListener<UpdateRes> listener) {
        UpdateManager.getInstance(context).checkUpdate(true, listener);
    }

    /** 手动检查更新 (设置页). */
    public static void menualCheckUpdate(Context context, UIDataListener<UpdateRes> listener) {
        UpdateManager.getInstance(context).checkUpdate(false, listener);
    }

    public static boolean checkEtsSecondaryExist() {
        try {
            UIUtils.getContext().getPackageManager().getPackageInfo(ETS_SECONDARY_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void goToEtsSecondary(Context context) {
        // Null when the package is not installed or has no launcher activity, so both cases fall
        // back to the store page.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(ETS_SECONDARY_PACKAGE);
        if (intent == null) {
            goToMarket(context);
            return;
        }
        // Needed because context may not be an activity, and starting an activity from a
        // non-activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /** 打开应用市场中的中学版页面. */
    public static void goToMarket(Context context) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + ETS_SECONDARY_PACKAGE));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            FileLogUtils.i("VersionUtils", "goToMarket " + e);
            UIUtils.showShortToast(StringConstant.STR_DOWNLOAD_ETS_SECONDARY);
        }
    }
}
