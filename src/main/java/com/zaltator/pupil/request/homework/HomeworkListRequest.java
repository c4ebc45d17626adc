/*
 * Builds a paged homework list query. Before the request runs, callers set optional end-time and
 * homework-id bounds, a limit and a status through the setters. setParams then sends all of them
 * with the current resource id from EtsUtils and a show_old_homework flag fixed at 1.
 */
package com.zaltator.pupil.request.homework;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.utils.EtsUtils;

import org.json.JSONException;

public class HomeworkListRequest extends BaseRequest<HomeworkListRes> {


    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    private String resourceId;

    public void setMaxEndTime(String maxEndTime) {
        this.maxEndTime = maxEndTime;
    }

    public void setMinEndTime(String minEndTime) {
        this.minEndTime = minEndTime;
    }

    public void setMaxHomeWorkId(String maxHomeWorkId) {
        this.maxHomeWorkId = maxHomeWorkId;
    }

    public void setMinHomeWorkId(String minHomeWorkId) {
        this.minHomeWorkId = minHomeWorkId;
    }

    private String maxEndTime, minEndTime, maxHomeWorkId, minHomeWorkId;
    /**
     * When setLimit and setStatus are not called, limit and status are sent as 0.
     */
    private int limit = 0;
    private int status = 0;
    /**
     * Defaults to 1, so the to-do count is requested unless setGetToDoCount changes it.
     */
    private int get_to_do_count = 1;

    public void setParentAccountId(String accountId) {
        //不传account_id
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }


    public void setGetToDoCount(int getToDoCount) {
        get_to_do_count = getToDoCount;
    }

    public HomeworkListRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/homework/list";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("resource_id", EtsUtils.getResourceId());
        // Any bound that was never set is passed to addParams as null.
        addParams("max_end_time", maxEndTime);
        addParams("min_end_time", minEndTime);
        addParams("max_homework_id", maxHomeWorkId);
        addParams("min_homework_id", minHomeWorkId);
        addParams("limit", limit);
        addParams("status", status);
        addParams("get_to_do_count", get_to_do_count);
        addParams("show_old_homework", 1);
    }

}
