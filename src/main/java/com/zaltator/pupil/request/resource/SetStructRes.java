/*
 * Holds the reply that gives the question structure of a paper set. Both the structure and its
 * question list are created lazily, so callers never see null from either getter.
 */
package com.zaltator.pupil.request.resource;

import com.zaltator.pupil.model.BaseRespone;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SetStructRes extends BaseRespone implements Serializable {

    private StructBean struct;

    /**
     * This returns a fresh empty structure when the reply had no struct object. The new object is
     * stored, so later calls return the same instance.
     */
    public StructBean getStruct() {
        if (struct == null) {
            struct = new StructBean();
        }
        return struct;
    }

    public void setStruct(StructBean struct) {
        this.struct = struct;
    }

    public static class StructBean implements Serializable{
        private List<QuestionBean> question;

        /**
         * The empty list is stored once created, so items added through it persist.
         */
        public List<QuestionBean> getQuestion() {
            if (question == null) {
                question = new ArrayList<QuestionBean>();
            }
            return question;
        }

        public void setQuestion(List<QuestionBean> question) {
            this.question = question;
        }
    }
}
