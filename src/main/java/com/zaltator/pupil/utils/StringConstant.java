/*
 * Holds the app's user-facing Chinese text as public static final String constants, grouped by
 * screen: login and registration, the main task screens, profile, scoring, downloads, updates,
 * class joining, region choice and device safety. The class has no methods or state, so other code
 * reads the fields directly. Some values are printf-style templates with %s or %d. Some carry
 * inline HTML font tags. Others are fragments that only read correctly when joined with a number,
 * name or date, so the comments below note what each value expects around it.
 */
package com.zaltator.pupil.utils;

/**
 * Every field is a compile-time constant String, so Java copies its value into each class that
 * references it. Editing a text here reaches those classes only once they are rebuilt too.
 */
public class StringConstant {
	// !!!!!!!!!!!!!!!!!!!!!!!默认登录页面START!!!!!!!!!!!!!!!!!!!!!!!!!!!
	public static final String STR_USER_PROTOCOL = "我已经阅读并接受《讯飞易听说用户注册协议》和《讯飞易听说隐私权政策》";
	public static final String STR_DIRECT_LOGIN = "直接登录";
	public static final String STR_NOT_INSTALL_WX_APP_TIPS="请先安装微信";
	// !!!!!!!!!!!!!!!!!!!!!!!默认登录页面END!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

	// !!!!!!!!!!!!!!!!!!!!!!!!登陆注册页面START!!!!!!!!!!!!!!!!!!!!!!!!!
	public static final String STR_FILL_IN_PHONE_NUMBER_TOST = "请填写手机号";
	public static final String STR_FILL_IN_STUDENT_NAME_TOST = "请填写学生姓名";
	public static final String STR_FILL_IN_RIGHT_PHONE_NUMBER_TOST = "请填写正确的手机号";
	public static final String STR_FILL_IN_RIGHT_PASSWORD_TOST = "请填写6-20位字符组成的密码";
	public static final String STR_CONFIRM_PHONE_NUMBER = "确认手机号码";
	/**
	 * Ends with a newline, so a phone number appended after it shows on its own line below the
	 * tip.
	 */
	public static final String STR_SEND_VERIFICATION_CODE_TIP = "我们将发送验证码短信到这个号码\n";
	public static final String STR_HAVE_SEND_VERIFICATION_CODE_TIP = "短信验证码已下发，请注意查收";
	public static final String STR_RETURN_VERIFICATION_CODE_TIP = "验证码短信可能略有延迟，确定返回并重新开始吗？";
	public static final String STR_REGAIN_VERIFICATION_CODE = "重新获取";
	/**
	 * Means seconds until retry but has no count of its own. It reads correctly only with a number
	 * placed before it: "59" + this gives a 59-second countdown label.
	 */
	public static final String STR_WAIT_VERIFICATION_CODE = "秒后重试";
	public static final String STR_REGISTER_SUCCESS = "注册成功";
	// !!!!!!!!!!!!!!!!!!!!!!!!登陆注册页面END!!!!!!!!!!!!!!!!!!!!!!!!!!!

	// !!!!!!!!!!!!!!!!!!!!!!!!主界面START!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	public static final String STR_DETERMINE = "确定";
	public static final String STR_BTN_CANCEL = "取消";
	public static final String STR_MAIN_RELOGIN = "您的账号已在别处登录";
	public static final String STR_START_EXCISE = "开始练习";
	public static final String STR_CHOOSE_BOOK = "选择教材";
	public static final String STR_BTN_CONTINUE_EXAM = "继续练习";
	public static final String STR_AGAIN_FEEDBACK = "再次反馈";
	public static final String STR_NEXT_QUESTION = "下一题";
	public static final String STR_COMPLETE = "完成";
	/**
	 * Score unit suffix, placed after a number; 85 + this reads as 85 points.
	 */
	public static final String STR_SCORE_MARK = "分";

	/**
	 * Ends with a colon, leaving the completion figure to follow directly after it.
	 */
	public static final String WORK_FINSHED_STATUS = "已完成:";

