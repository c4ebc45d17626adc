package com.zaltator.pupil.model.bean;

import com.google.gson.annotations.SerializedName;

/**
 * The detail of a notice or a push message, parsed from its JSON string.
 */
public class NotifyDetailBean {

    @SerializedName("account_id")
    private String accountId;

    public String getAccountId() {
        return accountId;
    }
}
