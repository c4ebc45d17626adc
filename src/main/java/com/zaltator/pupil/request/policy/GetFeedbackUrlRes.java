/*
 * Gson model carrying one url field, null when the answer omits it.
 */
package com.zaltator.pupil.request.policy;

import com.zaltator.pupil.model.BaseRespone;

/**
 * 投诉页的地址
 */
public class GetFeedbackUrlRes extends BaseRespone {
    private String url;

    public String getUrl() {
        return url;
    }
}
