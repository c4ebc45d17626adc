/*
 * Counts ACTION_DOWN presses, from keys or touches, and shows a long Toast with the app label,
 * package name and version once enough arrive close together. The only state is a run count and
 * the time of the last press. onDestroy cancels the Toast and drops the Activity, after which
 * onEvent does nothing.
 */
package com.zaltator.pupil.mark;

import android.app.Activity;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Toast;

import com.zaltator.pupil.utils.SystemInfoUtils;

/**
 * 版权信息的暗门: 连续快速点击 (或按键) 达到给定次数时, 提示本应用的版权和版本信息.
 * 只观察事件, 从不拦截: onEvent 总是返回 false, 事件照常分发.
 */
public class CopyRight {
    /** 两次点击的最大间隔, 超过则重新计数 */
    private static final long MAX_INTERVAL_MS = 500;

    private Activity mActivity;
    private final int mTimes;
    /**
     * Presses in the current run. It is reset to 0 by a long gap and after each Toast.
     */
    private int mCount;
    /**
     * Event time of the last counted press, on the uptime clock that input events use.
     */
    private long mLastTime;
    private Toast mToast;

    public CopyRight(Activity activity, int times) {
        mActivity = activity;
        mTimes = times;
    }

    /**
     * @param event 按键或触摸事件
     * @param isKey 是否为按键事件
     * @return 总是 false (不消费事件)
     */
    public boolean onEvent(InputEvent event, boolean isKey) {
        if (mActivity == null || event == null) {
            return false;
        }
        long time;
        if (isKey) {
            KeyEvent keyEvent = (KeyEvent) event;
            // Only the first down of a key counts; key-up and auto-repeat while the key is held
            // are ignored.
            if (keyEvent.getAction() != KeyEvent.ACTION_DOWN || keyEvent.getRepeatCount() > 0) {
                return false;
            }
            time = keyEvent.getEventTime();
        } else {
            MotionEvent motionEvent = (MotionEvent) event;
            if (motionEvent.getActionMasked() != MotionEvent.ACTION_DOWN) {
                return false;
            }
            time = motionEvent.getEventTime();
        }
        // A gap over 500 ms starts a new run, and this press becomes its first. Example with times
        // 5: presses at 0, 300, 600, 900 and 1200 ms show the Toast. If the fifth press came at
        // 1600 ms instead, the 700 ms gap resets the run and that press counts as 1.
        if (mCount > 0 && time - mLastTime > MAX_INTERVAL_MS) {
            mCount = 0;
        }
        mLastTime = time;
        mCount++;
        // With times of 1 or less, every press shows the Toast.
        if (mCount >= mTimes) {
            mCount = 0;
            showCopyRight();
        }
        return false;
    }

    private void showCopyRight() {
        CharSequence label = mActivity.getApplicationInfo().loadLabel(mActivity.getPackageManager());
        String text = "Copyright © " + label + "\n" + mActivity.getPackageName()
                + "\n" + SystemInfoUtils.getAppVersion(true);
        // Cancels the earlier Toast so a new one replaces it instead of queueing behind it.
        if (mToast != null) {
            mToast.cancel();
        }
        mToast = Toast.makeText(mActivity, text, Toast.LENGTH_LONG);
        mToast.show();
    }

    public void onDestroy() {
        if (mToast != null) {
            mToast.cancel();
            mToast = null;
        }
        // Drops the Activity reference, so later calls to onEvent return at once.
        mActivity = null;
    }
}
