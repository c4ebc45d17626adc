/*
 * Server configuration response extending BaseRespone, with Gson mapping snake_case JSON keys onto
 * private string fields. Every value stays a string as received, even where it looks like a day
 * count, phone number or switch, and each getter returns its field unchanged, null included. The
 * exception is getEduRealNameRemindText, which replaces a null field with an empty string and
 * stores it, so later reads and toString also see the empty string.
 */
package com.zaltator.pupil.model.bean;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SystemConfigBean extends BaseRespone implements Serializable {
    @SerializedName("expire_days_remind")
    private String expireDaysRemind;

    @SerializedName("customer_service_phone")
    private String customerServicePhone;

    @SerializedName("mobile_privacy_version")
    private String mobilePrivacyVersion;

    /**
     * This key and the next four end in _android, which the Java field names leave off.
     */
    @SerializedName("mobile_edu_policy_control_android")
    private String mobileEduPolicyControl;

    @SerializedName("mobile_official_user_complain_android")
    private String mobileOfficialUserComplain;

    @SerializedName("mobile_edu_real_name_validate_android")
    private String mobileRealNameValidate;

    @SerializedName("mobile_edu_real_name_remind_android")
    private String mobileRealNameRemind;

    @SerializedName("mobile_edu_comment_android")
    private String mobileEduComment;

    @SerializedName("edu_real_name_remind_text")
    private String eduRealNameRemindText;

    @SerializedName("mobile_update_new_method")
    private String mobileUpdateNewMethod;

    public String getExpireDaysRemind() {
        return expireDaysRemind;
    }

    public String getCustomerServicePhone() {
        return customerServicePhone;
    }

    public String getMobilePrivacyVersion() {
        return mobilePrivacyVersion;
    }

    public String getMobileEduPolicyControl() {
        return mobileEduPolicyControl;
    }

    public String getMobileOfficialUserComplain() {
        return mobileOfficialUserComplain;
    }

    public String getMobileRealNameValidate() {
        return mobileRealNameValidate;
    }

    public String getMobileRealNameRemind() {
        return mobileRealNameRemind;
    }

    public String getMobileEduComment() {
        return mobileEduComment;
    }

    public String getEduRealNameRemindText() {
        // Writes "" back into the field, so this getter changes state; afterwards toString prints
        // eduRealNameRemindText='' instead of 'null'.
        if (eduRealNameRemindText == null) {
            eduRealNameRemindText = "";
        }
        return eduRealNameRemindText;
    }

    public String getMobileUpdateNewMethod() {
        return mobileUpdateNewMethod;
    }

    /**
     * Reads all ten fields directly, so a null remind text prints as null unless its getter has
     * already run.
     */
    @Override
    public String toString() {
        return "SystemConfigBean{" +
                "expireDaysRemind='" + expireDaysRemind + '\'' +
                ", customerServicePhone='" + customerServicePhone + '\'' +
                ", mobilePrivacyVersion='" + mobilePrivacyVersion + '\'' +
                ", mobileEduPolicyControl='" + mobileEduPolicyControl + '\'' +
                ", mobileOfficialUserComplain='" + mobileOfficialUserComplain + '\'' +
                ", mobileRealNameValidate='" + mobileRealNameValidate + '\'' +
                ", mobileRealNameRemind='" + mobileRealNameRemind + '\'' +
                ", mobileEduComment='" + mobileEduComment + '\'' +
                ", eduRealNameRemindText='" + eduRealNameRemindText + '\'' +
                ", mobileUpdateNewMethod='" + mobileUpdateNewMethod + '\'' +
                '}';
    }
}
