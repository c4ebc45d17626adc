/*
 * Registers a new account with a phone, password, verification code and user name, answered as
 * UserInfoRes. setParams adds version "2" and the device code and name from SystemInfoUtils.
 */
package com.zaltator.pupil.request.loginregister;

import android.content.Context;

import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.utils.SystemInfoUtils;

import org.json.JSONException;

/**
 * 手机号码注册
 */
public class UserRegisterRequest extends BaseRequest<UserInfoRes> {
    /**
     * This private field hides the inherited context of the same name, so getDeviceUUID below
     * reads the value that the constructor stores here.
     */
    private Context context;

    public UserRegisterRequest(Context context) {
        super(context);
        this.context = context;
    }


    @Override
    public String setRequestPath() {
        return "ets-pri/user/register";
    }

    private String phone;
    private String password;
    private String userName;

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
        // code is null unless setCode was called before setParams runs.
        addParams("code", code);
        addParams("version", "2");
        addParams("device_code", SystemInfoUtils.getDeviceUUID(context));
        addParams("device_name", SystemInfoUtils.getDeviceName());
        addParams("user_name", userName);
    }

    public void setCode(String code) {
        this.code = code;
    }

    private String code;

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
