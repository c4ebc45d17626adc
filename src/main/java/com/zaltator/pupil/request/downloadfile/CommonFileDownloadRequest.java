/*
 * Builds the request for the common file download endpoint, answered as a CommonFileDownloadBean.
 * It has no setters, so every instance sends the same fixed key parameter.
 */
package com.zaltator.pupil.request.downloadfile;

import android.content.Context;

import com.zaltator.pupil.model.bean.CommonFileDownloadBean;
import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

public class CommonFileDownloadRequest extends BaseRequest<CommonFileDownloadBean> {

    public CommonFileDownloadRequest(Context context) {
        super(context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/file/download";
    }

    @Override
    public void setParams() throws JSONException {
        //需要设置的参数
        addParams("key", "mobile_set_common");
    }

}