	// 作业列表
	public static final String STR_TODAY = "今天";
	public static final String STR_TOMORROW = "明天";
	public static final String STR_YESTERDAY = "昨天";
	public static final String STR_YEAR = "年";
	public static final String STR_MONTHS = "个月";
	public static final String STR_DATE_DAY = "天";
	public static final String STR_DATE_HOUR = "小时";
	public static final String STR_DATE_MINUTE = "分钟";
	public static final String STR_SECOND = "秒";
	public static final String STR_WEEK_MONDAY = "周一";
	public static final String STR_WEEK_TUESDAY = "周二";
	public static final String STR_WEEK_WEDNESDAY = "周三";
	public static final String STR_WEEK_THURSDAY = "周四";
	public static final String STR_WEEK_FRIDAY = "周五";
	public static final String STR_WEEK_SATURDAY = "周六";
	public static final String STR_WEEK_SUNDAY = "周日";
	public static final String STR_BTN_LOAD = "马上加载";

	// 等级
	public static final String STR_LV = "Lv";
	public static final String STR_CITY_SH = "上海市";

	/**
	 * A %s template: String.format(STR_LOCATION_CITY, city) fills in the located city. Formatting
	 * it with no argument throws MissingFormatArgumentException.
	 */
	public static final String STR_LOCATION_CITY = "定位：%s";
	public static final String STR_LOCATION_FAILUER = "定位失败，请手动选择地区";
	public static final String STR_TASK_LOADING = "加载中";
	public static final String STR_TASK_NO_MORE = "没有更多了";
	public static final String STR_TASK_PULL_ON = "上拉加载";
	public static final String STR_MSG_HANDLING = "玩命加载中";

	public static final String WORK_END_TAG = "已截止";

	/**
	 * Suffix meaning until the deadline. A remaining-time text goes in front; 2 + STR_DATE_DAY +
	 * this gives a two-day deadline label.
	 */
	public static final String STR_TIME_END = "后截止";
	public static final String STR_NOT_TIME_LIMIT = "没有时间限制";
	public static final String STR_EXAM_DOWNLOAD_FAIL_TRY_AGAIN_TIPS = "下载失败,请重新下载";

	/**
	 * The number in a constant's name and any bracketed code in its text are independent. This
	 * message shares its [007] tag with STR_DOWNLOAD_ERROR_007.
	 */
	public static final String EC_MSG_170004 = "网络连接异常[007]";
	public static final String EC_MSG_170001 = "服务器返回错误";
	public static final String EC_MSG_170003 = "访问服务器数据异常";
	public static final String EC_MSG_170002 = "访问服务器发生错误";
	public static final String EC_MSG_40003 = "账号无效";

	public static final String STR_SCORE_FAILURE = "评分失败";

	public static final String STR_UPDATE_NET_ERROR_2 = "网络异常，请检查网络";

	// !!!!!!!!!!!!!!!!!!!!!!!!!!!主界面END!!!!!!!!!!!!!!!!!!!!!!!!!!!!

	// !!!!!!!!!!!!!!!!!!!!!!!!我START!!!!!!!!!!!!!!!!!!!!!!!!!!!!
	public static final String STR_ECARD_ID = "E卡ID";
	// !!!!!!!!!!!!!!!!!!!!!!!!我END!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

	public static final String STR_WORK_AFTER_COMPLETE = "完成练习后可查看";
	/**
	 * First half of a sentence split around a device count. TIP2 has no leading text, so the count
	 * must sit between them: TIP1 + 3 + TIP2 reads as a limit of 3 common devices.
	 */
	public static final String SAFETY_DEVICE_TIP1 = "为了您的账号安全,一个账号最多限制在";
	public static final String SAFETY_DEVICE_TIP2 = "台常用设备上登录和使用";

	public static final String INPUT_NEW_PHONE_TIP = "请输入新手机号码";
	public static final String INPUT_OLD_PHONE_TIP = "请输入原手机号码";
	public static final String NEW_PHONE_FORMAT_ERROR = "新手机号码格式不正确";
	public static final String OLD_PHONE_FORMAT_ERROR = "原手机号码格式不正确";

	  // !!!!!!!!!!!!!!!!!!!!!!!!!START网络请求错误码!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    public static final String EC_MSG_170007 = "空数据";
    // !!!!!!!!!!!!!!!!!!!!!!!!!END网络请求错误码!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!
    
    // !!!!!!!!!!!!!!!!!!!!!!!!START评分错误提示语!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

    public static final String STR_SCORE_ERROR_FILE_NOTEXITS = "评分失败，录音文件不存在";
    public static final String STR_SCORE_ERROR_NET = "网络异常";
    public static final String STR_SCORE_ERROR_NET_FAILURE = "网络异常，不能评分";
    public static final String STR_SCORE_OVERTIME = "评分超时";
    public static final String STR_SCORE_RANDOMREAD = "乱读";
    // !!!!!!!!!!!!!!!!!!!!!!!!!!!!END评分错误提示语!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!

