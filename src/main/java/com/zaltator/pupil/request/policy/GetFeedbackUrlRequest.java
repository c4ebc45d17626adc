/*
 * Calls the policy get-feedback-url endpoint and parses the reply into GetFeedbackUrlRes; it adds
 * no parameters of its own, so a Context is all it needs.
 */
package com.zaltator.pupil.request.policy;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

public class GetFeedbackUrlRequest extends BaseRequest<GetFeedbackUrlRes> {

    public GetFeedbackUrlRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/policy/get-feedback-url";
    }

    @Override
    protected void setParams() throws JSONException {

    }
}
