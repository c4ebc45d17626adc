/*
 * Fetches the structure of one homework, answered as SetStructRes. The id given to setId is the
 * only parameter, and setParams reads it from the field.
 */
package com.zaltator.pupil.request.homework;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.request.resource.SetStructRes;

import org.json.JSONException;

public class HomeworkStructRequest extends BaseRequest<SetStructRes> {

    private String id;

    public HomeworkStructRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/homework/struct";
    }

    @Override
    protected void setParams() throws JSONException {
        // An id that was never set is passed to addParams as null.
        addParams("id", id);
    }

    public void setId(String id) {
        this.id = id;
    }
}
