/*
 * Calls the policy get-comment-url endpoint and parses the reply into GetCommentUrlRes; it adds no
 * parameters, so callers just construct it with a Context and send it.
 */
package com.zaltator.pupil.request.policy;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

public class GetCommentUrlRequest extends BaseRequest<GetCommentUrlRes> {
    public GetCommentUrlRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/policy/get-comment-url";
    }

    @Override
    protected void setParams() throws JSONException {

    }
}
