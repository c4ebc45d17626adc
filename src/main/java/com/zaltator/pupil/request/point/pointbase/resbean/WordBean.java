package com.zaltator.pupil.request.point.pointbase.resbean;

/**
 * A word tag of a result xml; index is where ScoreTextManager resumes its search after this word.
 */
public class WordBean {
    private String content;
    private String dpMessage;
    private String totalScore;
    private int index;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDpMessage() {
        return dpMessage;
    }

    public void setDpMessage(String dpMessage) {
        this.dpMessage = dpMessage;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
