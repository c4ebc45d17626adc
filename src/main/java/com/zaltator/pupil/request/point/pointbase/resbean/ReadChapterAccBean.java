/*
 * Plain holder filled through its setters: every score, the content and the rejected flag are kept
 * as text. The sentence list starts empty and is filled in place through getSentenceList.
 */
package com.zaltator.pupil.request.point.pointbase.resbean;

import java.util.ArrayList;
import java.util.List;

/**
 * The scored reading in a result xml (the inner read_chapter or read_word tag) with its sentences.
 */
public class ReadChapterAccBean {
    /**
     * Scores stay strings, so callers parse them and decide what an absent, null score means.
     */
    private String accuracyScore;
    private String content;
    private String fluencyScore;
    private String integrityScore;
    private String rejected;
    private String standardScore;
    private String totalScore;
    /**
     * Created with the bean and never replaced, so the list the getter returns is the one to add
     * sentences to; for a reading without sentences it is empty, never null.
     */
    private List<SentenceBean> sentenceList = new ArrayList<>();

    public String getAccuracyScore() {
        return accuracyScore;
    }

    public void setAccuracyScore(String accuracyScore) {
        this.accuracyScore = accuracyScore;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFluencyScore() {
        return fluencyScore;
    }

    public void setFluencyScore(String fluencyScore) {
        this.fluencyScore = fluencyScore;
    }

    public String getIntegrityScore() {
        return integrityScore;
    }

    public void setIntegrityScore(String integrityScore) {
        this.integrityScore = integrityScore;
    }

    public String getRejected() {
        return rejected;
    }

    public void setRejected(String rejected) {
        this.rejected = rejected;
    }

    public String getStandardScore() {
        return standardScore;
    }

    public void setStandardScore(String standardScore) {
        this.standardScore = standardScore;
    }

    public String getTotalScore() {
        return totalScore;
    }

    public void setTotalScore(String totalScore) {
        this.totalScore = totalScore;
    }

    public List<SentenceBean> getSentenceList() {
        return sentenceList;
    }
}
