/*
 * Sets a view's background from a drawable resource id. It uses setBackground on API 16 and up and
 * setBackgroundDrawable below that. Any Exception or Error, such as for a bad id, is printed and
 * swallowed, leaving the old background.
 */
package com.zaltator.pupil.utils;

import android.content.Context;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.View;

/**
 * Drawable操作类
 */

public class DrawableUtils {

    /**
     * 设置背景
     *
     * @param context  上下文
     * @param view     需要设置的view
     * @param drawable 背景图片资源
     */
    public static void setBackgroundDrawable(Context context, View view, int drawable) {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                view.setBackground(ContextCompat.getDrawable(context, drawable));
            } else {
                view.setBackgroundDrawable(ContextCompat.getDrawable(context, drawable));
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
    }

}
