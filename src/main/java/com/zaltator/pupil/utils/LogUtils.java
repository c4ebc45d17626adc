/*
 * Sends error-level messages to logcat, printing a null message as the text "null".
 */
package com.zaltator.pupil.utils;

import android.util.Log;

/**
 * logcat 输出.
 */
public class LogUtils {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
