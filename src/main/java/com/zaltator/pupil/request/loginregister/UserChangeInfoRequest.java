/*
 * Updates the profile of the logged-in user: cover id, display name, province id and city id.
 * These are set through the snake_case setters and sent with the current token.
 */
package com.zaltator.pupil.request.loginregister;

import android.content.Context;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;

import org.json.JSONException;

public class UserChangeInfoRequest extends BaseRequest<BaseRespone> {

    public UserChangeInfoRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/user/change-info";
    }

    @Override
    public void setParams() throws JSONException {
        // Fields that were never set are passed to addParams as null rather than left out.
        addParams("cover_id", cover_id);
        // The user_name field is sent under the key name.
        addParams("name", user_name);
        addParams("province_id", province_id);
        addParams("city_id", city_id);
        // The token is read when setParams runs, so EtsApplication.userInfo must be non-null at
        // that point.
        addParams("token", EtsApplication.userInfo.getToken());
    }

    private String cover_id;
    private String province_id;
    private String city_id;
    private String user_name;

    public void setCover_id(String cover_id) {
        this.cover_id = cover_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setProvince_id(String province_id) {
        this.province_id = province_id;
    }

    public void setCity_id(String city_id) {
        this.city_id = city_id;
    }
}
