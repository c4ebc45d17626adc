/*
 * Builds the scoring request for one recorded audio file, using a fixed path and parameters read
 * from a PointRequestBean.
 */
package com.zaltator.pupil.request.point.pointbase;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

/**
*
* 专门用于关卡的批改请求
*
* */
public class AudioMarkRequest extends BaseRequest<AudioMarkRes> {

    /**
     * Must be set through setAudioMarkRequestBean before setParams runs, because setParams reads
     * it without a null check.
     */
    private PointRequestBean audioMarkRequestBean;

    public AudioMarkRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/audio/mark";
    }

    @Override
    public void setParams() throws JSONException {
        // Sends the material id, upload file id, mark type, area and engine type; no other field
        // of the bean is sent.
        addParams("material_id", audioMarkRequestBean.getMaterialId());
        addParams("upload_file_id", audioMarkRequestBean.getUploadFileId());
        addParams("type", audioMarkRequestBean.getMarkType());
        addParams("area", audioMarkRequestBean.getEngineArea());
        addParams("engine_type", audioMarkRequestBean.getEngineType());
    }

    public void setAudioMarkRequestBean(PointRequestBean audioMarkRequestBean) {
        this.audioMarkRequestBean = audioMarkRequestBean;
    }
}
