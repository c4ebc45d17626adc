/*
 * Carries the reply's code and msg. BaseRequest copies both onto the object it parses as T, so
 * every subclass returned to a listener holds them too.
 */
package com.zaltator.pupil.model;

import java.io.Serializable;

/**
 * 接口返回的公共部分: code ("0" 为成功) 和 msg.
 */
public class BaseRespone implements Serializable {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
