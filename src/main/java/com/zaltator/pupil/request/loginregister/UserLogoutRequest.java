/*
 * Logs out the current user by sending the token from EtsApplication.userInfo. It has no setters,
 * and userInfo must be non-null when setParams runs.
 */
package com.zaltator.pupil.request.loginregister;

import android.content.Context;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;

import org.json.JSONException;

public class UserLogoutRequest extends BaseRequest<BaseRespone> {

    public UserLogoutRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/user/logout";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("token", EtsApplication.userInfo.getToken());
    }
}