    public static final String STR_LOGIC_AUDIO_FILE_NOTEXITS = "远程录音文件不存在.";
    /**
     * Starts with a space and a dash so it can be appended straight after a word or syllable in
     * score feedback text; the stress variant below is shaped the same way.
     */
    public static final String STR_LOGIC_SCORETEXT_ERROR_SYLLABLE = " - 音节错误";
    public static final String STR_LOGIC_SCORETEXT_ERROR_STRESS = " - 重读错误";

    public static final String STR_DIALOG_UNLOCK_NOT_POINT_TITLT = "未解锁的内容无法评分";

    public static final String STR_DIALOG_FEEDBACK_FAIL_TITLT = "提示：反馈失败";
    public static final String STR_DIALOG_CHECKCOMMON_TITLE = "为保证正常练习，请加载素材文件";
    public static final String STR_DIALOG_HINT = "提示";
    // logined 
    public static final String STR_LOGIN_CHANGPHONE_TITLE = "更换手机号";
    public static final String STR_LOGIN_PWD_6_2  = "密码长度需要大于6";
    
    public static final String STR_LOGIN_PHONE_FORMAT_ERROR = "手机号码格式不正确";

    public static final String STR_LOGIN_AUTHCODE_4 = "验证码为4位数字";
    public static final String STR_LOGIN_RESET_PWD_SUCCESS = "密码重置成功";

    public static final String STR_PHONE = "手机号码";
    public static final String STR_PHONE_NUMBER_HAVE_REGISTERED_TITLE = "手机号码已注册";
    public static final String STR_PHONE_NUMBER_HAVE_REGISTERED_MESSAGE = "该手机号码已注册，请直接登录";
    // edit_USERINFO
    public static final String STR_ME_EDIT_NAME_TOLONG = "名字太长了噢";

    // 错误信息
    public static final String STR_DOWNLOAD_ERROR = "下载失败";
    public static final String STR_DOWNLOAD_ERROR_URL = "下载地址错误";

    public static final String STR_UTILS_ZIP_ERROR = "此压缩文件不合法,可能被损坏.";

    public static final String STR_UTILS_NET_ERROR = "网络连接异常";

    public static final String STR_DOWNLOAD_STATUS_WAIT = "等待下载";
    public static final String STR_DOWNLOAD_STATUS_JOIN = "已加载到下载任务中";
    public static final String STR_DOWNLOAD_STATUS_ING = "正在下载";
    public static final String STR_DOWNLOAD_STATUS_DONE = "下载完成";

    public static final String STR_LEARN_LAST_STUDY = "上次练习到";
    public static final String STR_LEARN_NO_OPEN_MEMBER = "升级成为高级用户";
    public static final String STR_LEARN_VIP_EXPIRE = "特权已过期";
    public static final String STR_LEARN_HAVE_FINISH_ALL = "已全部完成";
    /**
     * A %d template, so String.format needs an integer argument; a String argument throws
     * IllegalFormatConversionException. With 3 it reads as three pending tasks.
     */
    public static final String STR_LEARN_HAVE_UNFINISHED_TASK = "有%d个待完成任务";

    /**
     * Contains an HTML font tag with a color. The color shows only if the formatted text is
     * rendered as HTML; otherwise the tags appear literally. %s takes the rank, so 5 reads as
     * fifth place.
     */
    public static final String STR_WORK_MY_RANK = "我排第<font color='#43CB75'>%s</font>名";
    public static final String STR_WORK_RANKING = "练习排行榜";
    public static final String STR_BOOKSYNC_READ_IT_NORMALLY = "请正常朗读";

    public static final String STR_DOWNLOAD_ERROR_100 = "下载文件失败![100]";
    public static final String STR_MAIN_DEVICE_UNAVAILABLE = "存储设备已满或不可用";

    public static final String STR_DOWNLOAD_ERROR_001 = "下载文件失败![001]";

    public static final String STR_DOWNLOAD_ERROR_002 = "下载文件失败![002]";

    public static final String STR_DOWNLOAD_ERROR_003 = "下载文件失败![003]";
    public static final String STR_DOWNLOAD_ERROR_004 = "下载文件失败![004]";

