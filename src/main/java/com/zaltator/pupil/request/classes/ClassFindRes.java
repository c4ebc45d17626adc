/*
 * Gson model of a class search that holds the teacher and the class_list entries; both getters
 * return null when the answer lacks those keys.
 */
package com.zaltator.pupil.request.classes;

import com.zaltator.pupil.model.BaseRespone;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 查找结果：老师和他的班级，作为 intent extra 传给选班级页面
 */
public class ClassFindRes extends BaseRespone implements Serializable {

    private TeacherBean teacher;
    @SerializedName("class_list")
    private List<ClassBean> classBeanList;

    public TeacherBean getTeacher() {
        return teacher;
    }

    public List<ClassBean> getClassBeanList() {
        return classBeanList;
    }
}
