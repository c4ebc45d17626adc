/*
 * Asks the server for the stored authorization record of one type by posting the chosen type to
 * the get-record path; the reply is parsed into GetRecordRes.
 */
package com.zaltator.pupil.request.system;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

/**
 * 获取授权相关信息
 * **/
public class GetRecordRequest extends BaseRequest<GetRecordRes> {

    public GetRecordRequest(Context _context) {
        super(_context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/user/get-record";
    }

    @Override
    protected void setParams() throws JSONException {
        // The field is read only when the params are built, so setType must be called before that;
        // until then the value sent is null.
        addParams("type", type);
    }

    /**
     * 授权类型
     */
    private String type;
    public void setType(String type) {
        this.type = type;
    }
}
