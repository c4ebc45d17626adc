/*
 * UserInfo holds the logged-in user's profile, and each setter writes both a field and a
 * SysSharePrefUtils entry, so values survive restarts. After login, setUserLoginInfo stores the
 * token, name, phone and region, then hands the rest of the server response to updateUserInfo,
 * which can also be called alone to refresh the profile. Getters follow two patterns: some return
 * the field and read preferences only when it is empty or zero, and others reread preferences on
 * every call, so their field is just the last value read. The avatar bitmap is kept apart in the
 * ETSCache image cache under a key built from the phone, and the level and experience values
 * combine in getCurrentLevelMaxExp.
 */
package com.zaltator.pupil.model.user;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zaltator.pupil.cache.ETSCache;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SysSharePrefUtils;

/**
 * Every instance reads and writes the same preference keys, so a value written through one
 * instance shows up in another's rereading getters, but not in its caching getters once their
 * field is non-empty.
 */
public class UserInfo {

    private static final String LOG_TAG = "UserInfo";
    /**
     * Kept in memory after the first non-empty read; an empty value makes getToken fall back to
     * preferences.
     */
    private String token;
    private String tempPassword;
    private String phone;
    private String teacherFirstName;
    private String teacherGivenName;
    /**
     * Replaced from preferences on every isLogined() call, so setting only this field has no
     * lasting effect.
     */
    private boolean isLogined;

    //登录用户属性
    private static final String LOGIN_USER_AVATAR = "login_user_avatar";
    private static final String LOGIN_USER_TOKEN = "login_user_token";
    private static final String LOGIN_USER_PHONE = "login_user_phone";
    private static final String LOGIN_USER_PWD = "login_user_pwd";
    private static final String LOGIN_USER_NAME = "login_user_name";
    private static final String LOGIN_USER_PROVINCE_NAME="login_user_province_name";
    private static final String LOGIN_USER_PROVINCE_ID="login_user_province_id";
    private static final String LOGIN_USER_CITY_NAME="login_user_city_name";
    private static final String LOGIN_USER_CITY_ID="login_user_city_id";
    private static final String LOGIN_USER_IS_LOGINED = "login_user_is_logined";
    private static final String LOGIN_USER_LEVEL = "login_user_level";
    private static final String LOGIN_USER_EXP = "login_user_exp";
    private static final String LOGIN_USER_VIP_EXPIRE_TIME = "login_user_vip_expire_time";
    private static final String LOGIN_USER_VIP = "login_user_vip";
    private static final String LOGIN_USER_INNER = "login_user_inner";
    private static final String KEY_USER_COVER_LINK = "key_user_cover_link";
    private static final String KEY_RESOURCE_ID = "key_resource_id";
    /**
     * Used as a prefix, with the current resource id appended, so each resource id keeps its own
     * student number entry.
     */
    private static final String KEY_STUDENT_ID = "key_student_id";
    private static final String KEY_STUDENT_CLASS_NAME = "key_student_class_name";
    private static final String KEY_RESOURCE_SCHOOLNAME = "key_resource_schoolname";
    private static final String KEY_FAMILY_PHONE = "key_family_phone";
    private static final String KEY_TEACHER_AVATAR = "key_teacher_avatar";
    private static final String KEY_TEACHER_NAME = "key_teacher_name";
    private static final String KEY_CLASS_NAME = "key_class_name";
    private static final String KEY_TEACHER_NUMBER = "key_teacher_number";
    private static final String KEY_CAN_CHANGE_NAME = "key_can_change_name";
    private static final String KEY_CAN_CHANGE_PHONE = "key_can_change_phone";
    private static final String KEY_OLD_PHONE = "key_old_phone";
    private static final String KEY_LAST_CHANGE_PHONE = "key_last_change_phone";
    private static final String KEY_LAST_EXERCISE_RECORD = "key_last_exercise_record";
    private int userLevel;
    private String userName;
    private String userProvinceName;
    private String userProvinceId;
    private String userCityName;
    private String userCityId;
    private int userVip;
    private int userExp;
    private String userVipExpireTime;
    private String userCoverLink;
    private int userInner;
    private String resourceId;
    private String studentNo;
    private String studentName;
    private String className;
    private String schoolName;
    private String familyPhone;
    private String teacherCover;
    private String teacherName;
    private String teacherNumber;
    private String lastChangePhone;
    private String oldPhone;
    private String exerciseRecord;

