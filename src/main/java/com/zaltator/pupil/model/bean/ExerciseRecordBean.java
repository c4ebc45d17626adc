/*
 * Read-only unit record that Gson fills from the JSON keys unit_id and unit_name.
 */
package com.zaltator.pupil.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class ExerciseRecordBean implements Serializable {
    @SerializedName(value = "unit_id")
    private String unitId;

    @SerializedName(value = "unit_name")
    private String unitName;

    public String getUnitId() {
        return unitId;
    }

    public String getUnitName() {
        return unitName;
    }
}
