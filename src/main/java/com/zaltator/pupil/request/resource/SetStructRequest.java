/*
 * Builds the request that fetches the question structure of one paper set. The caller supplies the
 * set id through setSetId before the parameters are built.
 */
package com.zaltator.pupil.request.resource;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

/**
 * 查询套卷题目
 */
public class SetStructRequest extends BaseRequest<SetStructRes> {

    private String setId;

    public SetStructRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/set/struct";
    }

    @Override
    public void setParams() throws JSONException {
        // The set id is the only parameter, and this request adds no token.
        addParams("set_id", setId);
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }
}
