/*
 * Builds the request that fetches score details for a paper set within a homework. Callers set the
 * homework and set ids. The resource id and token come from shared helpers when setParams runs.
 */
package com.zaltator.pupil.request.sync;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.utils.EtsUtils;

import org.json.JSONException;

public class ScoreDetailRequest extends BaseRequest<ScoreDetailRes> {
    private String homeworkId;
    private String setId;
    public ScoreDetailRequest(Context context) {
        super(context);
    }

    @Override
    protected String setRequestPath() {
        return "ets-pri/score/detail";
    }

    @Override
    protected void setParams() throws JSONException {
        addParams("homework_id",homeworkId);
        addParams("set_id",setId);
        // The resource id is taken from EtsUtils at build time rather than from a field, so it
        // reflects whichever resource is current then.
        addParams("resource_id", EtsUtils.getResourceId());
        addParams("token",getToken());
    }

    public void setHomeworkId(String homeworkId) {
        this.homeworkId = homeworkId;
    }

    public void setSetId(String setId) {
        this.setId = setId;
    }
}
