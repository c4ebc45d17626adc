/*
 * Sets the status bar style of an activity's window through one shared, stateless instance: a
 * white bar with dark icons, a transparent bar with the layout drawn beneath it, or no status bar
 * at all. Each call adds to the window's flags, so a mode stays until other code changes them.
 */
package com.zaltator.pupil.utils;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

/**
 * 状态栏的样式.
 */
public class SystemBarUtils {
    private static final SystemBarUtils INSTANCE = new SystemBarUtils();

    public static SystemBarUtils getInstance() {
        return INSTANCE;
    }

    /** 浅色状态栏: 白底深色图标. */
    public void setStatusBarLightMode(Activity activity) {
        // Below API 23 the dark-icon flag does not exist, so the bar is left as it is instead of
        // turning white with white icons.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        Window window = activity.getWindow();
        // A translucent status bar ignores setStatusBarColor, and the colour is only drawn with
        // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS set.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.WHITE);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    /** 内容延伸到状态栏下面, 状态栏透明. */
    public void setStatusBarFullMode(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = activity.getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        View decor = window.getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility()
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    }

    /** 全屏: 不显示状态栏. */
    public void setFullScreenMode(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
