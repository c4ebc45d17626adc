/*
 * Gson model carrying one url field, null when the answer omits it.
 */
package com.zaltator.pupil.request.policy;

import com.zaltator.pupil.model.BaseRespone;

/**
 * 实名认证页的地址；已实名认证时为空
 */
public class GetAuthUrlRes extends BaseRespone {
    private String url;

    public String getUrl() {
        return url;
    }
}
