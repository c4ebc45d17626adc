/*
 * Static helpers for per-user settings, server config, URL building and cached list data. Most
 * values live in SysSharePrefUtils or ETSCache, and many keys end with the current user's phone
 * from EtsApplication.userInfo, so that object must be set before those calls.
 * setSystemConfigBeanInfo copies server config into preferences, and the isOpen/getConfig readers
 * return their defaults until it has run. isWorkNotPractice and isExamUnClock raise the tab
 * refresh flags that the tab getters later read. List data is written to the cache on a background
 * thread through ThreadUtils and read back synchronously.
 */
package com.zaltator.pupil.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zaltator.pupil.cache.ETSCache;
import com.zaltator.pupil.model.bean.ProductListBean;
import com.zaltator.pupil.model.bean.SystemConfigBean;
import com.zaltator.pupil.model.wheel.CityItem;
import com.zaltator.pupil.model.wheel.ProvinceItem;
import com.zaltator.pupil.request.downloadfile.DownloadFileHelper;
import com.zaltator.pupil.request.homework.HomeworkListRes;
import com.zaltator.pupil.request.msg.NotifyListRes;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EtsUtils {
    private static final String LOG_TAG = "EtsUtils";

    public static String getResourceId() {
        return EtsApplication.userInfo.getResourceId();
    }

    public static int getResCurrId() {
        String resId = EtsApplication.userInfo.getResourceId();
        // An empty resource id maps to -1; otherwise the parsed value is returned, so "12" gives
        // 12. getResUnFinishedWorkNum treats any value of 0 or less as no resource.
        return StringUtils.strEmpty(resId) ? -1 : StringUtils.parseInt(resId);
    }

    public static String getResEcardParentId() {
        return SysSharePrefUtils.getStrVal("key_resource_ecard_parent_id", "");
    }

    public static void setResClassId(String classId) {
        // Null or empty is stored as "-1", the same as the getter's default, so a cleared id and a
        // never-set id read back alike.
        SysSharePrefUtils.putStr("key_resource_class_id", TextUtils.isEmpty(classId) ? "-1" : classId);
    }

    public static String getResClassId() {
        return SysSharePrefUtils.getStrVal("key_resource_class_id", "-1");
    }

    public static void setEcardStatus(String ecardStatus) {
        // The phone suffix gives each user on the device a separate status entry.
        SysSharePrefUtils.putStr("key_e_card_status" + EtsApplication.userInfo.getPhone(), ecardStatus);
    }

    public static boolean getIsAddTeacher() {
        // This flag is device-wide rather than per phone, and getResUnFinishedWorkNum needs it set
        // before it returns a stored count.
        return SysSharePrefUtils.getBoolean("add_aleard_teacher", false);
    }

    public static void setIsAddTeacher(boolean isAddTeacher) {
        SysSharePrefUtils.putBoolean("add_aleard_teacher", isAddTeacher);
    }

    public static String getCustomerServicePhone() {
        return SysSharePrefUtils.getStrVal("customer_service_phone", "");
    }

    private static void setCustomerServicePhone(String phone) {
        SysSharePrefUtils.putStr("customer_service_phone", phone);
    }

    private static void setConfigExpireDaysRemind(String days) {
        // The days string is parsed to an int. getEcardExpiredDay treats 0, which is also the
        // default when nothing is stored, as reminders turned off.
        SysSharePrefUtils.putInt("sp_config_expire_days_remind", StringUtils.parseInt(days));
    }

    private static int getConfigExpireDaysRemind() {
        return SysSharePrefUtils.getInt("sp_config_expire_days_remind", 0);
    }

    public static String getConfigMobilDeviceNumber() {
        return SysSharePrefUtils.getStrVal("sp_config_mobile_device_number", "");
    }

    public static void setConfigMobilDeviceNumber(String nums) {
        SysSharePrefUtils.putStr("sp_config_mobile_device_number", nums);
    }

    public static String getConfigPolicyControl() {
        // Defaults to "1" while no server config has been stored.
        return SysSharePrefUtils.getStrVal("sp_config_policy_control", "1");
    }

    public static void setConfigPolicyControl(String policyControl) {
        SysSharePrefUtils.putStr("sp_config_policy_control", policyControl);
    }

    public static boolean isOpenUserComplain() {
        String value = SysSharePrefUtils.getStrVal("sp_config_user_complain", "1");
        // Only the exact string "1" enables the feature, and the default is "1", so it stays on
        // until the server config stores something else.
        return "1".equals(value);
    }

    public static void setConfigUserComplain(String userComplain) {
        SysSharePrefUtils.putStr("sp_config_user_complain", userComplain);
    }

    public static boolean isOpenNameValidate() {
        String value = SysSharePrefUtils.getStrVal("sp_config_name_validate", "1");
        return "1".equals(value);
    }

    public static void setConfigNameValidate(String realNameValidate) {
        SysSharePrefUtils.putStr("sp_config_name_validate", realNameValidate);
    }

    public static boolean isOpenNameRemind() {
        String value = SysSharePrefUtils.getStrVal("sp_config_name_remind", "1");
        return "1".equals(value);
    }

    public static void setConfigNameRemind(String realNameValidate) {
        SysSharePrefUtils.putStr("sp_config_name_remind", realNameValidate);
    }

    public static boolean isOpenEduComment() {
        String value = SysSharePrefUtils.getStrVal("sp_config_edu_comment", "1");
        return "1".equals(value);
    }

    public static void setConfigEduComment(String realNameValidate) {
        SysSharePrefUtils.putStr("sp_config_edu_comment", realNameValidate);
    }

    private static void setConfigEduRealNameRemindText(String text) {
        // This text goes to the ETSCache data cache, not to shared preferences like the other
        // config values.
        ETSCache.getDataCache().put("edu_real_name_remind_text", text);
    }

    public static String getConfigEduRealNameRemindText() {
        return ETSCache.getDataCache().getAsString("edu_real_name_remind_text");
    }

    public static boolean isConfigUpdateNewMethod() {
        String value = SysSharePrefUtils.getStrVal("sp_config_update_new", "1");
        return "1".equals(value);
    }

    public static void setConfigUpdateNewMethod(String newMethod) {
        SysSharePrefUtils.putStr("sp_config_update_new", newMethod);
    }

    public static void setSystemConfigBeanInfo(SystemConfigBean systemConfigBean) {
        // A null bean leaves every previously stored value unchanged.
        if (systemConfigBean != null) {
            setCustomerServicePhone(systemConfigBean.getCustomerServicePhone());
            setConfigExpireDaysRemind(systemConfigBean.getExpireDaysRemind());
            setConfigPolicyControl(systemConfigBean.getMobileEduPolicyControl());
            setConfigUserComplain(systemConfigBean.getMobileOfficialUserComplain());
            setConfigNameValidate(systemConfigBean.getMobileRealNameValidate());
            setConfigNameRemind(systemConfigBean.getMobileRealNameRemind());
            setConfigEduComment(systemConfigBean.getMobileEduComment());
            setConfigEduRealNameRemindText(systemConfigBean.getEduRealNameRemindText());
            setConfigUpdateNewMethod(systemConfigBean.getMobileUpdateNewMethod());
        }
    }

    /**
     * Returns true for any of the three listed codes and then also sets the learn and work tab
     * refresh flags so those tabs reload. Any other code returns false and leaves the flags as
     * they are.
     */
    public static boolean isWorkNotPractice(String errorCode) {
        boolean isNotPractice = false;
        if (StringUtils.equals2Str("91002", errorCode)
                || StringUtils.equals2Str("91007", errorCode)
                || StringUtils.equals2Str("91006", errorCode)) {
            isNotPractice = true;
            EtsUtils.setLearnTabFlushFlag(true);
            EtsUtils.setWorkTabFlushFlag(true);
        }

        return isNotPractice;
    }

    /**
     * Same pattern as isWorkNotPractice, but for a single code.
     */
    public static boolean isExamUnClock(String errorCode) {
        boolean isExamUnClock = false;
        if (StringUtils.equals2Str("40020", errorCode)) {
            isExamUnClock = true;
            EtsUtils.setLearnTabFlushFlag(true);
            EtsUtils.setWorkTabFlushFlag(true);
        }
        return isExamUnClock;
    }

    /**
     * Builds one ProvinceItem per map key, with one CityItem per city name, so the order follows
     * the map that JsonUtils returns.
     */
    public static List<ProvinceItem> parseProvinceMaptoList() {
        List<ProvinceItem> mData = new ArrayList<>();
        try {
            Map<String, String[]> provinceNameData = getLocalProvinceNameData();
            for (String provinceName : provinceNameData.keySet()) {//遍历map的键
                ProvinceItem provinceItem = new ProvinceItem();
                provinceItem.setProvinceName(provinceName);
                List<CityItem> mCityData = new ArrayList<>();
                for (String cityName : provinceNameData.get(provinceName)) {
                    CityItem cityItem = new CityItem();
                    cityItem.setCityName(cityName);
                    mCityData.add(cityItem);
                }
                provinceItem.setmCityData(mCityData);
                mData.add(provinceItem);
            }
        } catch (Exception e) {
            // Any failure, such as an unreadable asset, a null map or a null city array, discards
            // the partly built list, so callers get an empty list and never a partial one.
            mData.clear();
        }

        return mData;
    }

    /**
     * 获取本地省份城市名称数据
     */
    private static Map<String, String[]> getLocalProvinceNameData() {
        String jsonFileName = "province_city_name.json";
        // The anonymous TypeToken subclass captures the generic type, so the JSON can be read as
        // Map<String, String[]>.
        Type type = new TypeToken<Map<String, String[]>>() {
        }.getType();

        return JsonUtils.fromMapJson(FileUtils.readAssert2Str(jsonFileName), type);
    }

    /**
     * 获取本地存储省份对应id
     */
    public static Map<String, String> getLocalProvinceIdData() {
        String jsonFileName = "province_city_id.json";
        Type type = new TypeToken<Map<String, String>>() {
        }.getType();

        // Unlike parseProvinceMaptoList, this method catches nothing, so failures from reading or
        // parsing reach the caller.
        return JsonUtils.fromMapJson(FileUtils.readAssert2Str(jsonFileName), type);
    }

    public static Intent getStartIntent(Context context) {
        Intent intent = new Intent(context, MainTabAct.class);
        return intent;
    }

    /**
     * 检查微信是否安装
     */
    public static boolean isWeixinAvilible(Context context) {
        final PackageManager packageManager = context.getPackageManager();// 获取packagemanager
        // Flag 0 asks for no extra package details. The loop then scans names linearly and returns
        // on the first match with the fixed package name.
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);// 获取所有已安装程序的包信息
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mm")) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 获取指定字符前的url
     */
    public static String getKeyUrl(String src) {
        if (!StringUtils.strEmpty(src)) {
            // Drops the query part, so "a/b?x=1" becomes "a/b". A string without "?" comes back
            // unchanged, and null or empty input is returned as is.
            int index = src.indexOf("?");
            if (index != -1) {
                src = src.substring(0, index);
            }
        }
        return src;
    }

    /**
     * 获取httpheader中的信息
     */
    public static Map<String, String> getExtraHeaders() {
        // Capacity 2 fits the two fixed entries. A new map is built on each call, so a caller can
        // change its copy.
        HashMap<String, String> extraHeaders = new HashMap<>(2);
        extraHeaders.put("Referer", "https://www.learning-portal.example");
        extraHeaders.put("Author", "123");
        return extraHeaders;
    }

    /**
     * 获取商品详情url
     */
    public static String getProductDetailUrl(ProductListBean.Product product, String mResId) {
        String buyIndexUrl = SystemConstant.BUY_ECARD_COMFIRM_URL;
        // product.getId() is read only when mResId is non-empty; otherwise the plain confirm URL
        // is used and the product is not touched.
        if (!StringUtils.strEmpty(mResId)) {
            buyIndexUrl = buyIndexUrl + "?id=" + product.getId();
        }
        // The whole callback is encoded before it becomes a query value, so its own "?" and "="
        // don't split the outer query, e.g. "X?id=5" is encoded and then appended after
        // callback_url=.
        buyIndexUrl = StringUtils.toURLEncoded(buyIndexUrl);
        String officialWebSiteUrl = SystemConstant.BUY_ECARD_OFFICE_WEBSITE_LOGIN_URL
                + "?client_token=" + EtsApplication.userInfo.getToken() + "&callback_url=" + buyIndexUrl;
        // 日志中不输出client_token
        FileLogUtils.i(LOG_TAG, "getProductDetailUrl: callback_url=" + buyIndexUrl);
        return officialWebSiteUrl;
    }

    public static String getProductListUrl() {
        String buyIndexUrl = SystemConstant.BUY_ECARD_INDEX_URL;
        buyIndexUrl = StringUtils.toURLEncoded(buyIndexUrl);
        String officialWebSiteUrl = SystemConstant.BUY_ECARD_OFFICE_WEBSITE_LOGIN_URL
                + "?client_token=" + EtsApplication.userInfo.getToken() + "&callback_url=" + buyIndexUrl;
        return officialWebSiteUrl;
    }

    public static String getUserAgentStr() {
        return "ets100.android.app|version==" + VersionUtils.getVersionCode();
    }

    public static String getUserAgentStrWithHeight() {
        // The fixed status and title heights and the host are appended to the base agent string
        // that getUserAgentStr builds.
        String userAgentStr = "ets100.android.app|version==" + VersionUtils.getVersionCode()
                + "|statusHeight==25|titleHeight==45"
                + "|domain==" + SystemConstant.HOST_IP;
        FileLogUtils.i(LOG_TAG, "getUserAgentStrWithHeight = " + userAgentStr);
        return userAgentStr;
    }

    public static void setResUnFinishedWorkNum(int mNum) {
        SysSharePrefUtils.putInt(getResUnFinishedWorkNumKey(), mNum);
    }

    public static int getResUnFinishedWorkNum() {
        // The getter has a side effect: when the resource id is 0 or less, or no teacher has been
        // added, it writes 0 over the stored count. For example, an empty resource id parses to
        // -1, so 0 is stored and 0 is returned.
        int num = 0; // 只有开通了副资源，并且添加了老师数据有效
        long classId = getResCurrId();
        if (classId > 0 && getIsAddTeacher()) {
            num = SysSharePrefUtils.getInt(getResUnFinishedWorkNumKey(), 0);
        } else {
            setResUnFinishedWorkNum(0);
        }

        return num;
    }

    private static String getResUnFinishedWorkNumKey() {
        // The key combines the ecard parent id and the phone, so each user and parent pair keeps
        // its own count.
        return "key_unfinished_work_num_" + getResEcardParentId() + "_" + getUserPhone();
    }

    private static String getUserPhone() {
        return EtsApplication.userInfo.getPhone();
    }

    public static void downloadAvatar(String avatarPath) {
        // Saves into the image cache directory. Only onResponse acts, storing the local file path
        // as the user's avatar; a failure changes nothing.
        DownloadFileHelper.getInstance().downloadFileWithoutToast(avatarPath, FileDirUtils.getCacheImgDir(), new DownloadFileHelper.DownloadFileListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFailure(String msg) {

            }

            @Override
            public void onResponse(String filePath) {
                EtsApplication.userInfo.setUserAvatar(filePath);
            }

            @Override
            public void onProgress(long read, long total) {

            }
        });
    }

    public static String getEngineAreaStr(String resId) {
        // The key joins "engine_area", resId and the phone with no separator, and it is read from
        // the temp cache, not the data cache.
        String area = ETSCache.getTempCache().getAsString("engine_area" + resId + EtsApplication.userInfo.getPhone());
        return area;
    }

    public static int getCenterMsgNum() {
        return SysSharePrefUtils.getInt("sys_center_msg_num_" + EtsApplication.userInfo.getPhone(), 0);
    }

    public static void setCenterMsgNum(int num) {
        SysSharePrefUtils.putInt("sys_center_msg_num_" + EtsApplication.userInfo.getPhone(), num);
    }

    public static String getEcardExpiredDay() {
        String expireDaysStr = EtsApplication.userInfo.getUserVipExpireTime();
        int expireDays = getConfigExpireDaysRemind();
        return getEcardExpiredDay(expireDaysStr, expireDays);
    }

    private static String getEcardExpiredDay(String expireStr, int configExpireDaysRemind) {
        String mEcardExpiredDayNum = "";
        // Returns "" unless the expiry string is non-empty, the remind window is positive and the
        // expiry is still in the future. For example, with a window of 7, an expiry 3 days ahead
        // gives "3", one 10 days ahead gives "", and a past expiry gives "".
        if (!TextUtils.isEmpty(expireStr) && configExpireDaysRemind > 0) {
            long currentTimeStamp = System.currentTimeMillis();
            long mExpireDaysTimeStamp = DateUtils.parseDateStr2Long(expireStr);
            if (mExpireDaysTimeStamp > currentTimeStamp) {
                int space = Math.abs(DateUtils.getDaySpacing(mExpireDaysTimeStamp, new Date(currentTimeStamp)));
                if (space <= configExpireDaysRemind) {
                    mEcardExpiredDayNum = "" + space;
                }
            }
        }
        return mEcardExpiredDayNum;
    }

    public static void setHomeworkListData(final HomeworkListRes data, final int status) {
        // 异步操作
        ThreadUtils.execute(new Runnable() {
            public void run() {
                // The key holds both phone and status, so each status list is cached separately.
                // Because the write happens on another thread, an immediate getHomeworkListData
                // call may still see the older value.
                ETSCache.getDataCache().put("key_homework_list_data_" + EtsApplication.userInfo.getPhone() + "_" + status, JsonUtils.toJson(data));
            }
        });

    }

    public static HomeworkListRes getHomeworkListData(int status) {
        String str = ETSCache.getDataCache().getAsString("key_homework_list_data_" + EtsApplication.userInfo.getPhone() + "_" + status);
        return JsonUtils.fromJson(str, HomeworkListRes.class);
    }

    public static void setNotifyListData(final NotifyListRes data) {
        // 异步操作
        ThreadUtils.execute(new Runnable() {
            public void run() {
                // Written asynchronously like the homework list, keyed only by phone.
                ETSCache.getDataCache().put("key_msg_center_data_" + EtsApplication.userInfo.getPhone(), JsonUtils.toJson(data));
            }
        });
    }

    public static NotifyListRes getNotifyListData() {
        String str = ETSCache.getDataCache().getAsString("key_msg_center_data_" + EtsApplication.userInfo.getPhone());
        return JsonUtils.fromJson(str, NotifyListRes.class);
    }

    /**
     * The tab flags are device-wide booleans that default to false. isWorkNotPractice and
     * isExamUnClock set the learn and work flags.
     */
    public static boolean getLearnTabFlushFlag() {
        return SysSharePrefUtils.getBoolean("tab_learn_flush_data", false);
    }

    public static void setLearnTabFlushFlag(boolean isFlush) {
        SysSharePrefUtils.putBoolean("tab_learn_flush_data", isFlush);
    }

    public static boolean getWorkTabFlushFlag() {
        return SysSharePrefUtils.getBoolean("tab_task_flush_data", false);
    }

    public static void setWorkTabFlushFlag(boolean isFlush) {
        SysSharePrefUtils.putBoolean("tab_task_flush_data", isFlush);
    }

    public static boolean getMeTabFlushFlag() {
        return SysSharePrefUtils.getBoolean("tab_me_flush_data", false);
    }

    public static void setMeTabFlushFlag(boolean isFlush) {
        SysSharePrefUtils.putBoolean("tab_me_flush_data", isFlush);
    }

    public static String getPhone() {
        return EtsApplication.userInfo.getPhone();
    }

    public static String getToken() {
        return EtsApplication.userInfo.getToken();
    }

    public static void setExamResArea(String resId, String area) {
        // Records resId as the current exam resource, then stores the area under a key that
        // includes resId, so getExamArea keeps a separate area for each resource.
        setExamResId(resId);
        setExamArea(resId, area);
    }

    private static void setExamResId(String resId) {
        // Like the area key, the resource id key ends with the phone, so each user has a separate
        // current exam resource.
        SysSharePrefUtils.putStr("key_resource_exma_res_id" + getPhone(), resId);
    }

    public static String getExamResId() {
        return SysSharePrefUtils.getStrVal("key_resource_exma_res_id" + getPhone(), "");
    }

    private static void setExamArea(String resId, String area) {
        SysSharePrefUtils.putStr("key_resource_exma_area_id" + getPhone() + "_" + resId, area);
    }

    public static String getExamArea(String resId) {
        return SysSharePrefUtils.getStrVal("key_resource_exma_area_id" + getPhone() + "_" + resId, "");
    }

    public static String getPrivacyVersion() {
        // Uses the getStrVal overload with no default argument, unlike the other getters here.
        return SysSharePrefUtils.getStrVal("key_privacy_version");
    }

    public static void setPricacyVersion(String version) {
        SysSharePrefUtils.putStr("key_privacy_version", version);
    }

    public static void setBookUnitInfo(String bookUnitId, String bookUnitName) {
        SysSharePrefUtils.putStr("key_book_unit_id", bookUnitId);
        SysSharePrefUtils.putStr("key_book_unit_name", bookUnitName);
    }

    public static String[] getBookUnitInfo() {
        String bookUnitId = SysSharePrefUtils.getStrVal("key_book_unit_id", "");
        String bookUnitName = SysSharePrefUtils.getStrVal("key_book_unit_name", "");

        // Index 0 holds the unit id and index 1 the unit name; each is "" if it was never set.
        String[] unitInfo = new String[2];
        unitInfo[0] = bookUnitId;
        unitInfo[1] = bookUnitName;

        return unitInfo;
    }

    public static String getTaskExpShowToast(String id) {
        String value = SysSharePrefUtils.getStrVal("key_task_exp_toast_" + id, "");
        return value;
    }

    public static void setTaskExpShowToast(String id, String toast) {
        SysSharePrefUtils.putStr("key_task_exp_toast_" + id, toast);
    }

    public static boolean isCheckAudioVolume() {
        // The check is on when the stored value is 0, which is also the default if unset; any
        // other value turns it off.
        int isCheck = SysSharePrefUtils.getInt("key_check_audio_volume", 0);

        return isCheck == 0;
    }

    public static void setCheckAudioVolume(int check) {
        SysSharePrefUtils.putInt("key_check_audio_volume", check);
    }
}