    public UserInfo() {
    }

    /**
     * Reads preferences only while the field is null or empty; after logout the field is "" and
     * the stored token is "", so the result stays "".
     */
    public String getToken() {
        if (token == null || token.length() <= 0) {
            token = SysSharePrefUtils.getStrVal(UserInfo.LOGIN_USER_TOKEN);
        }
        return token;
    }

    /**
     * The account id given at login becomes the stored phone, and the temporary password is reset
     * to "". The avatar cache key and the getters that read preferences rely on these writes
     * happening before any later read. A new log file is created only after every profile value is
     * stored.
     */
    public void setUserLoginInfo(UserInfoRes userInfoRes, String accountId) {
        setToken(userInfoRes.getToken());
        setUserName(userInfoRes.getName());
        setPhone(accountId);
        setTempPassword("");
        setUserProvinceName(userInfoRes.getProvinceName());
        setUserProvinceId(userInfoRes.getProvinceId());
        setUserCityName(userInfoRes.getCityName());
        setUserCityId(userInfoRes.getCityId());
        updateUserInfo(userInfoRes);
        FileLogUtils.createNewLogFile();
    }

    /**
     * Refreshes everything except the token, name, phone and region. setResourceId must run before
     * setStudentNo, because the student number is stored under a key built from the current
     * resource id. The teacher number decides both the teacher-name value and the EtsUtils
     * add-teacher flag.
     */
    public void updateUserInfo(UserInfoRes userInfoRes){
        setResourceId(userInfoRes.getResourceId());
        setUserCoverLink(userInfoRes.getCover());
        setUserLevel(userInfoRes.getLevel());
        setUserVip(userInfoRes.getVip());
        setUserExp(userInfoRes.getExp());
        setUserVipExpireTime(userInfoRes.getVipExpireTime());
        setStudentNo(userInfoRes.getStudentNo());
        setStudentName(userInfoRes.getStudentName());
        setSchoolName(userInfoRes.getSchoolName());
        setFamilyPhone(userInfoRes.getFamilyPhone());
        setTeacherAvatarUrl(userInfoRes.getTeacherCover());
        setTeacherNumber(userInfoRes.getTeacherNumber());
        // Plain string concatenation, so grade "G1" and class "3" give "G13班", and a null part is
        // written into the text as "null".
        setClassName(userInfoRes.getGradeName()+userInfoRes.getClassName()+"班");
        setCanChangeName(userInfoRes.getCanChangeName());
        setCanChangePhone(userInfoRes.getCanChangePhone());
        setOldPhone(userInfoRes.getOldPhone());
        setLastChangePhone(userInfoRes.getLastChangePhone());
        setUserInner(userInfoRes.getInner());
        setLastExerciseRecord(userInfoRes.getExerciseRecord());
        //如果没有老师则将老师姓名清空，并设置是否添加了老师的状态
        if (StringUtils.strEmpty(userInfoRes.getTeacherNumber())) {
            EtsUtils.setIsAddTeacher(false);
            setTeacherName("");
        } else {
            EtsUtils.setIsAddTeacher(true);
            //教师姓名赋值
            setTeacherName(userInfoRes.getTeacherFirstName()+userInfoRes.getTeacherGivenName());
        }
        // These three values exist only in preferences, with no backing field, so their getters
        // always read storage.
        setAddClassEver(userInfoRes.getAddClassEver());
        setCurrentLevelExp(userInfoRes.getCurrentLevelExp());
        setLevelUpExp(userInfoRes.getLevelUpExp());
    }

    /**
     * All four values are written as given, so a null or empty argument replaces the stored value.
     */
    public void updateUserRegion(String provinceName,String provinceId,String cityName,String cityId){
        setUserProvinceName(provinceName);
        setUserProvinceId(provinceId);
        setUserCityName(cityName);
        setUserCityId(cityId);
    }

    /**
     * Private, so the token changes only through setUserLoginInfo and logout.
     */
    private void setToken(String token) {
        this.token = token;
        SysSharePrefUtils.putStr(LOGIN_USER_TOKEN, token);
    }

