package com.zaltator.pupil.utils.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * 一个 SharedPreferences 文件的读写.
 */
public class SharePrefHelper {
    private final SharedPreferences mPref;

    public SharePrefHelper(String name, Context context) {
        mPref = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public String getStrVal(String key, String def) {
        return mPref.getString(key, def);
    }

    public int getInt(String key, int defValue) {
        return mPref.getInt(key, defValue);
    }

    public float getFloat(String key, float defValue) {
        return mPref.getFloat(key, defValue);
    }

    public Long getLong(String key, Long defValue) {
        if (!mPref.contains(key)) {
            return defValue;
        }
        return mPref.getLong(key, 0L);
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPref.getBoolean(key, defValue);
    }

    public void putStr(String key, String value) {
        mPref.edit().putString(key, value).apply();
    }

    public void putInt(String key, int value) {
        mPref.edit().putInt(key, value).apply();
    }

    public void putFloat(String key, float value) {
        mPref.edit().putFloat(key, value).apply();
    }

    public void putLong(String key, long value) {
        mPref.edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        mPref.edit().putBoolean(key, value).apply();
    }

    public void remove(String key) {
        mPref.edit().remove(key).apply();
    }

    public Map<String, ?> getAll() {
        return mPref.getAll();
    }
}
