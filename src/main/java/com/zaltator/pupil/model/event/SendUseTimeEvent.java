/*
 * Immutable event carrying the time spent on a paper, identified by set id and homework id, with
 * all three values fixed in the constructor.
 */
package com.zaltator.pupil.model.event;

public class SendUseTimeEvent {
    private String setId;
    private String homeworkId;
    private int useTime;
    public SendUseTimeEvent(String setId, String homeworkId, int useTime){
        this.setId = setId;
        this.homeworkId = homeworkId;
        this.useTime = useTime;
    }

    public String getSetId() {
        return setId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public int getUseTime() {
        return useTime;
    }
}
