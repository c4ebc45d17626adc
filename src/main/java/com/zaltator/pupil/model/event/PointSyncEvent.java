/*
 * Event reporting a point's status for a paper identified by a set id or a homework id. Status 1
 * (KEY_POINT_LOCK) and status 2 (KEY_POINT_UN_PRACTICE) each have a query, and isCurrentPaper
 * decides whether the event concerns the caller's paper.
 */
package com.zaltator.pupil.model.event;

import android.text.TextUtils;

import com.zaltator.pupil.utils.StringUtils;

public class PointSyncEvent {
    public static final int KEY_POINT_LOCK = 1;
    public static final int KEY_POINT_UN_PRACTICE = 2;
    private String setId;
    private String homeworkId;
    private int status;

    public PointSyncEvent(String setId, String homeworkId, int status){
        this.setId = setId;
        this.homeworkId = homeworkId;
        this.status = status;
    }

    public boolean isPointLock(){
        return status == KEY_POINT_LOCK;
    }

    public boolean isPointUnPractice(){
        return status == KEY_POINT_UN_PRACTICE;
    }

    /**
     * True when the set ids match or the homework ids match, and each match needs both sides
     * non-empty per StringUtils.strEmpty, because TextUtils.equals would otherwise count two null
     * ids as equal; e.g. set ids "s1" and "s2" with homework ids both "h1" still return true.
     */
    public boolean isCurrentPaper(String mSetId, String mHomeworkId){
        return (!StringUtils.strEmpty(mSetId) && !StringUtils.strEmpty(setId)
                && TextUtils.equals(mSetId, setId))
                || (!StringUtils.strEmpty(mHomeworkId) && !StringUtils.strEmpty(homeworkId)
                && TextUtils.equals(mHomeworkId, homeworkId));
    }

    @Override
    public String toString() {
        return "PointSyncEvent{" +
                "setId='" + setId + '\'' +
                ", homeworkId='" + homeworkId + '\'' +
                ", status=" + status +
                '}';
    }
}
