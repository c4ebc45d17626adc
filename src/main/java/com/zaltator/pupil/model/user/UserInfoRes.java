/*
 * Holds the user profile sent by the server; Gson fills it from JSON, and the rest of the app
 * reads it back through plain getters and setters. A field tagged with SerializedName reads the
 * snake_case key named in its tag. An untagged field, such as name, cover, phone, level, vip, exp,
 * inner or token, reads the key equal to its field name. A key missing from the JSON leaves a
 * String field null and an int field 0. It extends BaseRespone, so Gson fills any fields declared
 * there from the same JSON, and being Serializable lets an instance go through Java serialization,
 * for example as an Intent extra.
 */
package com.zaltator.pupil.model.user;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * There is no explicit constructor, so Gson uses the implicit no-arg one and every field starts at
 * its Java default before parsing.
 */
public class UserInfoRes extends BaseRespone implements Serializable {
	private String name;
	private String cover;
	/**
	 * A tagged field binds to the key in its tag, not to its Java name, so renaming the Java field
	 * is harmless but changing the tag changes which key is read.
	 */
	@SerializedName("city_id")
	private String cityId;
	@SerializedName("city_name")
	private String cityName;
	@SerializedName("province_id")
	private String provinceId;
	@SerializedName("province_name")
	private String provinceName;
	@SerializedName("last_change_phone")
	private String lastChangePhone;
	/**
	 * Typed int, so the JSON value must parse as a number or Gson throws while parsing the whole
	 * response; a missing key leaves 0.
	 */
	@SerializedName("can_change_phone")
	private int canChangePhone;
	@SerializedName("old_phone")
	private String oldPhone;
	/**
	 * Read from the key phone; oldPhone and rawPhone come from their own keys, and nothing here
	 * keeps the three in step.
	 */
	private String phone;
	private int level;
	private int vip;
	/**
	 * Stored apart from currentLevelExp and levelUpExp; no value in this class is derived from
	 * another.
	 */
	private int exp;
	@SerializedName("vip_expire_time")
	private String vipExpireTime;
	private int inner;
	
	/**
	 * 学生信息
	 */
	@SerializedName("student_no")
	private String studentNo;
	@SerializedName("student_name")
	private String studentName;
	@SerializedName("student_cover")
	private String studentCover;
	@SerializedName("family_phone")
	private String familyPhone;
	@SerializedName("class_name")
	private String className;
	@SerializedName("grade_name")
	private String gradeName;
	/**
	 * 教师信息
	 */
	@SerializedName("teacher_number")
	private String teacherNumber;
	@SerializedName("teacher_given_name")
	private String teacherGivenName;
	@SerializedName("teacher_first_name")
	private String teacherFirstName;
	@SerializedName("teacher_cover")
	private String teacherCover;
	@SerializedName("school_name")
	private String schoolName;
	
	@SerializedName("can_change_name")
	private int canChangeName;
	
	@SerializedName("resource_id")
	private String resourceId;
	private String token;
	
	@SerializedName("exercise_record")
	private String exerciseRecord;
	
	
	/**
	 * 是否曾经加入过老师的班级
	 */
	@SerializedName("add_class_ever")
	private int addClassEver;
	
	/**
	 * currentLevelExp and levelUpExp are copied straight from the response, and no arithmetic on
	 * them happens in this class.
	 */
	@SerializedName("current_level_exp")
	private int currentLevelExp;
	
	@SerializedName("level_up_exp")
	private int levelUpExp;
	
	@SerializedName("raw_phone")
	private String rawPhone;
	
	/**
	 * The accessors neither validate nor copy, so a getter returns exactly what Gson or the last
	 * setter stored, which can be null for any String field.
	 */
	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCityId() {
		return cityId;
	}

	public void setCityId(String cityId) {
		this.cityId = cityId;
	}

	public String getCityName() {
		return cityName;
	}

	public void setCityName(String cityName) {
		this.cityName = cityName;
	}

	public String getProvinceId() {
		return provinceId;
	}

	public void setProvinceId(String provinceId) {
		this.provinceId = provinceId;
	}

	public String getProvinceName() {
		return provinceName;
	}

	public void setProvinceName(String provinceName) {
		this.provinceName = provinceName;
	}

	public String getLastChangePhone() {
		return lastChangePhone;
	}

	public void setLastChangePhone(String lastChangPhone) {
		this.lastChangePhone = lastChangPhone;
	}

	public int getCanChangePhone() {
		return canChangePhone;
	}

	public void setCanChangePhone(int canChangePhone) {
		this.canChangePhone = canChangePhone;
	}

	public String getOldPhone() {
		return oldPhone;
	}

