/*
 * Gson model that holds the notice list and the new_count unread total; setNewCount lets callers
 * adjust that count locally.
 */
package com.zaltator.pupil.request.msg;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * The pupil's notices (ets-pri/notify/list) with the number of unread ones.
 */
public class NotifyListRes extends BaseRespone {

    @SerializedName("new_count")
    private int newCount;

    private List<NotifyListBean> list;

    public NotifyListRes() {
    }

    public int getNewCount() {
        return newCount;
    }

    public void setNewCount(int newCount) {
        this.newCount = newCount;
    }

    /**
     * A missing list becomes an empty one kept in the field, so callers never get null.
     */
    public List<NotifyListBean> getList() {
        if (list == null) {
            list = new ArrayList<>();
        }
        return list;
    }
}
