/*
 * Gson model of the join-class answer. It holds the grade, the class and school names, the
 * teacher's first and given names, the pupil's name and number, a cover and the task result.
 * Fields take their JSON names directly, except taskResult, which maps task_result.
 */
package com.zaltator.pupil.request.classes;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.model.bean.TaskResultBean;
import com.google.gson.annotations.SerializedName;

/**
 * 加入班级的结果：班级、老师、学生信息和所得经验
 */
public class ClassCheckRes extends BaseRespone {

    private String class_grade;
    private String class_name;
    private String first_name;
    private String given_name;
    private String school_name;
    private String student_name;
    private String student_no;
    private String cover;
    /**
     * Read without a null check after joining, so an answer without it keeps an empty result.
     */
    @SerializedName("task_result")
    private TaskResultBean taskResult = new TaskResultBean();

    public String getClass_grade() {
        return class_grade;
    }

    public String getClass_name() {
        return class_name;
    }

    public String getFirst_name() {
        return first_name;
    }

    public String getGiven_name() {
        return given_name;
    }

    public String getSchool_name() {
        return school_name;
    }

    public String getStudent_name() {
        return student_name;
    }

    public String getStudent_no() {
        return student_no;
    }

    public String getCover() {
        return cover;
    }

    public TaskResultBean getTaskResult() {
        return taskResult;
    }
}
