/*
 * Posts to the policy upload-info endpoint and reads the reply as a generic BaseRespone; setParams
 * adds nothing, so no request-specific fields go with it.
 */
package com.zaltator.pupil.request.policy;

import android.content.Context;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

public class PolicyUploadInfoRequest extends BaseRequest<BaseRespone>{
    public PolicyUploadInfoRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/policy/upload-info";
    }

    @Override
    protected void setParams() throws JSONException {

    }
}
