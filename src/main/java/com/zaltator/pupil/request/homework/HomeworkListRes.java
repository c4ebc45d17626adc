/*
 * Gson model of the homework list: the count still to do, the current class id and a list of
 * DataBean entries. Each entry maps its snake_case keys through @SerializedName and derives
 * booleans from integer codes. status picks the unfinished, finished or expired list, show_rank
 * equal to 1 shows the rank, and the deadline text becomes epoch milliseconds for the expiry
 * check.
 */
package com.zaltator.pupil.request.homework;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Homework list (ets-pri/homework/list) and one homework's info (ets-pri/homework/info).
 */
public class HomeworkListRes extends BaseRespone {

    @SerializedName("to_do_count")
    private int toDoCount;

    /**
     * 0 when the pupil is in no class.
     */
    @SerializedName("current_class_id")
    private int currentClassId;

    private List<DataBean> data;

    public int getToDoCount() {
        return toDoCount;
    }

    public int getCurrentClassId() {
        return currentClassId;
    }

    /**
     * A missing list is replaced by an empty one stored back in the field, so later calls and
     * callers' additions share it.
     */
    public List<DataBean> getData() {
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public static class DataBean implements Serializable {
        /**
         * 0 unfinished, 1 finished, 2 expired before it was finished.
         */
        private static final int STATUS_UNFINISHED = 0;
        private static final int STATUS_FINISHED = 1;
        private static final int STATUS_EXPIRED = 2;

        private String id;
        private String name;
        private String remark;
        private int status;
        /**
         * Completion in percent, 0 to 100.
         */
        private int complete;
        /**
         * Seconds.
         */
        @SerializedName("use_time")
        private int useTime;
        @SerializedName("avg_point")
        private float avgPoint;
        /**
         * Deadline, "yyyy-MM-dd HH:mm:ss"; empty when there is none.
         */
        private String end;
        @SerializedName("show_rank")
        private int showRank;

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getRemark() {
            return remark;
        }

        public int getComplete() {
            return complete;
        }

        public int getUseTime() {
            return useTime;
        }

        public float getAvgPoint() {
            return avgPoint;
        }

        /**
         * The deadline in epoch milliseconds, 0 when there is none.
         */
        public long getLongEnd() {
            // A null, empty or blank deadline counts as none.
            if (end == null || end.trim().isEmpty()) {
                return 0;
            }
            try {
                // Parsed in the device's default time zone; text that doesn't match the pattern
                // yields 0, the same as no deadline.
                return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(end.trim()).getTime();
            } catch (ParseException e) {
                return 0;
            }
        }

        public boolean isShowRank() {
            // Any value other than 1, including a missing key that stays 0, hides the rank.
            return showRank == 1;
        }

        /**
         * Lets callers move an entry between the unfinished, finished and expired predicates
         * without a new request.
         */
        public void setStatus(int status) {
            this.status = status;
        }

        public boolean isUnFinishedList() {
            return status == STATUS_UNFINISHED;
        }

        public boolean isFinishedList() {
            return status == STATUS_FINISHED;
        }

        public boolean isExpireList() {
            return status == STATUS_EXPIRED;
        }

        public boolean isExpired() {
            long end = getLongEnd();
            // True only for a real deadline that has passed: a deadline that parses to 0, whether
            // absent or unparseable, fails the check end > 10, so it never counts as expired.
            return end > 10 && end < System.currentTimeMillis();
        }
    }
}
