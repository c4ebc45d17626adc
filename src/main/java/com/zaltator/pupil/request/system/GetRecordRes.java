/*
 * Holds the get-record reply: Gson fills the camel-case fields from the snake-case JSON keys named
 * in SerializedName, and callers read them through plain getters. The fields are never assigned in
 * Java code, so any key missing from the reply leaves its getter returning null.
 */
package com.zaltator.pupil.request.system;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Serializable so that a parsed reply can be passed along with any shared BaseRespone fields.
 */
public class GetRecordRes extends BaseRespone implements Serializable {
    /**
     * 录音权限申请记录
     */
    @SerializedName("exercise_record")
    private String exerciseRecord;

    /**
     * 电子教材权限申请记录
     */
    @SerializedName("book_record")
    private String bookRecord;

    /**
     * 包含的协议文档  权限申请协议
     */
    @SerializedName("policy_view_text")
    private String policyViewText;



    /**
     * 授权协议文档链接
     */
    @SerializedName("policy_auth")
    private String policyAuth;

    public String getBookRecord() {
        return bookRecord;
    }

    public String getExerciseRecord() {
        return exerciseRecord;
    }

    public String getPolicyViewText() {
        return policyViewText;
    }

    public String getPolicyAuth() {
        return policyAuth;
    }
}
