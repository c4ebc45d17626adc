/*
 * Holds the reply that lists paper sets, which Gson fills from JSON. Each set carries its id,
 * name, lock and publish flags, a star count and a nested score summary. Helper methods turn the
 * integer flags into booleans for callers.
 */
package com.zaltator.pupil.request.resource;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetListRes extends BaseRespone implements Serializable {

    private List<SetBean> set;

    /**
     * Gson leaves the list null when the reply has no set array. The list is created lazily, so
     * callers get an empty list they can iterate and add to.
     */
    public List<SetBean> getSet() {
        if (set == null) {
            set = new ArrayList<SetBean>();
        }
        return set;
    }

    public void setSet(List<SetBean> set) {
        this.set = set;
    }

    /**
     * One paper set. The lock, publish and pass values are integer flags that the isX helpers
     * below compare against 1 or 0.
     */
    public static class SetBean {

        private String id;
        private String name;
        private int lock;
        private int publish;
        // 对应的json是star_total_count
        @SerializedName("star_total_count")
        private int starTotalCount;
        private ScoreBean score;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getLock() {
            return lock;
        }

        public void setLock(int lock) {
            this.lock = lock;
        }

        public int getStarTotalCount() {
            return starTotalCount;
        }

        public void setStarTotalCount(int starTotalCount) {
            this.starTotalCount = starTotalCount;
        }

        public int getPublish() {
            return publish;
        }

        public void setPublish(int publish) {
            this.publish = publish;
        }

        public ScoreBean getScore() {
            return score;
        }

        public void setScore(ScoreBean score) {
            this.score = score;
        }

        /**
         * A set counts as locked only when lock is exactly 1. Any other value, including the
         * default 0, means unlocked.
         */
        public boolean isLock() {
            return lock == 1;
        }

        /**
         * This reads the flag from the nested score, so score must be present. It returns true
         * only for pass == 1.
         */
        public boolean isPass() {
            return score.pass == 1;
        }

        /**
         * A publish value of 0 marks a set as having no questions. Any non-zero value returns
         * false.
         */
        public boolean isEmptyQuestion() {
            return publish == 0;
        }


        /**
         * Per-set result summary. Its snake_case JSON keys are mapped through SerializedName,
         * while pass matches its key name directly.
         */
        public static class ScoreBean {
            @SerializedName("complete_rate")
            private int completeRate;
            @SerializedName("avg_point")
            private int avgPoint;
            private int pass;
            @SerializedName("use_time")
            private int useTime;

            public int getCompleteRate() {
                return completeRate;
            }

            public void setCompleteRate(int completeRate) {
                this.completeRate = completeRate;
            }

            public int getAvgPoint() {
                return avgPoint;
            }

            public void setAvgPoint(int avgPoint) {
                this.avgPoint = avgPoint;
            }

            public int getPass() {
                return pass;
            }

            public void setPass(int pass) {
                this.pass = pass;
            }

            public void setUseTime(int useTime) {
                this.useTime=useTime;
            }

            public int getUseTime() {
                return useTime;
            }
        }
    }
}
