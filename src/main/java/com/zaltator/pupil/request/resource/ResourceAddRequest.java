/*
 * Builds the request that adds a resource under a class. It carries the same account and password
 * handling as the add-info request, plus a class id. Callers set the account, the class id and
 * either a plain or a pre-hashed password, then setParams sends them with the current user's
 * token.
 */
package com.zaltator.pupil.request.resource;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.EncryptionUtils;

import org.json.JSONException;

/**
 * 新增资源
 */
public class ResourceAddRequest extends BaseRequest<ResourceAddRes> {

    private String account;
    private String password;
    private String classId;
    private String mdpassword;

    public ResourceAddRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/resource/add";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("account",account);
        String pwd = null;
        // A non-empty pre-hashed password wins. Otherwise the password is derived as MD5 of
        // password plus account, lowercased, keeping only indices 8 to 23 (16 characters).
        if(mdpassword!=null && mdpassword.length()>0) {
            pwd = mdpassword;
        }else{
            String mdpwd = EncryptionUtils.md5(password + account);
            String subpwd = mdpwd.toLowerCase().substring(8, 24);
            pwd = subpwd;
        }
        addParams("password", pwd);


        addParams("token", EtsApplication.userInfo.getToken());
        // The class id is sent exactly as set by setClassId, so it is null when that setter was
        // not called.
        addParams("class_id",classId);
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

    public void setClassId(String classId) {
        this.classId = classId;
    }
}
