/*
 * Logs in with a phone and password, answered as UserInfoRes. setParams adds the device code and
 * name from SystemInfoUtils, with the code read through the inherited context, and sends version
 * "3".
 */
package com.zaltator.pupil.request.loginregister;

import android.content.Context;

import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.utils.SystemInfoUtils;

import org.json.JSONException;

/**
 * 通过密码登录
 */
public class UserLoginRequest extends BaseRequest<UserInfoRes> {
    public UserLoginRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/user/login";
    }

    private String phone;
    private String password;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    @Override
    public void setParams() throws JSONException {
        addParams("phone", phone);
        addParams("password", password);
        addParams("device_code", SystemInfoUtils.getDeviceUUID(context));
        addParams("version", "3");
        addParams("device_name", SystemInfoUtils.getDeviceName());
    }
}