    public static final String STR_DOWNLOAD_ERROR_005 = "下载文件失败![005]";
    public static final String STR_DOWNLOAD_ERROR_006 = "请检查网络后重试![006]";

    public static final String STR_DOWNLOAD_ERROR_007 = "网络连接错误，请重试[007]";
    public static final String STR_DOWNLOAD_ERROR_008 = "下载失败,重新下载[008]";
    // 更新升级
    public static final String STR_UPDATE_SD_NOTEXITS = "没有检测到SDCard，没法在线升级。";
    /**
     * A %s template for the new version name. Because it uses %s, any argument type is accepted.
     */
    public static final String STR_UPDATE_SOFT_VERSION = "发现新版本:%s";
    public static final String STR_UPDATE_SOFT_NO = "已经是最新版本";

    public static final String STR_UPDATE_NET_ERROR = "网络异常，请检查！";
    public static final String STR_COMFIRM = "确认";

    // me
    public static final String STR_ME_EDIT_NAME_TITLE = "修改姓名";
    public static final String STR_ME_EDIT_NAME_EMPTY = "用户名不能为空";
    public static final String STR_ME_ADDECARD_ACCOUNT_EMPTY = "E卡账号不能为空";
    public static final String STR_ME_ADDECARD_PWD_EMPTY = "E卡密码不能为空";
    public static final String STR_ME_FEEDBACK_CONTENT_EMPTY = "反馈内容不能为空";
    public static final String STR_ME_FEEDBACK_SUCCESS = "反馈成功";
    public static final String STR_ME_EDIT_USERINFO_TITLE = "修改资料";
    
    public static final String STR_BETA = "内测";
    public static final String STR_HD = "灰度";

    public static final String STR_USE_TIME = "已用时";
    public static final String STR_FINISH_TIME = "完成用时";
    public static final String STR_NOT_COMMIT = "未交卷";
    public static final String JUMP_URL_TIPS = "跳转中  ";
    public static final String STR_SYNC_MISSION = "同步闯关";
    /**
     * Wraps the %s day count in bold and colored HTML. Like the rank text, it needs HTML
     * rendering; the next constant does the same with a color only.
     */
    public static final String STR_LEARN_VIP_EXPIRE_TIME = "特权剩余<b><font color='#FF6268'>%s</font></b>天";
    public static final String STR_VIP_EXPIRE_TIME = "还有<font color='#FF6268'>%s</font>天到期";
    public static final String STR_MAIN_MYTASK_STATUS_EXPIRE = "已过期";
    /**
     * %s takes the number of parts. Unlike the %d templates, it also accepts a String such as "4"
     * without throwing.
     */
    public static final String STR_TOTAL_PART = "共%s个部分";
    public static final String STR_ETS_SECONDARY_TIP = "你输入的是E听说中学E卡哦，请使用E听说中学激活";
    public static final String STR_OPEN_ETS_SECONDARY = "前往E听说中学";
    public static final String STR_DOWNLOAD_ETS_SECONDARY = "下载E听说中学";

    public static final String STR_HAVE_USER_NAME_VALIDATE = "您已实名认证";
    
    public static final String STR_ADD_ADDTEACHER_TITLE = "加入班级";
    public static final String STR_ADD_TEACHERACCOUNT_FORMATERROR = "输入格式错误";
    public static final String STR_ADD_TEACHERACCOUNT_EMPTY = "老师账号不能为空";
    public static final String STR_ADD_ADD_MSG = "加入";
    public static final String STR_AUTHCODE_ERROR = "验证码错误";

    public static final String STR_ADD_CONFIRMCLASS_TITLE = "选择你的班级";
    public static final String STR_ADD_SELECTCLASS = "请选择班级";

    public static final String STR_ADD_EDITSTUDENT_TITLE = "完善信息";
    public static final String STR_ADD_STU_NAME_EMPTY = "学生姓名不能为空";
    public static final String STR_ADD_STU_NO_EMPTY = "学号不能为空";
    public static final String STR_ADD_STU_SUCCESS = "成功加入班级";
    public static final String STR_ADD_CLASS_LOCKED_TIP = "班级已被老师设为无法加入";

    public static final String STR_MAIN_MAIN_TITLE = "主界面";

