/*
 * Saves an authorization record on the server by posting a type together with its record receipt
 * to the record path, and expects only the shared base reply.
 */
package com.zaltator.pupil.request.system;

import android.content.Context;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

public class SetRecordRequest extends BaseRequest<BaseRespone> {

    public SetRecordRequest(Context _context) {
        super(_context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/user/record";
    }

    @Override
    protected void setParams() throws JSONException {
        // Both fields are read when the params are built, so setType and setRecord must be called
        // first; any that is not set is sent as null.
        addParams("type", type);
        addParams("record", record);
    }

    /**
     * 授权类型
     */
    private String type;
    public void setType(String type) {
        this.type = type;
    }

    /**
     * 权限授权记录回执
     */
    private String record;
    public void setRecord(String record) {
        this.record = record;
    }
}
