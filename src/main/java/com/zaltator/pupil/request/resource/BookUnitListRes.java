/*
 * Response holding a book's unit list, where each UnitBean maps snake_case JSON keys onto its
 * counts of sets, completed sets and stars.
 */
package com.zaltator.pupil.request.resource;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class BookUnitListRes extends BaseRespone implements Serializable {

    private List<UnitBean> unit;

    public List<UnitBean> getUnit() {
        return unit;
    }

    public void setUnit(List<UnitBean> unit) {
        this.unit = unit;
    }

    public static class UnitBean {
        private String name;
        private String id;
        /**
         * SerializedName links the JSON key set_count to this camelCase field; the three count
         * fields below are mapped the same way.
         */
        @SerializedName("set_count")
        private int setCount;
        @SerializedName("complete_count")
        private int completeCount;
        @SerializedName("star_count")
        private int starCount;
        @SerializedName("star_total_count")
        private int starTotalCount;

        public String getName() {
            return name;
        }

        public String getId() {
            return id;
        }

        public int getSetCount() {
            return setCount;
        }

        public int getCompleteCount() {
            return completeCount;
        }

        public int getStarCount() {
            return starCount;
        }

        public int getStarTotalCount() {
            return starTotalCount;
        }


        public boolean isFinishUnit() {
            // True exactly when completeCount equals setCount, so 4 of 4 sets is finished and 3 of
            // 4 is not; a unit with 0 sets and 0 completed also counts as finished.
            return completeCount == setCount;
        }
    }
}
