/*
 * Queries the announcement list for a closable system message and parses the reply into
 * SystemMsgCanCloseRes.
 */
package com.zaltator.pupil.request.system;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.BaseRequest;

import org.json.JSONException;

/**
 * 查询系统可关闭弹窗消息
 */

public class SystemMsgCanCloseRequest extends BaseRequest<SystemMsgCanCloseRes> {

    public SystemMsgCanCloseRequest(Context _context) {
        super(_context);
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/announcement/list";
    }

    /**
     * Adds no params, so the request carries only what the base class adds itself.
     */
    @Override
    public void setParams() throws JSONException {

    }
}