    /**
     * Caches the phone in the field once it is non-empty; the avatar key depends on this value.
     */
    public String getPhone() {
        if (phone == null || phone.length() <= 0) {
            phone = SysSharePrefUtils.getStrVal(LOGIN_USER_PHONE);
        }
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        SysSharePrefUtils.putStr(LOGIN_USER_PHONE, phone);
    }

    public void setTempPassword(String tempPassword) {
        this.tempPassword = tempPassword;
        SysSharePrefUtils.putStr(LOGIN_USER_PWD, tempPassword);
    }

    public String getTempPassword() {
        if (tempPassword == null || tempPassword.length() <= 0) {
            tempPassword = SysSharePrefUtils.getStrVal(LOGIN_USER_PWD);
        }
        return tempPassword;
    }

    /**
     * Ignores the field and always returns the stored flag.
     */
    public boolean isLogined() {
        isLogined = SysSharePrefUtils.getBoolean(LOGIN_USER_IS_LOGINED);
        return isLogined;
    }

    public void setIsLogined(boolean temp) {
        this.isLogined = temp;
        SysSharePrefUtils.putBoolean(LOGIN_USER_IS_LOGINED, temp);
    }

    /**
     * A cache miss starts a download from the stored cover link and still returns null on this
     * call, so callers must handle a null bitmap.
     */
    public Bitmap getUserAvatar() {
        Bitmap userAvatar = ETSCache.getImgCache().getAsBitmap(LOGIN_USER_AVATAR+getPhone());
        if (userAvatar == null) {
            //没有头像时，需要自动下载头像
            EtsUtils.downloadAvatar(getUserCoverLink());
        }
        return userAvatar;
    }

    /**
     * BitmapFactory.decodeFile returns null when the file can't be decoded, and that result goes
     * to the cache as is. It is stored under the current phone, so the phone must be set first.
     */
    public void setUserAvatar(String userAvatarPath) {
        Bitmap userAvatar = BitmapFactory.decodeFile(userAvatarPath);
        ETSCache.getImgCache().put(LOGIN_USER_AVATAR+getPhone(), userAvatar);
    }

    /**
     * Defaults to "" when nothing is stored.
     */
    public String getUserName() {
        userName = SysSharePrefUtils.getStrVal(LOGIN_USER_NAME, "");
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
        SysSharePrefUtils.putStr(LOGIN_USER_NAME, userName);
    }

    public String getUserProvinceName() {
        userProvinceName = SysSharePrefUtils.getStrVal(LOGIN_USER_PROVINCE_NAME);
        return userProvinceName;
    }

    private void setUserProvinceName(String userProvinceName) {
        this.userProvinceName = userProvinceName;
        SysSharePrefUtils.putStr(LOGIN_USER_PROVINCE_NAME, userProvinceName);
    }

    public String getUserProvinceId() {
        userProvinceId = SysSharePrefUtils.getStrVal(LOGIN_USER_PROVINCE_ID);
        return userProvinceId;
    }

    private void setUserProvinceId(String userProvinceId) {
        this.userProvinceId = userProvinceId;
        SysSharePrefUtils.putStr(LOGIN_USER_PROVINCE_ID, userProvinceId);
    }

    public String getUserCityName() {
        userCityName = SysSharePrefUtils.getStrVal(LOGIN_USER_CITY_NAME);
        return userCityName;
    }

    private void setUserCityName(String userCityName) {
        this.userCityName = userCityName;
        SysSharePrefUtils.putStr(LOGIN_USER_CITY_NAME, userCityName);
    }

    private String getUserCityId() {
        userCityId = SysSharePrefUtils.getStrVal(LOGIN_USER_CITY_ID);
        return userCityId;
    }

    private void setUserCityId(String userCityId) {
        this.userCityId = userCityId;
        SysSharePrefUtils.putStr(LOGIN_USER_CITY_ID, userCityId);
    }

    public int getUserLevel() {
        userLevel = SysSharePrefUtils.getInt(LOGIN_USER_LEVEL, 0);
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
        SysSharePrefUtils.putInt(LOGIN_USER_LEVEL, userLevel);
    }