	public void setOldPhone(String oldPhone) {
		this.oldPhone = oldPhone;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getVip() {
		return vip;
	}

	public void setVip(int vip) {
		this.vip = vip;
	}

	public int getExp() {
		return exp;
	}

	public void setExp(int exp) {
		this.exp = exp;
	}

	public String getVipExpireTime() {
		return vipExpireTime;
	}

	public void setVipExpireTime(String vipExpireTime) {
		this.vipExpireTime = vipExpireTime;
	}

	public int getInner() {
		return inner;
	}

	public void setInner(int inner) {
		this.inner = inner;
	}

	public String getStudentNo() {
		return studentNo;
	}

	public void setStudentNo(String studentNo) {
		this.studentNo = studentNo;
	}

	public String getStudentName() {
		return studentName;
	}

	public void setStudentName(String studentName) {
		this.studentName = studentName;
	}

	public String getStudentCover() {
		return studentCover;
	}

	public void setStudentCover(String studentCover) {
		this.studentCover = studentCover;
	}

	public String getFamilyPhone() {
		return familyPhone;
	}

	public void setFamilyPhone(String familyPhone) {
		this.familyPhone = familyPhone;
	}

	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}

	public String getGradeName() {
		return gradeName;
	}

	public void setGradeName(String gradeName) {
		this.gradeName = gradeName;
	}

	public String getTeacherNumber() {
		return teacherNumber;
	}

	public void setTeacherNumber(String teacherNumber) {
		this.teacherNumber = teacherNumber;
	}

	public String getTeacherGivenName() {
		return teacherGivenName;
	}

	public void setTeacherGivenName(String teacherGivenName) {
		this.teacherGivenName = teacherGivenName;
	}

	public String getTeacherFirstName() {
		return teacherFirstName;
	}

	public void setTeacherFirstName(String teacherFirstName) {
		this.teacherFirstName = teacherFirstName;
	}

	public String getTeacherCover() {
		return teacherCover;
	}

	public void setTeacherCover(String teacherCover) {
		this.teacherCover = teacherCover;
	}

	public String getSchoolName() {
		return schoolName;
	}

	public void setSchoolName(String schoolName) {
		this.schoolName = schoolName;
	}

	public int getCanChangeName() {
		return canChangeName;
	}

	public void setCanChangeName(int canChangeName) {
		this.canChangeName = canChangeName;
	}

	public String getResourceId() {
		return resourceId;
	}

	public void setResourceId(String resourceId) {
		this.resourceId = resourceId;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getExerciseRecord() {
		return exerciseRecord;
	}

	public void setExerciseRecord(String exerciseRecord) {
		this.exerciseRecord = exerciseRecord;
	}

	public int getAddClassEver() {
		return addClassEver;
	}

	public void setAddClassEver(int addClassEver) {
		this.addClassEver = addClassEver;
	}

	public int getCurrentLevelExp() {
		return currentLevelExp;
	}

	public void setCurrentLevelExp(int currentLevelExp) {
		this.currentLevelExp = currentLevelExp;
	}

	public int getLevelUpExp() {
		return levelUpExp;
	}

	public void setLevelUpExp(int levelUpExp) {
		this.levelUpExp = levelUpExp;
	}

	/**
	 * rawPhone has a getter but no setter, so outside reflection-based parsing such as Gson's its
	 * value stays as parsed.
	 */
	public String getRawPhone() {
		return rawPhone;
	}

	/**
	 * Builds one line listing every field of this class in declaration order as name=value. String
	 * values are wrapped in single quotes and int values are left bare, so a null String prints as
	 * 'null'. Superclass fields are left out because super.toString is not called.
	 */
	@Override
	public String toString() {
		return "UserInfoRes{" +
				"name='" + name + '\'' +
				", cover='" + cover + '\'' +
				", cityId='" + cityId + '\'' +
				", cityName='" + cityName + '\'' +
				", province_id='" + provinceId + '\'' +
				", provinceName='" + provinceName + '\'' +
				", lastChangePhone='" + lastChangePhone + '\'' +
				", canChangePhone=" + canChangePhone +
				", oldPhone='" + oldPhone + '\'' +
				", phone='" + phone + '\'' +
				", level=" + level +
				", vip=" + vip +
				", exp=" + exp +
				", vipExpireTime='" + vipExpireTime + '\'' +
				", inner=" + inner +
				", studentNo='" + studentNo + '\'' +
				", studentName='" + studentName + '\'' +
				", studentCover='" + studentCover + '\'' +
				", familyPhone='" + familyPhone + '\'' +
				", className='" + className + '\'' +
				", gradeName='" + gradeName + '\'' +
				", teacherNumber='" + teacherNumber + '\'' +
				", teacherGivenName='" + teacherGivenName + '\'' +
				", teacherFirstName='" + teacherFirstName + '\'' +
				", teacherCover='" + teacherCover + '\'' +
				", schoolName='" + schoolName + '\'' +
				", canChangeName=" + canChangeName +
				", resourceId='" + resourceId + '\'' +
				", token='" + token + '\'' +
				", exerciseRecord='" + exerciseRecord + '\'' +
				", addClassEver=" + addClassEver +
				", currentLevelExp=" + currentLevelExp +
				", levelUpExp=" + levelUpExp +
				", rawPhone='" + rawPhone + '\'' +
				'}';
	}
}
