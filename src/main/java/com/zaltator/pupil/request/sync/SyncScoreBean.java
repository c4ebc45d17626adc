/*
 * Holds one score record to sync. The same type is used both for the whole submission and for each
 * per-question entry in audioSyncBeanList. getScoreDetail serialises choose, the app version and
 * submitCount into the JSON string that ScoreDetailItemBean later parses. getEntityOrder gives a
 * key made from question id and order.
 */
package com.zaltator.pupil.request.sync;

import com.zaltator.pupil.utils.VersionUtils;

import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SyncScoreBean implements Serializable {


    private String resourceId;

    private String homeworkId;

    private String setId;

    private String questionId;

    private int orderId;

    private int useTime;

    private int submitCount;

    private int correct;

    /**
     * The sequence id is sent as sequence_id by SyncScoreRequest.
     */
    private long sequenceId;

    /**
     * SyncScoreRequest sends this per-question avgPoint as the score field of each detail entry.
     */
    private int avgPoint;

    private String choose;

    private String uploadFileId;

    private String uploadFileUrl;

    private String detailFileId;

    private String detailFileUrl;

    private String userAnswer;

    private String resLocalXmlPath;

    private String resNetXmlPath;

    /**
     * The list starts empty rather than null, so SyncScoreRequest can iterate it even when no
     * entries were added. The setter can still replace it with null.
     */
    private List<SyncScoreBean> audioSyncBeanList = new ArrayList<>();

    public String getResourceId() {
        return resourceId;
    }

    public void setResourceId(String resourceId) {
        this.resourceId = resourceId;
    }

    public String getHomeworkId() {
        return homeworkId;
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public String getSetId() {
        return setId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getOrderId() {
        return orderId;
    }

    public void setOrderId(int orderId) {
        this.orderId = orderId;
    }

    public int getUseTime() {
        return useTime;
    }

    public void setUseTime(int useTime) {
        this.useTime = useTime;
    }

    /**
     * This is private and used only inside getScoreDetail, so submitCount leaves this class only
     * inside the score_detail JSON.
     */
    private int getSubmitCount() {
        return submitCount;
    }

    public void setSubmitCount(int submitCount) {
        this.submitCount = submitCount;
    }

    public int getCorrect() {
        return correct;
    }

    public void setCorrect(int correct) {
        this.correct = correct;
    }

    public long getSequenceId() {
        return sequenceId;
    }

    public void setSequenceId(long sequenceId) {
        this.sequenceId = sequenceId;
    }

    public int getAvgPoint() {
        return avgPoint;
    }

    public void setAvgPoint(int avgPoint) {
        this.avgPoint = avgPoint;
    }

    /**
     * A null choose is replaced by "" and stored, so getScoreDetail and JSONObject.quote always
     * receive a non-null string.
     */
    public String getChoose() {
        if(choose == null) choose = "";
        return choose;
    }

    public void setChoose(String choose) {
        this.choose = choose;
    }

    public String getUploadFileId() {
        return uploadFileId;
    }

    public void setUploadFileId(String uploadFileId) {
        this.uploadFileId = uploadFileId;
    }

    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }

    public String getDetailFileId() {
        return detailFileId;
    }

    public void setDetailFileId(String detailFileId) {
        this.detailFileId = detailFileId;
    }

    public String getDetailFileUrl() {
        return detailFileUrl;
    }

    public void setDetailFileUrl(String detailFileUrl) {
        this.detailFileUrl = detailFileUrl;
    }

    public String getUserAnswer() {
        return userAnswer;
    }

    public void setUserAnswer(String userAnswer) {
        this.userAnswer = userAnswer;
    }

    public String getResLocalXmlPath() {
        return resLocalXmlPath;
    }

    public void setResLocalXmlPath(String resLocalXmlPath) {
        this.resLocalXmlPath = resLocalXmlPath;
    }

    public String getResNetXmlPath() {
        return resNetXmlPath;
    }

    public void setResNetXmlPath(String resNetXmlPath) {
        this.resNetXmlPath = resNetXmlPath;
    }

    public List<SyncScoreBean> getAudioSyncBeanList() {
        return audioSyncBeanList;
    }

    public void setAudioSyncBeanList(List<SyncScoreBean> audioSyncBeanList) {
        this.audioSyncBeanList = audioSyncBeanList;
    }

    /**
     * The JSON is built by hand. Only choose is escaped through JSONObject.quote; the version
     * string is inserted between quotes without escaping. For choose "A" and submitCount 2 the
     * result is {"choose":"A","version":"<version>","submitCount":2}.
     */
    public String getScoreDetail() {
        return "{" +
                "\"choose\":" + JSONObject.quote(getChoose()) +
                ",\"version\":\"" + VersionUtils.getVersionString() + "\"" +
                ",\"submitCount\":" + getSubmitCount() +
                '}';
    }

    /**
     * For question id "q1" and order 3 this gives "q1_3". A null question id gives "null_3".
     */
    public String getEntityOrder() {
        return getQuestionId() + "_" + getOrderId();
    }

    /**
     * The output leaves out the resource id, correct, sequence id, file ids and URLs, paths and
     * the child list.
     */
    @Override
    public String toString() {
        return "SyncScoreBean{" +
                "homeworkId='" + homeworkId + '\'' +
                ", setId='" + setId + '\'' +
                ", questionId='" + questionId + '\'' +
                ", orderId=" + orderId +
                ", useTime=" + useTime +
                ", submitCount=" + submitCount +
                ", avgPoint=" + avgPoint +
                ", choose='" + choose + '\'' +
                '}';
    }
}
