/*
 * Shows system announcement dialogs in two stages. It first does a raw GET for a message that
 * cannot be closed; if one with a title and detail is found, that dialog is shown and nothing more
 * happens. Otherwise any open message dialog is hidden and, only when the caller asked for it, a
 * second request looks for a closable message and shows that one. A single shared instance and a
 * static context are used by both stages.
 */
package com.zaltator.pupil.request.system;

import android.content.Context;

import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.JsonUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class SystemMsgManager {
    private static final String LOG_TAG = "SystemMsgManager";

    private static SystemMsgManager _instance = null;
    /**
     * Replaced on every getInstance call, so the dialogs of a pending request open on whatever
     * context was passed in last.
     */
    private static Context context;

    /**
     * Creates the instance lazily on the first call and returns that same object from then on.
     */
    private static SystemMsgManager getInstance(Context context) {
        SystemMsgManager.context = context;
        if (_instance == null)
            _instance = new SystemMsgManager();
        return _instance;
    }

    /**
     * 弹出弹窗
     */
    public static void showSystemMsgDialog(Context context) {
        // true lets the closable query run when no non-closable message is found.
        getInstance(context).systemMsgNotCloseRequest(true);
    }


    /**
     * 显示不可关闭的提示
     */
    public static void showSystemMsgNotClose(Context context) {
        // false checks only for the non-closable message and never goes on to the closable query.
        getInstance(context).systemMsgNotCloseRequest(false);
    }


    /**
     * 查询系统不可关闭弹窗消息
     */
    private void systemMsgNotCloseRequest(boolean isRequestNext) {
        FileLogUtils.i(LOG_TAG, "SystemMsgNotCloseRequest : begin");
        SystemMsgNotCloseRequest req = new SystemMsgNotCloseRequest();
        req.sendPost(new Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                // A failed request is only logged: no dialog is shown or hidden and the closable
                // query is not run.
                FileLogUtils.i(LOG_TAG, "SystemMsgNotCloseRequest.onFailure : " + e.getClass().getSimpleName() + ", " + e.getMessage());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                final String res = response.body().string();
                FileLogUtils.i(LOG_TAG, "SystemMsgNotCloseRequest.onResponse : res = " + res);

                // The body is parsed as a JSON object whose values each map to
                // SystemMsgCanCloseRes; only the entry under key "2" is looked at.
                Type type = new TypeToken<Map<String, SystemMsgCanCloseRes>>() {}.getType();
                Map<String, SystemMsgCanCloseRes> tmpList = JsonUtils.fromMapJson(res, type);

                if (tmpList != null && tmpList.containsKey("2")) {
                    final SystemMsgCanCloseRes systemMsgCanCloseRes = tmpList.get("2");
                    // Title and detail must both be non-empty; otherwise the entry is treated as
                    // if it were absent.
                    if (!StringUtils.strEmpty(systemMsgCanCloseRes.getDetail()) && !StringUtils.strEmpty(systemMsgCanCloseRes.getTitle())) {
                        //显示dialog
                        UIUtils.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FileLogUtils.i(LOG_TAG, "SystemMsgNotCloseRequest.onResponse : show none-close dialog");
                                DialogUtils.showMessageDialog(context, systemMsgCanCloseRes.getTitle(), systemMsgCanCloseRes.getDetail(), true);
                            }
                        });
                        // Returning here skips both hiding the dialog and the closable query, so
                        // the blocking message stays up.
                        return;
                    }
                }
                // Reached when the map is null, lacks key "2", or its title or detail is empty,
                // which clears any earlier message dialog.
                DialogUtils.hideMessageDialog();
                if (isRequestNext) {
                    systemMsgCanCloseRequest();
                }
            }
        });
    }

    /**
     * 查询系统可关闭弹窗消息
     * /ets-pri/announcement/list
     */
    private void systemMsgCanCloseRequest() {
        FileLogUtils.i(LOG_TAG, "systemMsgCanCloseRequest : begin");
        SystemMsgCanCloseRequest req = new SystemMsgCanCloseRequest(context);
        req.setUiDataListener(new UIDataListener<SystemMsgCanCloseRes>() {
            @Override
            public void onSuccess(final SystemMsgCanCloseRes data) {
                FileLogUtils.i(LOG_TAG, "systemMsgCanCloseRequest.onSuccess : " + (data == null ? "null" : data.toString()));
                // A null result or an empty title or detail shows nothing and leaves earlier
                // dialogs as they are.
                if (data != null) {
                    if (!StringUtils.strEmpty(data.getTitle()) && !StringUtils.strEmpty(data.getDetail())) {
                        //显示dialog
                        UIUtils.runUiThread(new Runnable() {
                            @Override
                            public void run() {
                                FileLogUtils.i(LOG_TAG, "systemMsgCanCloseRequest.onResponse : show closable dialog");
                                // false marks this dialog as closable, unlike the true passed for
                                // the blocking message.
                                DialogUtils.showMessageDialog(context, data.getTitle(), data.getDetail(), false);
                            }
                        });
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "systemMsgCanCloseRequest.onFailure : " + "errorCode = " + errorCode + ", errorMessage = " + errorMessage);
            }
        });
        req.sendPostRequest();
    }
}
