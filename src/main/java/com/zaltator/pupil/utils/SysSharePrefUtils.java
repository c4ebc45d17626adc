/*
 * Static front for one shared-preferences store named by SYS_COMMON_SETUP_KEY, which every get and
 * put passes straight to a single SharePrefHelper. The helper is built in a static block, so the
 * class can only be used once UIUtils can give a context. clear reads every entry and removes each
 * key except those matched by isSharedPreferencesNotRemoveKey.
 */
package com.zaltator.pupil.utils;

import com.zaltator.pupil.utils.helper.SharePrefHelper;

import java.util.Map;

public class SysSharePrefUtils {
    private static final String SYS_COMMON_SETUP_KEY = "sys_common_setup_key";
    private static SharePrefHelper mSharePrefHelper;

    static {
        // Runs on first use of the class, so the store is shared by every caller from then on.
        mSharePrefHelper = new SharePrefHelper(SYS_COMMON_SETUP_KEY,
                UIUtils.getContext());
    }

    public static String getStrVal(String key) {
        // A null default lets callers tell a missing key apart from a stored empty string.
        return getStrVal(key, null);
    }

    public static String getStrVal(String key, String def) {
        return mSharePrefHelper.getStrVal(key, def);
    }

    public static int getInt(String key, int defValue) {
        return mSharePrefHelper.getInt(key, defValue);
    }

    public static float getFloat(String key, float defValue) {
        return mSharePrefHelper.getFloat(key, defValue);
    }

    public static Long getLong(String key, Long defValue) {
        return mSharePrefHelper.getLong(key, defValue);
    }

    public static boolean getBoolean(String key) {
        return getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return mSharePrefHelper.getBoolean(key, defValue);
    }

    public static void putStr(String key, String def) {
        mSharePrefHelper.putStr(key, def);
    }

    public static void putInt(String key, int i) {
        mSharePrefHelper.putInt(key, i);
    }

    static void putFloat(String key, float f) {
        mSharePrefHelper.putFloat(key, f);
    }

    static void putLong(String key, long l) {
        mSharePrefHelper.putLong(key, l);
    }

    public static void putBoolean(String key, boolean b) {
        mSharePrefHelper.putBoolean(key, b);
    }

    public static void remove(String key) {
        mSharePrefHelper.remove(key);
    }

    public static Map<String, ?> getAll() {
        return mSharePrefHelper.getAll();
    }

    /**
     * 清除SharedPreferences内容
     * isSharedPreferencesNotRemoveKey 中的KEY不清除
     */
    public static void clear() {
        Map<String, ?> map = getAll();

        for (Map.Entry<String, ?> key : map.entrySet()) {
            // Keys on the keep list are skipped; every other key is removed one at a time through
            // remove.
            if (key == null || key.getKey() == null || isSharedPreferencesNotRemoveKey(key.getKey())) {
                continue;
            }

            remove(key.getKey());
        }
    }

    /**
     * SharedPreferences不能移除的KEY
     *
     * @return
     */
    private static boolean isSharedPreferencesNotRemoveKey(String key) {
        // The check goes through StringUtils.equals2Str, so it ignores letter case and treats a
        // "/" in a stored key as separating alternatives.
        return equals2Str("key_location_update_time", key)
                || equals2Str("key_location_province_id", key)
                || equals2Str("key_location_city_id", key)
                || equals2Str("key_scan_eaxm_folder_wo_write_file_list", key)//清除缓存，无写文件扫描文件夹不能被清除
                || equals2Str(String.valueOf("login_user_sysshare_device_id".hashCode()), key) //设备
                || equals2Str(SysSharePrefConstant.SP_CONFIG_POLICY_CONTROL, key)
                || equals2Str(SysSharePrefConstant.SP_CONFIG_USER_COMPLAIN, key)
                || equals2Str(SysSharePrefConstant.SP_CONFIG_NAME_VALIDATE, key)  //支付宝打款功能
                || equals2Str(SysSharePrefConstant.SP_CONFIG_NAME_REMIND, key)  //支付宝打款功能
                || equals2Str(SysSharePrefConstant.SP_CONFIG_EDU_COMMENT, key)  //全局评论功能
                || equals2Str(SysSharePrefConstant.SP_CONFIG_UPDATE_NEW, key)  //策略更新
                || equals2Str(SysSharePrefConstant.KEY_PRIVACY_VERSION, key);  //隐私版本
    }

    /**
     * 判断两个字符串是否相同
     *
     * @param answer
     * @param rightAnswer
     * @return
     */
    private static boolean equals2Str(String answer, String rightAnswer) {
        return StringUtils.equals2Str(answer, rightAnswer);
    }
}
