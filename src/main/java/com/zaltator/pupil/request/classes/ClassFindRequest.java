/*
 * Builds the class search sent to ets-pri/class/find. setParams always sends the user's token and
 * resource_id, then adds each teacher or class key only for fields the caller set, and the answer
 * is read as a ClassFindRes.
 */
package com.zaltator.pupil.request.classes;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;

import org.json.JSONException;

/**
 * 查找老师的班级：按老师手机号、老师编号或班级编号，只发调用方设置的那一项
 */
public class ClassFindRequest extends BaseRequest<ClassFindRes> {

    private String resourceId;
    private String teacherPhone;
    private String teacherNumber;
    private String classNumber;

    public ClassFindRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/class/find";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("token", EtsApplication.userInfo.getToken());
        // resource_id goes out unconditionally, even when setResourceId was never called.
        addParams("resource_id", resourceId);
        // A null field sends no key at all, but an empty string is still sent, so criteria not in
        // use must stay null.
        if (teacherPhone != null) {
            addParams("teacher_phone", teacherPhone);
        }
        if (teacherNumber != null) {
            addParams("teacher_number", teacherNumber);
        }
        if (classNumber != null) {
            addParams("class_number", classNumber);
        }
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public void setTeacherPhone(String teacherPhone) {
        this.teacherPhone = teacherPhone;
    }

    public void setTeacherNumber(String teacherNumber) {
        this.teacherNumber = teacherNumber;
    }

    public void setClassNumber(String classNumber) {
        this.classNumber = classNumber;
    }
}
