/*
 * Holds the whole reply, not just its data part. It has an int code and a list of ranking rows,
 * matched to JSON keys by field name.
 */
package com.zaltator.pupil.model.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * A homework's class ranking (point-service/pri-homework/rank/list), parsed from the raw body.
 */
public class PointRankListInfoBean {

    /**
     * Numeric here, while BaseRespone keeps code as a string.
     */
    private int code;

    private List<DataBean> data;

    public int getCode() {
        return code;
    }

    public List<DataBean> getData() {
        // A missing data array becomes an empty list stored in the field, so callers can loop over
        // it at once and later calls return the same list.
        if (data == null) {
            data = new ArrayList<>();
        }
        return data;
    }

    public static class DataBean {
        private int rank;
        private String name;
        private float score;
        /**
         * Snake case is kept so the field name matches the JSON key without an annotation.
         */
        private String portrait_cache;

        public DataBean() {
        }

        public int getRank() {
            return rank;
        }

        public void setRank(int rank) {
            this.rank = rank;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public float getScore() {
            return score;
        }

        public void setScore(float score) {
            this.score = score;
        }

        public void setPortrait_cache(String portrait_cache) {
            this.portrait_cache = portrait_cache;
        }
    }
}
