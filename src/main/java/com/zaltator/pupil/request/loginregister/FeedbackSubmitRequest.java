/*
 * Submits user feedback. Callers set the contact, the content and the system type. setParams
 * combines these with the device model, manufacturer and OS release from Build, the app version
 * code, the current resource id and the logged-in user's token.
 */
package com.zaltator.pupil.request.loginregister;

import android.content.Context;
import android.os.Build;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.VersionUtils;

import org.json.JSONException;

public class FeedbackSubmitRequest extends BaseRequest<BaseRespone> {

    public FeedbackSubmitRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/feedback/submit";
    }


    @Override
    public void setParams() throws JSONException {
        //需要设置的参数
        addParams("resource_id", EtsUtils.getResCurrId() + "");
        // serial_id here, and r_code below, are always sent as empty strings.
        addParams("serial_id", "");
        addParams("client_version", VersionUtils.getVersionCode() + "");
        addParams("m_code", Build.MODEL);
        addParams("r_code", "");
        addParams("m_name", Build.MANUFACTURER);
        addParams("contact", contact);
        addParams("feedback_content", feedbackContent);
        addParams("system_type", systemType);
        addParams("system_version", Build.VERSION.RELEASE);
        // EtsApplication.userInfo must be set when setParams runs, because getToken is called on
        // it directly.
        addParams("token", EtsApplication.userInfo.getToken());
    }


    private String contact;//联系方式
    private String feedbackContent;//反馈内容
    private String systemType;


    public void setContact(String contact) {
        this.contact = contact;
    }

    public void setFeedbackContent(String feedbackContent) {
        this.feedbackContent = feedbackContent;
    }

    public void setSystemType(String systemType) {
        this.systemType = systemType;
    }
}
