/*
 * Application-wide constants: keys for passing data between screens, activity result codes,
 * question-type ids and thresholds. Number ranges overlap between groups: exam modes, jump sources
 * and device types all start at 1. A value is only meaningful together with the key it was read
 * from.
 */
package com.zaltator.pupil.utils;

/**
 * 
 * 描述:应用全局常量。
 */

@SuppressWarnings("unused")
public class EtsConstant {
    /** 手机号码正则表达式. */
    public static final String PHONE_REGEX = "^\\d{11}$";

    /** 用于从Login页跳到其它界面的数据key. */
    public static final String KEY_FROM = "k_from";
    
    /** 密码最小长度 */
    public static final int PWD_MIN_LENGTH = 6;

    /** 密码最大长度 */
    public static final int PWD_MAX_LENGTH = 20;

    /**
     * Two values, 0 and 1, for telling apart where a screen was opened from.
     */
    public static final int V_FROM_LOGIN = 0;

    public static final int V_FROM_SET = 1;
    
    public static final int AUTH_CODE_LENGTH = 4;

    /**
     * Plain count with no unit in its name; readers must use the same unit wherever it is applied.
     */
    public static final int SHOW_MIN_TIME = 800;

    /**
     * The RESULT_* codes in the 2xx range are all distinct from one another, so one
     * onActivityResult can switch over them without clashes.
     */
    public static final int RESULT_LOGOUT = 206;

    public static final int RESULT_ADD_CLASS_SUCCESS = 207;

    public static final int RESULT_PRIVACY_AGREE = 228;

    /** 重新开始任务. */
    public static final int RESULT_RESTART_MISSION = 233;
    /** 修改任务. */
    public static final int RESULT_REVISE_MISSION = 234;

    public static final int RESULT_MISSION_BACK_ANSWER = 235;

    public static final int RESULT_MISSION_BACK_EXAM = 236;

    public static final int RESULT_MISSION_BACK_TO_MAP = 237;

    /**
     * Six exam modes numbered 1 to 6. They overlap with KEY_MISSION_FROM_* (1 to 4), so the number
     * alone cannot show which group a value belongs to.
     */
    public static final int KEY_MISSION_EXAM_HOMEWORK = 1;
    public static final int KEY_MISSION_EXAM_PRACTICE_START = 2;
    public static final int KEY_MISSION_EXAM_PRACTICE_RESTART = 3;
    public static final int KEY_MISSION_EXAM_PRACTICE_REVISE = 4;
    public static final int KEY_MISSION_EXAM_BACK_REVISE = 5;
    public static final int KEY_MISSION_EXAM_BACK_RESTART = 6;

    public static final int KEY_MISSION_FROM_MAP = 1;

    public static final int KEY_MISSION_FROM_WORDDETAIL = 2;

    public static final int KEY_MISSION_FROM_ANSWER = 3;

    public static final int KEY_MISSION_FROM_EXAM = 4;

    public static final String KEY_MISSION_USE_TIME = "key_mission_use_time";

    public static final String KEY_MISSION_JUMP_FROM = "key_mission_jump_from";

    public static final String KEY_MISSION_EXAM_TYPE = "key_mission_exam_type";

    public static final String KEY_MISSION_BOOK_NAME = "key_mission_book_name";

    public static final String KEY_MISSION_BOOK_ID = "key_mission_book_id";

    public static final String KEY_MISSION_GRADE_TERM = "key_mission_grade_term";

    public static final String KEY_MISSION_UNIT_NAME = "key_mission_unit_name";

    /** 资源页面是否显示最后一题. */
    public static final String KEY_MISSION_LAST_ONE = "key_mission_last_one";

    public static final String KEY_MISSION_UNIT_ID = "key_mission_unit_id";

    /** 答题的第几题. */
    public static final String KEY_MISSION_QUESTION_INDEX = "key_mission_question_index";

    /** 答题界面题目列表. */
    public static final String KEY_QUESTION_DATA_LIST = "key_question_data_list";

    /** 答题界面题目索引. */
    public static final String KEY_QUESTION_INDEX = "key_question_index";

    /** 进入答题前的第几个单元（确认进入答题时的单元）. */
    public static final String KEY_MISSION_UNIT_INDEX = "key_mission_unit_index";

    /** 子集btnID. */
    public static final String KEY_MISSION_SET_ID = "key_mission_set_id";

    public static final String KEY_HOMEWORK_ID = "key_homework_id";

    public static final String KEY_HOMEWORK_DATABEAN = "key_homework_databean";

    /**
     * Progress runs up to 100, so a value here is a percentage of completion.
     */
    public static final int MAX_COMPLETE_PROG = 100;

