/*
 * Builds the score sync request from one SyncScoreBean. setParams copies the top-level resource,
 * homework, set, time, correctness and sequence values. It then turns each child bean in
 * audioSyncBeanList into a JSON object inside the detail array, and finally adds the token.
 */
package com.zaltator.pupil.request.sync;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

public class SyncScoreRequest extends BaseRequest<SyncScoreRes> {

    private SyncScoreBean audioSyncBean;

    public SyncScoreRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/score/sync";
    }

    @Override
    protected void setParams() throws JSONException {
        // setAudioSyncBean must be called before the parameters are built, because every line here
        // reads from that bean.
        addParams("resource_id", audioSyncBean.getResourceId());
        addParams("homework_id",audioSyncBean.getHomeworkId());
        addParams("set_id",audioSyncBean.getSetId());
        addParams("use_time",audioSyncBean.getUseTime());
        addParams("correct",audioSyncBean.getCorrect());
        addParams("sequence_id",audioSyncBean.getSequenceId());
        addParams("detail",getDetailInfo());
        addParams("token",getToken());
    }

    /**
     * Each child bean gives one object. The score field takes the child's avgPoint, and
     * score_detail holds the JSON string from getScoreDetail. With org.json, putting a null value
     * drops the key, so a null id or URL is left out of the object. If building one entry throws,
     * the error is printed and only that entry is skipped.
     */
    private JSONArray getDetailInfo() {
        JSONArray jsonArray = new JSONArray();
        List<SyncScoreBean> audioSyncBeanList = audioSyncBean.getAudioSyncBeanList();
        for (SyncScoreBean bean : audioSyncBeanList) {
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("question_id",bean.getQuestionId());
                jsonObject.put("order",bean.getOrderId());
                jsonObject.put("score",bean.getAvgPoint());
                jsonObject.put("score_detail",bean.getScoreDetail());
                jsonObject.put("upload_file_id",bean.getUploadFileId());
                jsonObject.put("upload_file_url",bean.getUploadFileUrl());
                jsonObject.put("detail_file_id",bean.getDetailFileId());
                jsonObject.put("detail_file_url",bean.getDetailFileUrl());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return jsonArray;
    }

    /**
     * The bean is kept by reference, and setParams reads it only when the parameters are built.
     */
    public void setAudioSyncBean(SyncScoreBean audioSyncBean) {
        this.audioSyncBean = audioSyncBean;
    }
}
