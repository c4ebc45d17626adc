/*
 * Teacher's cover, name and school from the search answer; Serializable so it stays part of a
 * serialized ClassFindRes.
 */
package com.zaltator.pupil.request.classes;

import java.io.Serializable;

public class TeacherBean implements Serializable {

    private String cover;
    private String name;
    private String school;

    public String getCover() {
        return cover;
    }

    public String getName() {
        return name;
    }

    public String getSchool() {
        return school;
    }
}
