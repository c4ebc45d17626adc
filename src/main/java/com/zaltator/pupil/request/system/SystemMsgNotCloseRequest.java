/*
 * Sends a plain GET to the fixed announcement URL through the shared OkHttp client and hands the
 * raw reply to the caller's callback. It bypasses BaseRequest, so no params are added and parsing
 * is left to the caller.
 */
package com.zaltator.pupil.request.system;

import com.zaltator.pupil.request.baserequest.OkHttpClientHelper;
import com.zaltator.pupil.utils.SystemConstant;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;

/**
 * 查询系统不可关闭弹窗消息
 */

public class SystemMsgNotCloseRequest {

    public void sendPost(Callback callback) {
        Request request = new Request.Builder()
                .url(SystemConstant.ANNOUNCEMENT)
                .get()
                .build();
        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
        // enqueue returns at once; the callback later runs on an OkHttp worker thread, not on the
        // UI thread.
        call.enqueue(callback);
    }
}
