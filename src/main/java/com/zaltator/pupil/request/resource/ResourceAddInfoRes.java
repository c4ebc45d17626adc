/*
 * Maps the answer of adding an account through an E card: region name, day count, expiry, an
 * action code and the classes to pick from. Only account and password have setters, because every
 * other field comes from parsing alone. The class and its nested ClassBean are Serializable, so
 * the whole answer can be put in an intent.
 */
package com.zaltator.pupil.request.resource;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 新增账号信息的结果：E卡给的地区、时长和可选的班级。account 和 password 由
 * EcardAddInfoAct 填入，随 intent 带到确认页。
 */
public class ResourceAddInfoRes extends BaseRespone implements Serializable {

    private String account;
    private String password;
    /**
     * 2 means the card renews a resource the account already has.
     */
    private int action;
    private int day;
    /**
     * In seconds.
     */
    @SerializedName("expire_time")
    private long expireTime;
    @SerializedName("city_name")
    private String cityName;
    @SerializedName("class_list")
    private List<ClassBean> classList = new ArrayList<>();

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAction() {
        return action;
    }

    public int getDay() {
        return day;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public String getCityName() {
        return cityName;
    }

    public List<ClassBean> getClassList() {
        return classList;
    }

    public static class ClassBean implements Serializable {
        private String id;
        @SerializedName("teacher_name")
        private String teacherName;
        @SerializedName("class_name")
        private String className;
        @SerializedName("school_name")
        private String schoolName;

        public String getId() {
            return id;
        }

        public String getTeacherName() {
            return teacherName;
        }

        public String getClassName() {
            return className;
        }

        public String getSchoolName() {
            return schoolName;
        }
    }
}
