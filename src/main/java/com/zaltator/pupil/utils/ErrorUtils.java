/*
 * Server error codes kept as strings, each equal to the digits in its name. A response code must
 * be matched by string content, and several codes share one meaning, as with 170007, 91006 and
 * 91007.
 */
package com.zaltator.pupil.utils;

/**
 * 描述:服务器错误码存放。
 *
 */
@SuppressWarnings("unused")
public class ErrorUtils {
    /** 验证码错误码. */
    public static final String EC_20004 = "20004";

    /** 用户名或手机号已存在. */
    public static final String EC_40006 = "40006";

    /** 注册验证码错误. */
    public static final String EC_40012 = "40012";

    /** 超过限定的发送次数. */
    public static final String EC_40020 = "40020";

    /** 错误的手机号. */
    public static final String EC_40025 = "40025";

    /** 验证码已过期. */
    public static final String EC_40026 = "40026";

    /** 参数错误. */
    public static final String EC_30001 = "30001";

    /** 确认密码与密码不一致. */
    public static final String EC_30011 = "30011";

    /** 一天内发送次数超限. */
    public static final String EC_30008 = "30008";

    /** 密码长度要求在6-20内. */
    public static final String EC_30014 = "30014";

    /** 该用户绑定的手机号用户不存在. */
    public static final String EC_30010 = "30010";

    /** 没有作业：(本地登录请求作业.) */
    public static final String EC_14001 = "14001";

    /** 已经是最新版本. */
    public static final String EC_90001 = "90001";

    /** 登录时参数无效. */
    public static final String EC_50003 = "50003";

    /** 上传作业过期. */
    public static final String EC_80004 = "80004";

    /**
     * The 1700xx family runs from 170001 to 170007. Like every constant here these are Strings, so
     * "170001" and the number 170001 do not compare equal.
     */
    public static final String EC_170001 = "170001";

    public static final String EC_170002 = "170002";

    public static final String EC_170003 = "170003";

    public static final String EC_170004 = "170004";

    public static final String EC_170005 = "170005";

    /** 绑定失败. */
    public static final String EC_170006 = "170006";

    /** 密码错误. */
    public static final String EC_170007 = "170007";

    /** 密码错误. */
    public static final String EC_91006 = "91006";

    /** 密码错误. */
    public static final String EC_91007 = "91007";

    /** 验证码不正确. */
    public static final String EC_91002 = "91002";

    /** 一天绑定次数超限. */
    public static final String EC_91009 = "91009";
}
