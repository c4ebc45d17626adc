/*
 * Wraps one named SharedPreferences file. Every getter and putter goes through pref(), which looks
 * the file up again on each call, so reads and writes land in whichever application context
 * UIUtils currently reports. Writes use apply(), so the in-memory value changes at once and the
 * disk write happens later without blocking the caller.
 */
package com.zaltator.pupil.utils.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.zaltator.pupil.utils.UIUtils;

import java.util.Map;

/**
 * 一个 SharedPreferences 文件的读写.
 * 每次都从应用当前的 context 取文件 (系统按名字缓存, 开销很小): 持有本类的常是静态字段, 而应用对象可能换新
 * (如 Robolectric 每个测试一个新的应用), 旧 context 的内容不能带到新的应用中.
 */
public class SharePrefHelper {
    private final String mName;
    private final Context mContext;

    public SharePrefHelper(String name, Context context) {
        mName = name;
        mContext = context;
    }

    private SharedPreferences pref() {
        Context current = UIUtils.getContext();
        // The context given to the constructor is used only while UIUtils.getContext() returns
        // null.
        return (current != null ? current : mContext).getSharedPreferences(mName, Context.MODE_PRIVATE);
    }

    public String getStrVal(String key, String def) {
        return pref().getString(key, def);
    }

    public int getInt(String key, int defValue) {
        return pref().getInt(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return pref().getFloat(key, defValue);
    }

    /**
     * A boxed Long lets a caller pass null as the default. The contains check is needed because
     * getLong takes a primitive default, so a stored 0 comes back as 0 and not as defValue.
     */
    public Long getLong(String key, Long defValue) {
        if (!pref().contains(key)) {
            return defValue;
        }
        return pref().getLong(key, 0L);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return pref().getBoolean(key, defValue);
    }

    public void putStr(String key, String value) {
        pref().edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        pref().edit().putInt(key, value).apply();
    }

    public void putFloat(String key, float value) {
        pref().edit().putFloat(key, value).apply();
    }

    public void putLong(String key, long value) {
        pref().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        pref().edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        pref().edit().remove(key).apply();
    }

    public Map<String, ?> getAll() {
        return pref().getAll();
    }
}
