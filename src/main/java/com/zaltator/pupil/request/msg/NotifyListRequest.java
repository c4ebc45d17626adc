/*
 * Builds the paged request for the notification list. The setters change page index, size and
 * status. setParams then writes those values along with max_id and the current user's token.
 */
package com.zaltator.pupil.request.msg;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;

import org.json.JSONException;

public class NotifyListRequest extends BaseRequest<NotifyListRes> {

    //页码从零开始
    private int page_index = 0;
    private int page_size = 10;
    private int status = 0;
    /**
     * No setter changes this field, so every request sends 0.
     */
    private int max_id = 0;

    public NotifyListRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/notify/list";
    }

    @Override
    protected void setParams() throws JSONException {
        this.addParams("page_index",page_index);
        this.addParams("page_size", page_size);
        this.addParams("status", status);
        this.addParams("max_id", max_id);
        // The token is read when the params are built, so EtsApplication.userInfo must be non-null
        // by then or this line throws a NullPointerException.
        this.addParams("token", EtsApplication.userInfo.getToken());
    }

    public void setPageIndex(int page_index) {
        this.page_index = page_index;
    }

    public void setPageSize(int page_size) {
        this.page_size = page_size;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
