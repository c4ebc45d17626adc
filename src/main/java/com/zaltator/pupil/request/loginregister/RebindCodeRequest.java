/*
 * Rebinds the account to this device using the phone, password, verification code and ticket,
 * answered as UserInfoRes. The device code and name come from SystemInfoUtils when setParams runs,
 * and the device code uses the inherited context.
 */
package com.zaltator.pupil.request.loginregister;

import android.content.Context;

import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.utils.SystemInfoUtils;

import org.json.JSONException;

public class RebindCodeRequest extends BaseRequest<UserInfoRes> {
    private String phone;
    private String password;

    public RebindCodeRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/user/rebind-code";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("phone", phone);
        addParams("password", password);
        addParams("code", code);
        addParams("device_code", SystemInfoUtils.getDeviceUUID(context));
        // This request sends version "2", while UserLoginRequest sends "3".
        addParams("version", "2");
        addParams("device_name", SystemInfoUtils.getDeviceName());
        // A ticket left unset is passed to addParams as null.
        addParams("ticket", ticket);
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setCode(String code) {
        this.code = code;
    }

    private String code;

    private String ticket;

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
