/*
 * Response with one int flag, can_change_student_name, whose field name matches its JSON key
 * directly.
 */
package com.zaltator.pupil.request.resource;

import com.zaltator.pupil.model.BaseRespone;

import java.io.Serializable;

public class EcardEditInfoRes extends BaseRespone implements Serializable {

   private int can_change_student_name;

    public int getCan_change_student_name() {
        return can_change_student_name;
    }

    public void setCan_change_student_name(int can_change_student_name) {
        this.can_change_student_name = can_change_student_name;
    }
}
