/*
 * Converts dp to pixels and reports screen sizes from the display metrics of the context held by
 * UIUtils; only the status bar height uses the context passed in. getDisplayRealHeight reads the
 * real metrics of the default display and falls back to the resource metrics only when no
 * WindowManager is returned.
 */
package com.zaltator.pupil.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * 屏幕尺寸和单位换算.
 */
public class DisplayUtils {

    private static DisplayMetrics getMetrics() {
        return UIUtils.getContext().getResources().getDisplayMetrics();
    }

    public static int dp2Px(float dp) {
        // Rounds to the nearest pixel: 10 dp at density 2.75 gives 27.5 + 0.5 = 28.
        return (int) (dp * getMetrics().density + 0.5f);
    }

    public static int getDisplayWidth() {
        return getMetrics().widthPixels;
    }

    public static int getDisplayHeight() {
        return getMetrics().heightPixels;
    }

    /** 含状态栏和导航栏的整屏高度. */
    public static int getDisplayRealHeight() {
        WindowManager wm = (WindowManager) UIUtils.getContext().getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return getDisplayHeight();
        }
        DisplayMetrics metrics = new DisplayMetrics();
        wm.getDefaultDisplay().getRealMetrics(metrics);
        return metrics.heightPixels;
    }

    public static int getSystemStatusBarHeight(Context context) {
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // The system dimension is looked up by name; when it is absent the id is 0 and the height
        // reported is 0.
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }
}
