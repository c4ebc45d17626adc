/*
 * Holds one question's score entry as returned by the score detail reply. scoreDetail keeps a JSON
 * string that the two parsing methods read for the user's chosen answer and submit count. That is
 * the same shape SyncScoreBean writes into score_detail when syncing.
 */
package com.zaltator.pupil.request.sync;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

import org.json.JSONObject;

public class ScoreDetailItemBean implements Serializable {

    @SerializedName("question_id")
    private String questionId;

    private int order;

    private int score;

    /**
     * The string fields default to an empty string, so a reply that omits these keys yields ""
     * rather than null.
     */
    @SerializedName("score_detail")
    private String scoreDetail ="";

    @SerializedName("upload_file_url")
    private String uploadFileUrl = "";

    @SerializedName("detail_file_url")
    private String detailFileUrl = "";

    public String getQuestionId() {
        return questionId;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getScore() {
        return score;
    }

    public void setScore(int score) {
        this.score = score;
    }

    /**
     * This getter is private, so other classes read scoreDetail only through getUserChoose and
     * getSubmitCount.
     */
    private String getScoreDetail() {
        return scoreDetail;
    }

    public void setScoreDetail(String scoreDetail) {
        this.scoreDetail = scoreDetail;
    }

    public String getUploadFileUrl() {
        return uploadFileUrl;
    }

    public void setUploadFileUrl(String uploadFileUrl) {
        this.uploadFileUrl = uploadFileUrl;
    }

    public String getDetailFileUrl() {
        return detailFileUrl;
    }

    public void setDetailFileUrl(String detailFileUrl) {
        this.detailFileUrl = detailFileUrl;
    }

    /**
     * The string is parsed on every call. A missing choose key returns "". Text that is not a JSON
     * object, including the default empty string, throws; the error is printed and "" is returned.
     */
    public String getUserChoose() {
        //解析score_detail里面的choose字段
        String userChoose = "";
        try {
            JSONObject jsonObject = new JSONObject(getScoreDetail());

            if (jsonObject.has("choose")) {
                userChoose = jsonObject.getString("choose");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userChoose;
    }

    /**
     * This works like getUserChoose but returns 0 when the key is missing, the JSON cannot be
     * parsed, or the value cannot be read as an int.
     */
    public int getSubmitCount() {
        //解析score_detail里面的submitCount字段
        int userChoose = 0;
        try {
            JSONObject jsonObject = new JSONObject(getScoreDetail());

            if (jsonObject.has("submitCount")) {
                userChoose = jsonObject.getInt("submitCount");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return userChoose;
    }

    @Override
    public String toString() {
        return "ScoreDetailItemBean{" +
                "questionId='" + questionId + '\'' +
                ", order=" + order +
                ", score=" + score +
                ", scoreDetail='" + scoreDetail + '\'' +
                ", uploadFileUrl='" + uploadFileUrl + '\'' +
                ", detailFileUrl='" + detailFileUrl + '\'' +
                '}';
    }
}
