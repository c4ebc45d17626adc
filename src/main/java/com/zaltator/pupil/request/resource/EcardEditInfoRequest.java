/*
 * Request to ets-pri/student/change-info sending the user's token, a resource id and the name,
 * family phone and number set beforehand, typed for EcardEditInfoRes.
 */
package com.zaltator.pupil.request.resource;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;

import org.json.JSONException;

public class EcardEditInfoRequest extends BaseRequest<EcardEditInfoRes> {
    private int  resourceId;
    private String name;
    private String familyPhone;
    private String number;

    public EcardEditInfoRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/student/change-info";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("token", EtsApplication.userInfo.getToken());
        // Concatenation turns the int into text, so an unset resourceId is sent as "0"; the string
        // fields below are passed as they are, null if their setter never ran.
        addParams("resource_id", resourceId + "");
        addParams("name",name);
        addParams("family_phone",familyPhone);
        addParams("number",number);
    }

    public void setResourceId(int resourceId) {
        this.resourceId = resourceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setFamilyPhone(String familyPhone) {
        this.familyPhone = familyPhone;
    }

    public void setNumber(String number) {
        this.number = number;
    }
}
