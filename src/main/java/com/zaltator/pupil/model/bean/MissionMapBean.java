/*
 * Holds one node of a mission map, with all seven values fixed in the constructor. Only the status
 * code drives the boolean queries: 1, 2, 3, 4 and 5 each select exactly one of them, and any other
 * value makes all five false.
 */
package com.zaltator.pupil.model.bean;

import java.io.Serializable;

public class MissionMapBean implements Serializable {

    private int id;
    private int order;
    /**
     * Stored and printed by toString, but no query reads it.
     */
    private int lock;
    private int status;
    private int star;
    private int isComplete;
    private int background;

    public MissionMapBean(int id, int order, int lock, int status, int star, int isComplete, int background) {
        this.id = id;
        this.order = order;
        this.lock = lock;
        this.status = status;
        this.star = star;
        this.isComplete = isComplete;
        this.background = background;
    }

    public int getId() {
        return id;
    }

    /**
     * Reads status, not the lock field, so a node with lock 1 and status 2 reports false here.
     */
    public boolean isLock() {
        return status == 1;
    }

    public boolean isLockExpire() {
        return status == 3;
    }

    public boolean isJumpAnswerAct() {
        return status == 2;
    }

    public boolean isJumpExamAct(){
        return status == 4;
    }

    public boolean isEmptyQuestion(){
        return status == 5;
    }


    @Override
    public String toString() {
        return "MissionMapBean{" +
                "id=" + id +
                ", order=" + order +
                ", lock=" + lock +
                ", status=" + status +
                ", star=" + star +
                ", isComplete=" + isComplete +
                ", background=" + background +
                '}';
    }
}
