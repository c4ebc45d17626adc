/*
 * Key names for values stored in the shared system preferences. SysSharePrefUtils.clear keeps
 * several of them, including the policy, complaint, name-check, comment, strategy-update and
 * privacy-version keys, and it erases any other key stored there.
 */
package com.zaltator.pupil.utils;

public class SysSharePrefConstant {
    public static final String KEY_TASK_EXP_TOAST = "key_task_exp_toast";// 经验值toast信息

    //首选题库信息
    public static final String KEY_BOOK_UNIT_NAME = "key_book_unit_name";//首选题库名
    public static final String KEY_BOOK_UNIT_ID = "key_book_unit_id";//首选题库ID

    //已添加老师信息
    public static final String ADD_ALEARD_TEACHER = "add_aleard_teacher";

    /**
     * The three tab keys share a naming pattern, one for each tab.
     */
    public static final String TAB_TASK_FLUSH_DATA = "tab_task_flush_data";
    public static final String TAB_LEARN_FLUSH_DATA = "tab_learn_flush_data";
    public static final String TAB_ME_FLUSH_DATA = "tab_me_flush_data";

    /**
     * =======================阅读能通过id直接获取文件============
     */
    /**
     * 阅读能通过id保存相应的phprul地址到本地，在直接可以通过id读取文件下载下来
     */
    public static final String KEY_COMMON_URL_FILE_PATH = "key_common_url_file_path";
    /**
     * Paired with KEY_COMMON_URL_FILE_PATH above, this one for the network address.
     */
    public static final String KEY_COMMON_URL_FILE_PATH_NET = "key_common_url_file_path_net";

    public static final String KEY_RESOURCE_ALLNAME = "key_resource_allname";

    /**
     * 阅读电子书
     */
    public static final String KEY_RESOURCE_EXMA_AREA_ID = "key_resource_exma_area_id";
    public static final String KEY_RESOURCE_EXMA_RES_ID = "key_resource_exma_res_id";

    /**
     * =======================阅读能通过id直接获取文件============
     */

    /**
     * 保存电子卡是否是语文,如果是语文上传答案,数学成绩
     */
    public static final String KEY_E_CARD_STATUS = "key_e_card_status";

    /**
     * 电子卡所需要的字段
     */
    public static final String KEY_RESOURCE_CLASS_ID = "key_resource_class_id";
    public static final String KEY_RESOURCE_ECARD_PARENT_ID = "key_resource_ecard_parent_id";

    // 检测上次音量设置是否过大
    public static final String KEY_CHECK_AUDIO_VOLUME = "key_check_audio_volume";

    /*******************************服务器控制台***************************************/
    public static final String SP_CONFIG_POLICY_CONTROL = "sp_config_policy_control";/** 政策紧急控制相关信息 */

    /**
     * This key and the three below it are on the keep list in SysSharePrefUtils.clear, so they
     * survive a clear.
     */
    public static final String SP_CONFIG_USER_COMPLAIN = "sp_config_user_complain";/** 点击投诉是否需要用户信息 */

    public static final String SP_CONFIG_NAME_VALIDATE = "sp_config_name_validate";/** 支付宝打款, 是否进行姓名校验 */

    public static final String SP_CONFIG_NAME_REMIND = "sp_config_name_remind";/** 支付宝打款, 是否进行姓名提示 */
    public static final String SP_CONFIG_EDU_COMMENT = "sp_config_edu_comment";/** 如果开启, 会在所有教育页面底部展示评论功能 */

    public static final String SP_CONFIG_UPDATE_NEW = "sp_config_update_new";/** 是否开启了策略更新 */

    /**
     * Not on the keep list, so SysSharePrefUtils.clear removes it, as it does the keys that
     * follow.
     */
    public static final String SP_CONFIG_EXPIRE_DAYS_REMIND = "sp_config_expire_days_remind";/** 学币到期单独提醒的时间 */

    public static final String SP_CONFIG_MOBILE_DEVICE_NUMBER = "sp_config_mobile_device_number";/** 限制绑定手机设备数量 */

    /**
     * The stored string starts with "sys_" rather than "sp_", so search by the value and not only
     * by the constant name.
     */
    public static final String SP_CENTER_MSG_NUM = "sys_center_msg_num";/*消息中心数据获取后保存到此数据中 方便其他地方判断数量*/

    public static final String CUSTOMER_SERVICE_PHONE = "customer_service_phone";/** 展示学生端的客服电话 */

    /**
     * 隐私版本
     */
    public static final String KEY_PRIVACY_VERSION = "key_privacy_version";

    /**
     * 未完成作业数量，用于在指定界面mark的展示
     */
    public static final String  KEY_UNFINISHED_WORK_NUM = "key_unfinished_work_num";
}
