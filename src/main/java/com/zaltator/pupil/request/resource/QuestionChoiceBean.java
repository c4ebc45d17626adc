/*
 * Option name and value pair read from the option_name and option_value JSON keys; it has no
 * setters, so its values can only come from deserialisation or reflection.
 */
package com.zaltator.pupil.request.resource;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class QuestionChoiceBean implements Serializable {

    @SerializedName("option_name")
    private String optionName;
    @SerializedName("option_value")
    private String optionValue;

    public String getOptionName() {
        return optionName;
    }

    public String getOptionValue() {
        return optionValue;
    }


}
