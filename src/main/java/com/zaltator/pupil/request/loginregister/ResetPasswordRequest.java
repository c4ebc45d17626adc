/*
 * Resets a password by sending the phone, the new password and the verification code, answered as
 * UserInfoRes. setParams reads the three fields filled by the setters and passes null for any left
 * unset.
 */
package com.zaltator.pupil.request.loginregister;

import android.content.Context;

import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

public class ResetPasswordRequest extends BaseRequest<UserInfoRes> {
    public ResetPasswordRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/user/reset-password";
    }

    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    private String password;

    @Override
    public void setParams() throws JSONException {
        addParams("phone", phone);
        addParams("password", password);
        addParams("code", code);
    }

    public void setCode(String code) {
        this.code = code;
    }

    private String code;
}
