/*
 * Request to join a class. The caller fills the fields through the setters, then setParams sends
 * each one to ets-pri/class/add together with the logged-in user's token, and the answer is read
 * as a ClassCheckRes.
 */
package com.zaltator.pupil.request.classes;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * 加入班级
 */
public class ClassAddRequest extends BaseRequest<ClassCheckRes> {

    private String classId;
    private String resourceId;
    private String name;
    private String number;
    private int changeUserName;

    public ClassAddRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/class/add";
    }

    @Override
    public void setParams() throws JSONException {
        // EtsApplication.userInfo is dereferenced, so a logged-in user must exist before params
        // are built.
        addParams("token", EtsApplication.userInfo.getToken());
        addParams("class_id", classId);
        addParams("resource_id", resourceId);
        addParams("name", name);
        addParams("number", number);
        // Sent as decimal text, so the default 0 goes out as "0" when setChangeUserName was never
        // called.
        addParams("change_user_name", changeUserName + "");
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public void setChangeUserName(int changeUserName) {
        this.changeUserName = changeUserName;
    }
}
