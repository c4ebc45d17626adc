/*
 * Converts JSON text to objects and back with one shared Gson instance; the parsers take either a
 * Class or a full generic Type, and parse failures are logged to FileLogUtils.
 */
package com.zaltator.pupil.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * gson 的封装; 解析失败或输入为空时返回 null.
 */
public class JsonUtils {
    private static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Class<T> clazz) {
        if (StringUtils.strEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, clazz);
        } catch (RuntimeException e) {
            FileLogUtils.i("JsonUtils", "fromJson " + clazz.getSimpleName() + " " + e);
            return null;
        }
    }

    /**
     * A Type, such as one from a Gson TypeToken, keeps the key and value types that a Class would
     * lose to erasure; the result is cast unchecked to the caller's types.
     */
    public static <K, V> Map<K, V> fromMapJson(String json, Type type) {
        return fromType(json, type);
    }

    public static <T> List<T> fromListJson(String json, Type type) {
        return fromType(json, type);
    }

    private static <T> T fromType(String json, Type type) {
        if (StringUtils.strEmpty(json)) {
            return null;
        }
        try {
            return GSON.fromJson(json, type);
        } catch (RuntimeException e) {
            FileLogUtils.i("JsonUtils", "fromJson " + type + " " + e);
            return null;
        }
    }

    public static String toJson(Object object) {
        // A null object becomes the text "null".
        return GSON.toJson(object);
    }
}
