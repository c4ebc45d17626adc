/*
 * Detects rapid repeat clicks with one timestamp that all instances share, because the field is
 * static; a click on any view can suppress a click on another.
 */
package com.zaltator.pupil.listener;

import com.zaltator.pupil.utils.FileLogUtils;

public class OnViolentLisenter {
    static final String LOG_TAG = "OnViolentLisenter";
    public static long mLastClickTimeStamp = 0;
    public boolean isViolentClick() {
        boolean isViolent = false;
        long curTimeStamp = System.currentTimeMillis();
        // Math.abs also rejects a click when the clock has moved back by less than 500 ms.
        if (Math.abs(mLastClickTimeStamp - curTimeStamp) < 500) {//连续两次点击的间隔小于500ms则判定为violent
            FileLogUtils.i(LOG_TAG,"isViolentClick [" + mLastClickTimeStamp + "," + curTimeStamp + "]");
            isViolent = true;
        } else {
            // Only accepted clicks move the timestamp. Example: a click accepted at 1000 ms, then
            // one at 1300 is rejected, and one at 1600 is accepted because 600 ≥ 500.
            mLastClickTimeStamp = curTimeStamp;
            isViolent = false;
        }
        return isViolent;
    }
}