    public static final String KEY_LOGIN_PHONE = "key_login_phone";

    /** 显示Tab-待完成作业. */
    public static final int TAB_TASK_ON_UNFINSHED = 1;

    /** 显示Tab-历史作业. */
    public static final int TAB_TASK_HISTORY = 2;

    public static final String KEY_GO_TAB_TASK = "key_go_tab_task";

    public static final String KEY_GO_TAB_LEARN = "key_go_tab_learn";

    public static final String KEY_HOMEWORK_LIST_DATA = "key_homework_list_data";

    /** 状态栏弹窗. */
    public static final String KEY_NOTIFY_ACTION = "key_notify_action";

    public static final String KEY_NOTIFY_ECARD_ID = "key_notify_ecard_id";

    public static final String KEY_ADD_TEACHER_BIND_RESID = "key_add_teacher_bind_resid";

    /** 添加老师显示帐号. */
    public static final String KEY_ADD_TEACHER_ACCOUNT = "key_add_teacher_account";

    public static final String KEY_ADD_TEACHER_BIND_PARENTID = "key_add_teacher_bind_parentid";

    /** 添加老师参数判断. */
    public static final String KEY_TEACHER_CLASSRES_BEAN = "key_teacher_classres_bean";

    public static final String KEY_URL = "key_url";

    public static final String KEY_ADD_CLASS = "key_add_class";

    public static final String KEY_ADD_TEACHER = "key_add_teacher";

    public static final String KEY_ADD_TEACHER_CLASSID = "key_add_teacher_classid";

    public static final String KEY_SAFETY_TICKET = "key_safety_ticket";

    public static final String KEY_MSG_CENTER_DATA = "key_msg_center_data";

    public static final String KEY_RESOURCE_ADD_INFO_V2_RES = "key_resource_add_info_v2_res";

    public static final String UPDATE_USERNAME = "update_username";

    public static final String SAFETY_DEVICE_TYPE = "safety_device_type";

    /**
     * Device states numbered 1 to 4, matched against the value stored under SAFETY_DEVICE_TYPE.
     */
    public static final int DEVICETYPE_NEW = 1;

    public static final int DEVICETYPE_CHANGE = 2;

    public static final int DEVICETYPE_NONE = 3;

    public static final int DEVICETYPE_NEW_NO_CODE = 4;

    public static final int RESULT_MSG_CENTER_BACK = 223;

    /**
     * Negative, so it differs from every other int constant in this class, all of which are 0 or
     * more.
     */
    public static final int KEY_NOT_HAVE_RESOUCE = -1;

    /**
     * Question types numbered 1 to 13 with no gaps and no repeats; a new type needs the next free
     * number.
     */
    public static final int QUESTION_WORD_REPEAT = 1;

    public static final int QUESTION_BOOK_REPEAT = 2;

    public static final int QUESTION_SENTENCE_REPEAT = 3;

    public static final int QUESTION_BOOK_READ = 4;

    public static final int QUESTION_BOOK_RECITE = 5;

    public static final int QUESTION_LISTEN_CHOICE = 6;

    public static final int QUESTION_PICTURE_CHOICE = 7;
    //看中文选英语

    public static final int QUESTION_TRANSLATE_CHOICE = 8;
    //连词成句

    public static final int QUESTION_WORD_SORT_LISTEN = 9;

    public static final int QUESTION_WORK_SPELL_LISTEN = 10;

    public static final int QUESTION_CONNECT_WORD = 11;
    //听句子选择

    public static final int QUESTION_SENTENCE_HEAR = 12;
    //看图说话

    public static final int QUESTION_PICTURE_SPEAK = 13;

    public static final int RESULT_MISSION_FLUSH_MAP = 232;

    public static final int RESULT_MISSION_BACK_HOMEWORK = 230;

    public static final int RESULT_MISSION_FINISH_HOMEWORK = 231;

    /**
     * Kept as the String "3", not an int, so it must be compared by string content.
     */
    public static final String E_CARD_EXPIRE = "3";

    /**
     * Counts above 99 are capped for display.
     */
    public static final int MSG_MAX = 99;

    public static final int RESULT_ECARD_ADD_HAS = 204;

    public static final int FILE_CHOOSER = 110;

    /**
     * Score bands in descending order: 80 and up ranks above 60, so a score of 75 clears
     * SCORE_GOOD but not SCORE_EXCELLENT.
     */
    public static final int SCORE_EXCELLENT = 80;

    public static final int SCORE_GOOD = 60;

    public static final int RESULT_ECARD_RECOMMEND_FINISH = 208;

}
