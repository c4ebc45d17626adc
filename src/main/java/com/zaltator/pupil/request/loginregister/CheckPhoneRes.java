/*
 * Gson model of the phone check; isRegister is true only when is_register equals 1, so a missing
 * key reads as not registered.
 */
package com.zaltator.pupil.request.loginregister;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

/**
 * 手机号是否已注册
 */
public class CheckPhoneRes extends BaseRespone {

    /**
     * 1: the phone is registered, 0: not yet.
     */
    @SerializedName("is_register")
    private int isRegister;

    public boolean isRegister() {
        return isRegister == 1;
    }
}
