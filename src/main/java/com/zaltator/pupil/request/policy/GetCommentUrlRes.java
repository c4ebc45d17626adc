/*
 * Gson model carrying one url field, null when the answer omits it.
 */
package com.zaltator.pupil.request.policy;

import com.zaltator.pupil.model.BaseRespone;

/**
 * 评价页的地址
 */
public class GetCommentUrlRes extends BaseRespone {
    private String url;

    public String getUrl() {
        return url;
    }
}
