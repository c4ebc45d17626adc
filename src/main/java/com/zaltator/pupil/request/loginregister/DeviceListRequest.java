/*
 * Queries the device list, answered as DeviceListBean. Credentials are supplied in one of two
 * ways: by token, or by phone and password. Both methods write through addParams at the moment
 * they are called, while the ticket is added only when setParams runs.
 */
package com.zaltator.pupil.request.loginregister;

import android.content.Context;

import com.zaltator.pupil.model.bean.DeviceListBean;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * 查询设备列表
 */
public class DeviceListRequest extends BaseRequest<DeviceListBean> {


    public DeviceListRequest(Context context) {
        super(context);
    }


    @Override
    protected String setRequestPath() {
        return "ets-pri/user/device";
    }


    private String ticket;

    @Override
    protected void setParams() throws JSONException {
        addParams("ticket", ticket);
    }

    /**
     * Reads the token from EtsApplication.userInfo, which must be non-null when this method is
     * called.
     */
    public void getDevListByToken() throws JSONException {
        addParams("token", EtsApplication.userInfo.getToken());
    }

    public void getDevListByPhoneAndPwd(String phone, String pwd) throws JSONException {

        addParams("phone", phone);
        addParams("password", pwd);
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }
}
