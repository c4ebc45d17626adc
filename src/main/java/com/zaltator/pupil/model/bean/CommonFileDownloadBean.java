package com.zaltator.pupil.model.bean;

import com.zaltator.pupil.model.BaseRespone;

import java.io.Serializable;

/**
 * Answer of ets-pri/file/download: where the requested package can be downloaded.
 */
public class CommonFileDownloadBean extends BaseRespone implements Serializable {
    private String url;

    public String getUrl() {
        return url;
    }
}
