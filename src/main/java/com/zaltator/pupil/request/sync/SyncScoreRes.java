/*
 * Holds the reply to a score sync, which Gson fills from JSON. It carries the set's completion
 * rate, average point, pass flag, score and a task result object.
 */
package com.zaltator.pupil.request.sync;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.model.bean.TaskResultBean;
import com.google.gson.annotations.SerializedName;

public class SyncScoreRes extends BaseRespone {
    @SerializedName("complete_rate")
    private int completeRate;

    @SerializedName("avg_point")
    private int avgPoint;

    private int pass;

    private int score;

    /**
     * This key is uppercase in the JSON, unlike the snake_case keys above.
     */
    @SerializedName("TASK_RESULT")
    private TaskResultBean taskResult;

    public int getCompleteRate() {
        return completeRate;
    }

    public void setCompleteRate(int completeRate) {
        this.completeRate = completeRate;
    }

    public int getAvgPoint() {
        return avgPoint;
    }

    public void setAvgPoint(int avgPoint) {
        this.avgPoint = avgPoint;
    }

    public int getPass() {
        return pass;
    }

    public void setPass(int pass) {
        this.pass = pass;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * A missing TASK_RESULT gives a new empty TaskResultBean, which is stored so repeated calls
     * return the same object.
     */
    public TaskResultBean getTaskResult() {
        if (taskResult == null) {
            taskResult = new TaskResultBean();
        }
        return taskResult;
    }

    public void setTaskResult(TaskResultBean taskResult) {
        this.taskResult = taskResult;
    }

    /**
     * taskResult is not included in this output.
     */
    @Override
    public String toString() {
        return "SyncScoreRes{" +
                "completeRate=" + completeRate +
                ", avgPoint=" + avgPoint +
                ", pass=" + pass +
                ", score=" + score +
                '}';
    }
}
