/*
 * Builds the request that lists the paper sets under one unit. The caller supplies the unit id
 * through setUnitId before the parameters are built.
 */
package com.zaltator.pupil.request.resource;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

/**
 * 查询某个单元下的套卷列表
 */
public class SetListRequest extends BaseRequest<SetListRes> {

    private String unitId;


    public SetListRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/set/list";
    }

    @Override
    public void setParams() throws JSONException {
        // The unit id is the only parameter, and this request adds no token.
        addParams("unit_id", unitId);
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }
}
