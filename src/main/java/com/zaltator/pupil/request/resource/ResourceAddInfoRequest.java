/*
 * Builds the request that registers account information at the add-info path. Callers set the
 * account and either a plain or an already-hashed password before parameters are built. setParams
 * then sends the account, a password string and the current user's token.
 */
package com.zaltator.pupil.request.resource;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.EncryptionUtils;

import org.json.JSONException;

/**
 * 新增账号信息
 */
public class ResourceAddInfoRequest extends BaseRequest<ResourceAddInfoRes> {

    private String account;
    private String password;
    private String mdpassword;

    public ResourceAddInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/resource/add-info";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("account", account);
        String pwd = null;
        // A non-empty pre-hashed value is sent unchanged. Otherwise the password has the account
        // appended, is MD5-hashed and lowercased, and only the 16 characters at indices 8 to 23
        // are kept, so the result needs at least 24 characters.
        if(mdpassword!=null && mdpassword.length()>0) {
            pwd = mdpassword;
        }else{
            String mdpwd = EncryptionUtils.md5(password + account);
            String subpwd = mdpwd.toLowerCase().substring(8, 24);
            pwd = subpwd;
        }
        addParams("password", pwd);

        // The token is read from the application-wide user info, so a user must be logged in
        // before this runs.
        addParams("token", EtsApplication.userInfo.getToken());


    }

    public void setAccount(String account) {
        this.account = account;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMdPassword(String mdpassword) {
        this.mdpassword = mdpassword;
    }
}