    public int getUserVip() {
        userVip = SysSharePrefUtils.getInt(LOGIN_USER_VIP, 0);
        return userVip;
    }

    public void setUserVip(int userVip) {
        this.userVip = userVip;
        SysSharePrefUtils.putInt(LOGIN_USER_VIP, userVip);
    }

    public int getUserExp() {
        userExp = SysSharePrefUtils.getInt(LOGIN_USER_EXP, 0);
        return userExp;
    }

    public void setUserExp(int userExp) {
        this.userExp = userExp;
        SysSharePrefUtils.putInt(LOGIN_USER_EXP, userExp);
    }

    public String getUserVipExpireTime() {
        userVipExpireTime = SysSharePrefUtils.getStrVal(LOGIN_USER_VIP_EXPIRE_TIME);
        return userVipExpireTime;
    }

    public void setUserVipExpireTime(String userVipExpireTime) {
        this.userVipExpireTime = userVipExpireTime;
        SysSharePrefUtils.putStr(LOGIN_USER_VIP_EXPIRE_TIME, userVipExpireTime);
    }

    /**
     * Clears only the token and the login flag; the profile, class and experience entries stay in
     * preferences.
     */
    public void logout() {
        setToken("");
        setIsLogined(false);
    }

    /**
     * Reads the stored token directly instead of using getToken, so the in-memory field plays no
     * part.
     */
    public boolean isLogout() {
        String temp=SysSharePrefUtils.getStrVal(LOGIN_USER_TOKEN);
        return StringUtils.strEmpty(temp);
    }

    public String getUserCoverLink() {
        userCoverLink = SysSharePrefUtils.getStrVal(KEY_USER_COVER_LINK);
        return userCoverLink;
    }

    public void setUserCoverLink(String userCoverLink) {
        this.userCoverLink = userCoverLink;
        SysSharePrefUtils.putStr(KEY_USER_COVER_LINK, userCoverLink);
    }

    /**
     * 获取用户区域信息
     */
    public String getUserRegion() {
        String cityName = getUserCityName();
        String provinceName = getUserProvinceName();
        String address = provinceName + " " + cityName;
        //如果用户所在的省份和市一致
        if (StringUtils.equals2Str(cityName, "北京市") || StringUtils.equals2Str(cityName, "重庆市") || StringUtils.equals2Str(cityName, "天津市") || StringUtils.equals2Str(cityName, "上海市")) {
            address = cityName;
        }
        return address;
    }

    public void setUserInner(int inner) {
        this.userInner = inner;
        SysSharePrefUtils.putInt(LOGIN_USER_INNER, this.userInner);
    }

    public int getUserInner(){
        this.userInner = SysSharePrefUtils.getInt(LOGIN_USER_INNER, 0);
        return this.userInner;
    }

    /**
     * Only a stored value of 1 counts; 0, which is also the default when nothing is stored, and
     * any other value give false.
     */
    public boolean isInnerAccount(){
        return getUserInner()==1;
    }

    /**
     * Stored only in preferences; it is also the suffix of the student-number key.
     */
    public String getResourceId() {
        return SysSharePrefUtils.getStrVal(KEY_RESOURCE_ID);
    }

    public void setResourceId(String resourceId) {
        SysSharePrefUtils.putStr(KEY_RESOURCE_ID, resourceId);
    }

    /**
     * The field is cached only when non-empty, and the fallback reads KEY_STUDENT_ID with the
     * current resource id appended, the key setStudentNo writes.
     */
    public String getStudentNo() {
        if(StringUtils.strEmpty(studentNo)) {
            studentNo = SysSharePrefUtils.getStrVal(KEY_STUDENT_ID+getResourceId());
        }
        return studentNo;
    }

    /**
     * The field changes no matter which key is used, so a student number set under one resource id
     * keeps being returned by getStudentNo after the resource id changes, until the field is empty
     * again.
     */
    public void setStudentNo(String studentNo) {
        this.studentNo = studentNo;
        SysSharePrefUtils.putStr(KEY_STUDENT_ID+getResourceId(), studentNo);
    }

