/*
 * Asks the server about a phone number, answered as CheckPhoneRes. The number given to setPhone is
 * the only parameter.
 */
package com.zaltator.pupil.request.loginregister;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

public class CheckPhoneRequest extends BaseRequest<CheckPhoneRes> {

    public CheckPhoneRequest(Context context) {
        super(context);
        // Assigns the context field this class inherits, since it declares no context field of its
        // own.
        this.context = context;
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/user/check-phone";
    }


    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public void setParams() throws JSONException {
        addParams("phone", phone);
    }
}
