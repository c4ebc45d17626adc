/*
 * Marks one notification as read by posting its id to the read endpoint; setId has to be called
 * before the params are built.
 */
package com.zaltator.pupil.request.msg;

import android.content.Context;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

public class NotifyReadRequest extends BaseRequest<BaseRespone> {

    private String id;

    public NotifyReadRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/notify/read";
    }

    @Override
    protected void setParams() throws JSONException {
        // If setId was never called, id is null and the concatenation sends the text "null"
        // instead of throwing.
        this.addParams("id", id + "");
    }

    public void setId(String notifyId) {
        this.id = notifyId;
    }
}
