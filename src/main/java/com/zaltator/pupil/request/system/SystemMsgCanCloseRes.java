package com.zaltator.pupil.request.system;

import com.zaltator.pupil.model.BaseRespone;

/**
 * 系统公告: title and text of an announcement.
 */
public class SystemMsgCanCloseRes extends BaseRespone {
    private String title;
    private String detail;

    public String getTitle() {
        return title;
    }

    public String getDetail() {
        return detail;
    }
}
