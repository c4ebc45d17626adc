/*
 * Logs in with a ticket instead of a password, answered as UserInfoRes, and sends the device name
 * and code from SystemInfoUtils with it. Unlike UserLoginRequest, it sends no version parameter.
 */
package com.zaltator.pupil.request.loginregister;

import android.content.Context;

import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.utils.SystemInfoUtils;

import org.json.JSONException;

public class UserLoginTicketRequest extends BaseRequest<UserInfoRes>{
    public UserLoginTicketRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/user/login-by-ticket";
    }


    private String ticket;

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    @Override
    protected void setParams() throws JSONException {
        // A ticket left unset is passed to addParams as null.
        addParams("ticket", ticket);
        addParams("device_name", SystemInfoUtils.getDeviceName());
        addParams("device_code", SystemInfoUtils.getDeviceUUID(context));
    }
}
