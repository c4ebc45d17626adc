/*
 * Requests the details of one homework. The caller sets the homework id, and setParams then sends
 * it together with the resource id that EtsUtils returns at that moment.
 */
package com.zaltator.pupil.request.homework;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.utils.EtsUtils;

import org.json.JSONException;

public class HomeworkInfoRequest extends BaseRequest<HomeworkListRes> {
    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    private String homeworkId;

    public HomeworkInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/homework/info";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("resource_id", EtsUtils.getResourceId());
        // The id is turned into text by concatenation, so an id that was never set is sent as the
        // string "null".
        addParams("homework_id", homeworkId + "");
    }
}
