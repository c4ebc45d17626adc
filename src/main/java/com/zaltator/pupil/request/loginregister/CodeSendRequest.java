/*
 * Builds the request that sends an SMS verification code. Two independent values are chosen by
 * setter: use for the purpose and class_id for the code class. setParams sends both as decimal
 * strings along with the phone number.
 */
package com.zaltator.pupil.request.loginregister;

import android.content.Context;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

/**
 * 获取手机短信验证码
 */
public class CodeSendRequest extends BaseRequest<BaseRespone> {
    private String phone;
    /**
     * Stays 0 unless a setUseTo method is called. The setters give 1 for register, 2 for forgotten
     * password, 3 for change device and 4 for change phone.
     */
    private int use;

    public CodeSendRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/code/send";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("phone", phone);
        addParams("class_id", class_id + "");
        addParams("use", use + "");
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private int class_id = 0;//1：绑定设备

    public void setClassIdToDeviceBindCode() {
        class_id = 1;
    }

    public void setClassIdToChangePhone() {
        // The value 4 matches the fixed class_id "4" that UserChangePhoneRequest sends.
        class_id = 4;
    }

    public void setUseToRegister() {
        use = 1;
    }

    public void setUseToForgetPassword() {
        use = 2;
    }

    public void setUseToChangeDevice() {
        use = 3;
    }

    public void setUseToChangePhone() {
        use = 4;
    }
}
