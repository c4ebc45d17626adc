/*
 * Serializable record holding a single time string, exposed through a getter only.
 */
package com.zaltator.pupil.model.bean;

import java.io.Serializable;

public class PolicyRecordBean implements Serializable {

    private String time;

    public String getTime() {
        return time;
    }
}
