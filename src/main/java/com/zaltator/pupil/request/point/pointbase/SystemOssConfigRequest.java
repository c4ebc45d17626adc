/*
 * Asks the server's oss-config endpoint for an upload configuration, parsed into
 * ConfigOfUploadFileBean. The caller picks a target directory through one of the set...Dir methods
 * before sending, and setParams posts that directory together with the current user's phone as the
 * tag.
 */
package com.zaltator.pupil.request.point.pointbase;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;

import org.json.JSONException;

public class SystemOssConfigRequest extends BaseRequest<ConfigOfUploadFileBean> {

    /**
     * Stays null until a set...Dir method runs; setParams passes whatever value it holds.
     */
    private String dir;

    public SystemOssConfigRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/system/oss-config";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("dir", dir);
        // Dereferences EtsApplication.userInfo when params are built, so user info must already be
        // loaded by then.
        addParams("tag", EtsApplication.userInfo.getPhone());
    }

    public void setWavDir() {
        dir = "";
    }

    public void setXmlDir() {
        dir = "xml";
    }

    public void setLogDir() {
        dir = "client/log/android";
    }

    public void setUserAvatarDir() {
        dir = "portrait";
    }
}
