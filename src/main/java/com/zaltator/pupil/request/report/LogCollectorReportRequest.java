/*
 * Posts log and event reports as form fields to SystemConstant.LOG_COLLECTOR_URL through a Volley
 * StringRequest rather than through BaseRequest's path and params hooks. Callers get a fresh
 * instance from init(), set a type and optional log text, and call sendReport, which builds the
 * request on a ThreadUtils task. getParams fills the shared map with account, type, free SD space,
 * time and system info when Volley reads the body. Each failure starts a new task that sleeps a
 * minute and resends through a new instance carrying the same map and type, with no attempt count
 * kept.
 */
package com.zaltator.pupil.request.report;

import android.content.Context;
import android.os.SystemClock;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.request.point.pointbase.ConfigOfUploadFileBean;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.DateUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.SdUtils;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.utils.SystemInfoUtils;
import com.zaltator.pupil.utils.ThreadUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;

public class LogCollectorReportRequest extends BaseRequest<ConfigOfUploadFileBean> {
    private final String LOG_TAG = "LogCollectorReport";
    public static final String TYPE_LOGIN = "login";
    public static final String TYPE_LOGOUT = "logout";
    public static final String TYPE_SYNC = "sync";
    public static final String TYPE_SWITCH_LOGIN = "switch_login";
    public static final String TYPE_START = "start";
    public static final String TYPE_POINT = "point";

    private String type;
    /**
     * The same map object is handed to retry instances, so entries such as error_info carry over,
     * and the fields getParams writes are overwritten on each attempt.
     */
    private Map<String, String> params = new HashMap<>();
    /**
     * Kept for SystemInfoUtils in getParams.
     */
    private Context context;

    private LogCollectorReportRequest(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public String setRequestPath() {
        // Not used by sendRequest, which posts to the fixed collector URL.
        return null;
    }

    /**
     * Each call gives a new instance with its own empty params map.
     */
    public static LogCollectorReportRequest init() {
        return new LogCollectorReportRequest(EtsApplication.getContext());
    }

    public LogCollectorReportRequest setType(String type) {
        this.type = type;
        return this;
    }

    public LogCollectorReportRequest setLog(String log) {
        // A null log is stored as the text "null", so the key is always present.
        params.put("error_info", log == null ? "null" : log);
        return this;
    }

    private LogCollectorReportRequest setRecordPermissionForbiddenParams() {
        params.put("record_permission_forbidden", "1");
        return this;
    }

    @Override
    public void setParams() throws JSONException {

    }

    /**
     * Sends right away as a sync report with record_permission_forbidden set to "1".
     */
    public void setRecordPermissionForbidden() {
        setType(TYPE_SYNC)
                .setRecordPermissionForbiddenParams()
                .sendReport();
    }

    public void sendReport() {
        sendReport(false);
    }

    /**
     * timeFormat is only passed on to DateUtils.getCurFormatDateStr; the plain sendReport passes
     * false, and the click methods pass true.
     */
    private void sendReport(final boolean timeFormat) {
        ThreadUtils.executeTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        sendRequest(timeFormat, new Response.Listener<String>() {
                                            @Override
                                            public void onResponse(String response) {
                                                FileLogUtils.i(LOG_TAG, "sendReport.onSuccess type = [" + type + "]");
                                            }
                                        }, new Response.ErrorListener() {
                                            @Override
                                            public void onErrorResponse(VolleyError volleyError) {
                                                // retry with the same params after one minute
                                                ThreadUtils.executeTask(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        // The sleep runs in its own task, so the Volley
                                                        // error callback itself returns immediately.
                                                        SystemClock.sleep(60000);
                                                        // setParams here is the private Map overload, not
                                                        // the JSON hook; type is copied after the map, and
                                                        // the same timeFormat is kept for the retry.
                                                        init()
                                                                .setParams(params)
                                                                .setType(type)
                                                                .sendReport(timeFormat);
                                                    }
                                                });
                                                FileLogUtils.i(LOG_TAG, "sendReport.onErrorResponse:[" + volleyError.getMessage() + "] , type = [" + type + "]");
                                            }
                                        });
                                    }
                                }

        );
    }

    private LogCollectorReportRequest setParams(Map<String, String> params) {
        this.params = params;
        return this;
    }

    private void sendRequest(final boolean timeFormat, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        StringRequest stringRequest = new StringRequest(Request.Method.POST, SystemConstant.LOG_COLLECTOR_URL, listener, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                // The account id is the literal "id" followed by the user's phone.
                params.put("account_id", "id" + EtsApplication.userInfo.getPhone());
                params.put("type", "" + type);
                params.put("sd_free_size", SdUtils.getSDFreeSizeInMB() + "M");
                params.put("date_time", "" + DateUtils.getCurFormatDateStr(timeFormat));
                // Receives the same map that is then returned as the form body.
                SystemInfoUtils.getSystemInfo(context, type, params);
                return params;
            }
        };
        // Queued through BaseRequest's addRequest; the response goes to the listeners given to
        // sendRequest.
        this.addRequest(stringRequest);
    }

    /**
     * Each click method sets only the type and sends with timeFormat true; any log text already
     * set stays in the map.
     */
    public void setUserNameValidateClick() {
        type = "real_name_auth";
        sendReport(true);
    }

    public void setUserComplainClick() {
        type = "complain";
        sendReport(true);
    }

    public void setUserCommentClick() {
        type = "comment";
        sendReport(true);
    }


}
