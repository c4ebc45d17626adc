/*
 * Calls the policy get-auth-url endpoint and parses the reply into GetAuthUrlRes; it adds no
 * parameters, so a Context is all it needs before sending.
 */
package com.zaltator.pupil.request.policy;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

public class GetAuthUrlRequest extends BaseRequest<GetAuthUrlRes> {
    public GetAuthUrlRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/policy/get-auth-url";
    }

    @Override
    protected void setParams() throws JSONException {

    }
}