    /**
     * Stored under KEY_STUDENT_CLASS_NAME, and cached in the field once non-empty.
     */
    public String getStudentName() {
        if(StringUtils.strEmpty(studentName)) {
            studentName = SysSharePrefUtils.getStrVal(KEY_STUDENT_CLASS_NAME);
        }
        return studentName;
    }

    private void setStudentName(String studentName) {
        this.studentName = studentName;
        SysSharePrefUtils.putStr(KEY_STUDENT_CLASS_NAME, studentName);
    }

    public String getSchoolName() {
        this.schoolName = SysSharePrefUtils.getStrVal(KEY_RESOURCE_SCHOOLNAME);
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
        SysSharePrefUtils.putStr(KEY_RESOURCE_SCHOOLNAME, schoolName);
    }

    public String getFamilyPhone() {
        this.familyPhone = SysSharePrefUtils.getStrVal(KEY_FAMILY_PHONE);
        return familyPhone;
    }

    private void setFamilyPhone(String familyPhone) {
        this.familyPhone = familyPhone;
        SysSharePrefUtils.putStr(KEY_FAMILY_PHONE,familyPhone);
    }

    public String getTeacherAvatarUrl() {
        this.teacherCover = SysSharePrefUtils.getStrVal(KEY_TEACHER_AVATAR);
        return teacherCover;
    }

    public void setTeacherAvatarUrl(String teacherAvatarUrl) {
        this.teacherCover = teacherAvatarUrl;
        SysSharePrefUtils.putStr(KEY_TEACHER_AVATAR, teacherCover);
    }

    public String getTeacherName() {
        this.teacherName = SysSharePrefUtils.getStrVal(KEY_TEACHER_NAME);
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
        SysSharePrefUtils.putStr(KEY_TEACHER_NAME, teacherName);
    }

    public String getClassName() {
        this.className = SysSharePrefUtils.getStrVal(KEY_CLASS_NAME);
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
        SysSharePrefUtils.putStr(KEY_CLASS_NAME, className);
    }

    public String getTeacherNumber() {
        if(StringUtils.strEmpty(teacherNumber)) {//内存中没有老师编号
            teacherNumber = SysSharePrefUtils.getStrVal(KEY_TEACHER_NUMBER);//从共享首选项中取
        }
        return teacherNumber;
    }

    private void setTeacherNumber(String teacherNumber) {
        this.teacherNumber = teacherNumber;
        SysSharePrefUtils.putStr(KEY_TEACHER_NUMBER, teacherNumber);
    }

    private int canChangeName;

    /**
     * Zero means "not loaded", so a stored 0 causes a preference read on every call, while any
     * non-zero value is served from the field.
     */
    public int getCanChangeName() {
        if (canChangeName == 0) {
            canChangeName = SysSharePrefUtils.getInt(KEY_CAN_CHANGE_NAME, 0);
        }
        return canChangeName;
    }

    public void setCanChangeName(int canChange) {
        this.canChangeName = canChange;
        SysSharePrefUtils.putInt(KEY_CAN_CHANGE_NAME, canChange);
    }

    private int canChangePhone;

    /**
     * Same rule as getCanChangeName: only a non-zero value stays cached.
     */
    public int getCanChangePhone() {
        if (canChangePhone == 0) {
            canChangePhone = SysSharePrefUtils.getInt(KEY_CAN_CHANGE_PHONE, 0);
        }
        return canChangePhone;
    }

    private void setCanChangePhone(int canChange) {
        this.canChangePhone = canChange;
        SysSharePrefUtils.putInt(KEY_CAN_CHANGE_PHONE, canChange);
    }

    public String getOldPhone() {
        if(StringUtils.strEmpty(oldPhone)) {
            oldPhone = SysSharePrefUtils.getStrVal(KEY_OLD_PHONE);
        }
        return oldPhone;
    }

    private void setOldPhone(String oldPhone) {
        this.oldPhone = oldPhone;
        SysSharePrefUtils.putStr(KEY_OLD_PHONE, oldPhone);
    }

    public String getLastChangePhone() {
        if(StringUtils.strEmpty(lastChangePhone)) {
            lastChangePhone = SysSharePrefUtils.getStrVal(KEY_LAST_CHANGE_PHONE);
        }
        return lastChangePhone;
    }

