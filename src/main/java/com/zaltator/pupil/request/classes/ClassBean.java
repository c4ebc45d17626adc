package com.zaltator.pupil.request.classes;

import java.io.Serializable;

public class ClassBean implements Serializable {

    private String id;
    private String name;
    /**
     * 0 means the class can be joined; the teacher locks it with any other value.
     */
    private int locked;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getLocked() {
        return locked;
    }
}