    public static final String STR_HAVE_OPEN_MEMBER = "已升级";
    public static final String STR_NO_OPEN_MEMBER = "未升级";
    /**
     * Starts with a space so it can follow a name directly, producing a teacher label.
     */
    public static final String STR_ADD_TECH = " 老师";
    public static final String STR_NO_USE_TIME = "无用时记录";
    /**
     * Label pair for activation details. TIME2 starts with a newline, so TIME1 + duration + TIME2
     * + date lays out on two lines.
     */
    public static final String STR_ACTIVATE_MEMBER_TIME1 = "激活时长：";
    public static final String STR_ACTIVATE_MEMBER_TIME2 = "\n有效期至：";
    /**
     * %d takes the number of days. The text ends with "extended to", so the new expiry date is
     * appended after formatting.
     */
    public static final String STR_ACTIVATE_ECARD_TIME = "激活E卡时长%d天，有效期延长至";
    
    public static final String STR_CHOOSE_CLASS_TIP = "请选择你所在的班级";
    
    public static final String STR_BTN_CHANGE = "修改";
    
    /**
     * The embedded newline splits the prompt into two lines: first the request to confirm joining,
     * then the warning that a wrong class receives no exercises.
     */
    public static final String STR_ADD_CLASS_TIP_MSG = "请确定是否加入班级\n加错班级将不能收到练习";
    public static final String STR_ADD_CLASS_TIP_OK = "确认加入";
    public static final String STR_ADD_CLASS_TIP_CANCEL = "暂不加入";
    
    public static final String STR_CLASS = "班";
	/**
	 * Names for a network operator label. STR_NETWORK_NO and STR_NETWORK_UNKNOWN cover the cases
	 * of no operator and one that matches none of the three names.
	 */
	public static final String STR_NETWORK_MOVE = "移动";
	public static final String STR_NETWORK_TELECOM = "电信";
	public static final String STR_NETWORK_UNICOM = "联通";
	public static final String STR_NETWORK_NO = "无";
	public static final String STR_NETWORK_UNKNOWN = "未知";

	//修改学习地区
	public static final String STR_RECOMMEND_RESOURCE_TIP = "为了推荐合适的学习资源，请确认是否选择“%s”地区";
	public static final String STR_CHANGE_REGION_SUCCESS = "已更换成%s地区的学习资源";
	public static final String STR_CHANGE_REGION_TIP = "修改地区会更改对应的学习资源，你确定要修改吗？";
	public static final String STR_CITY_CQ = "重庆市";
	public static final String STR_CITY_BJ = "北京市";
	public static final String STR_CITY_TJ = "天津市";
	public static final String STR_CHANGE_REGION_TITLE = "修改地区";
	/**
	 * Both refusal texts take the region through %s and end with a colon and a newline. This
	 * leaves the support phone number to be appended after formatting, on its own line.
	 */
	public static final String STR_REFUSE_ACTIVATION = "你已经激活%s地区的E卡，不能同时激活两个地区的学习资源，如有疑问请咨询客服电话：\n";
	public static final String STR_REFUSE_CHANGE_REGION = "你已是%s地区的高级用户，不能再修改地区，如有疑问请咨询客服电话：\n";

	/**
	 * Same split as SAFETY_DEVICE_TIP1 and TIP2: the device count goes between TIP1 and TIP2, and
	 * TIP2 adds the warning that devices cannot be unbound.
	 */
	public static final String SAFETY_NEW_DEVICE_TIP1 = "当前手机为新的设备，为了您的账号安全，一个账号最多能在";
	public static final String SAFETY_NEW_DEVICE_TIP2 = "台常用移动设备上使用，不可解绑替换，请勿滥用名额";
	public static final String STR_LOGIN_SAFETY_BTN_2 = "验证并加入常用移动设备";
	public static final String STR_LOGIN_SAFETY_BTN_3 = "加入常用移动设备";
	public static final String STR_NOT_ALLOW_CHANGE_DEVICE = "不可变更设备";
	/**
	 * %s takes the contact the user should ask, e.g. a support phone number.
	 */
	public static final String STR_LOGIN_SAFETY_NUMBER_TIP = "如有疑问请咨询%s";
	public static final String STR_LOGIN_SAFETY_TIP = "您的账号存在被泄漏的风险，为了您的账号安全，需要您进行手机验证";
	public static final String STR_LOGIN_SELECT_PROTECT = "请选择同意用户协议";
	public static final String STR_LOGIN_SAFETY_BTN_1 = "马上验证手机";
	public static final String INPUT_OLD_PHONE = "原手机号：";

	/**
	 * Plain acknowledgement button text with no placeholders.
	 */
	public static final String STR_KOWN = "我知道了";

}