    private void setLastChangePhone(String changePhone) {
        this.lastChangePhone = changePhone;
        SysSharePrefUtils.putStr(KEY_LAST_CHANGE_PHONE, changePhone);
    }

    /**
     * Returns the field while it is non-empty and reads preferences only as a fallback.
     */
    public String getLastExerciseRecord() {
        if(StringUtils.strEmpty(exerciseRecord)) {
            exerciseRecord = SysSharePrefUtils.getStrVal(KEY_LAST_EXERCISE_RECORD);
        }
        return exerciseRecord;
    }

    /**
     * The parameter named oldPhone carries the exercise record that is stored here, not a phone
     * number.
     */
    public void setLastExerciseRecord(String oldPhone) {
        this.exerciseRecord = oldPhone;
        SysSharePrefUtils.putStr(KEY_LAST_EXERCISE_RECORD, oldPhone);
    }

    //是否是VIP用户
    public boolean isVip(){
        // The stored VIP code is compared with 1 here, 0 in isNotVip and 2 in isVipExpired; any
        // other code makes all three false.
        return getUserVip() == 1;
    }
    
    public boolean isNotVip(){
        return getUserVip() == 0;
    }

    public boolean isVipExpired() {
        return getUserVip() == 2;
    }

    /**
     * Leaves the teacher number and the add-teacher flag unchanged. The student id goes under
     * whatever resource id is stored at the time of the call.
     */
    public void setClassInfo(String school,String studentName,String className,String studentId,String teacherName,String teacherAvatar){
        //设置绑定内容
        setSchoolName(school);
        setStudentName(studentName);
        setClassName(className);
        setStudentNo(studentId);
        setTeacherName(teacherName);
        setTeacherAvatarUrl(teacherAvatar);
    }

    private static final String KEY_ADD_CLASS_EVER="key_add_class_ever";
    /**
     * Only 1 is read back as true by isAddClassEver.
     */
    public void setAddClassEver(int addClassEver) {
        SysSharePrefUtils.putInt(KEY_ADD_CLASS_EVER, addClassEver);
    }

    public boolean isAddClassEver() {
        return SysSharePrefUtils.getInt(KEY_ADD_CLASS_EVER,0)==1;
    }

    private static final String KEY_CURRENT_LEVEL_EXP="key_current_level_exp";
    public int getCurrentLevelExp() {
        return SysSharePrefUtils.getInt(KEY_CURRENT_LEVEL_EXP,0);
    }

    public void setCurrentLevelExp(int mCurrentLevelExp) {
        SysSharePrefUtils.putInt(KEY_CURRENT_LEVEL_EXP, mCurrentLevelExp);
    }

    private static final String KEY_LEVEL_UP_EXP="key_level_up_exp";
    public int getLevelUpExp() {
        return SysSharePrefUtils.getInt(KEY_LEVEL_UP_EXP,0);
    }

    public void setLevelUpExp(int levelUpExp) {
        SysSharePrefUtils.putInt(KEY_LEVEL_UP_EXP, levelUpExp);
    }

    /**
     * Writes total experience, level, current-level experience and level-up experience together,
     * so getCurrentLevelMaxExp sees one consistent set.
     */
    public void updateTaskExp(int nowExp,int nowLevel,int nowLevelExp,int nowLevelUpExp){
        setUserExp(nowExp);
        setUserLevel(nowLevel);
        setCurrentLevelExp(nowLevelExp);
        setLevelUpExp(nowLevelUpExp);
    }

    /**
     * Computes levelUpExp - (userExp - currentLevelExp): with levelUpExp 1500, userExp 1200 and
     * currentLevelExp 200 this gives 1500 - 1000 = 500. When nothing is stored, every value
     * defaults to 0 and the result is 0.
     */
    public int getCurrentLevelMaxExp(){
        int max=getLevelUpExp()-(getUserExp()-getCurrentLevelExp());
        // Each getter rereads preferences, so the logged values are fetched again rather than
        // reused from the calculation.
        FileLogUtils.i(LOG_TAG,"getCurrentLevelMaxExp: levelUpExp = "+getLevelUpExp()+",userExp = "+getUserExp()+",currentLevelExp = "+getCurrentLevelExp()+",max = "+max);
        return max;
    }
}
