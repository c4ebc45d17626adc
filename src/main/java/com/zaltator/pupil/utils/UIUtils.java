/*
 * Helpers for UI work from any thread, all tied to the application context from EtsApplication:
 * runUiThread either runs a task at once on the main thread or posts it there, and the toast
 * methods go through it so background threads can call them. Layouts are inflated with that
 * context, not an activity's.
 */
package com.zaltator.pupil.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.zaltator.pupil.ui.main.EtsApplication;

/**
 * 界面相关的公共方法: 全局 context, 主线程执行, 提示, 布局加载.
 */
public class UIUtils {

    public static Context getContext() {
        return EtsApplication.getContext();
    }

    private static Handler getMainHandler() {
        Handler handler = EtsApplication.getmMainHandler();
        // When the application has no handler yet, a fresh one on the main looper posts to the
        // same thread.
        return handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    private static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    /** 在主线程执行: 已在主线程时立即执行, 否则投递到主线程. */
    public static void runUiThread(Runnable runnable) {
        if (isMainThread()) {
            // Runs synchronously here, so the task's effects are visible when runUiThread returns;
            // a posted task runs later.
            runnable.run();
        } else {
            getMainHandler().post(runnable);
        }
    }

    public static void showShortToast(final String msg) {
        runUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getContext(), msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static void showShortToast(int resId) {
        showShortToast(getContext().getString(resId));
    }

    /**
     * 没有网络时提示.
     * @return 没有网络（已提示）时为 true; the callers go on when it is false
     */
    public static boolean showNetErrorToast() {
        if (NetworkUtils.isNetworkConnected()) {
            return false;
        }
        showShortToast(StringConstant.STR_UTILS_NET_ERROR);
        return true;
    }

    public static View getViewByLayoutId(int layoutId) {
        return getViewByLayoutId(layoutId, null);
    }

    public static View getViewByLayoutId(int layoutId, ViewGroup root) {
        // With attachToRoot false, root only supplies layout parameters; the returned view is not
        // added to it.
        return LayoutInflater.from(getContext()).inflate(layoutId, root, false);
    }

    public static View getView(int layoutId) {
        return getViewByLayoutId(layoutId, null);
    }

    public static View getView(int layoutId, ViewGroup root) {
        return getViewByLayoutId(layoutId, root);
    }

    public static int dip2px(float dip) {
        return DisplayUtils.dp2Px(dip);
    }
}
