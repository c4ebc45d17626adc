/*
 * Request to the ets-pri/column/available-area path, typed for AvailableAreaRes, whose only
 * parameter is the token of the current user.
 */
package com.zaltator.pupil.request.resource;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;

import org.json.JSONException;

public class AvailableAreaRequest extends BaseRequest<AvailableAreaRes> {


    public AvailableAreaRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/column/available-area";
    }

    @Override
    public void setParams() throws JSONException {
        // Reads the token from the static EtsApplication.userInfo when parameters are built, so a
        // user must be stored there by then.
        addParams("token", EtsApplication.userInfo.getToken());
    }

}
