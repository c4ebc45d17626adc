/*
 * Fetches the logged-in user's profile as UserInfoRes, sending only the token from
 * EtsApplication.userInfo, which must be set when setParams runs.
 */
package com.zaltator.pupil.request.loginregister;

import android.content.Context;

import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;

import org.json.JSONException;

public class UserInfoRequest extends BaseRequest<UserInfoRes> {
    public UserInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/user/info";
    }


    @Override
    public void setParams() throws JSONException {
        addParams("token", EtsApplication.userInfo.getToken());
    }
}
