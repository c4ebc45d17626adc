/*
 * Changes the account's phone number by sending the old and new numbers with the verification
 * code. class_id is fixed to "4", the same class that CodeSendRequest.setClassIdToChangePhone
 * selects, which ties this request to codes sent that way.
 */
package com.zaltator.pupil.request.loginregister;

import android.content.Context;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

public class UserChangePhoneRequest extends BaseRequest<BaseRespone> {

    public UserChangePhoneRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/user/change-phone";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("old_phone", old_phone);
        addParams("new_phone", new_phone);
        addParams("code", code);
        //修改手机号的验证码classId
        addParams("class_id", "4");
    }

    private String old_phone;
    private String new_phone;

    public void setOld_phone(String old_phone) {
        this.old_phone = old_phone;
    }

    public void setNew_phone(String new_phone) {
        this.new_phone = new_phone;
    }

    public void setCode(String code) {
        this.code = code;
    }

    private String code;
}
