/*
 * Each subclass supplies a path and its parameters. sendPostRequest gathers them, adds the login
 * token and posts a form through the shared OkHttp client; the reply arrives on OkHttp's
 * background thread and goes to handleResponse. handleResponse reads the reply and parses data
 * into the type named by the subclass's generic argument. Every outcome is posted to a main-thread
 * Handler. Failures map to fixed codes: 170004 for no network or I/O, 170001 for an HTTP error,
 * 170007 for an empty body and 170003 for an unreadable reply.
 */
package com.zaltator.pupil.request.baserequest;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.DiskBasedCache;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.NetworkUtils;
import com.zaltator.pupil.utils.StringConstant;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemConstant;

import org.json.JSONException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Response;

/**
 * 接口请求的基类: 把参数以表单 POST 到 HOST_IP + "/" + setRequestPath(),
 * 返回 {"code","msg","data"}; code 为 "0" 时把 data 解析成 T 交给 onSuccess, 否则交给 onError.
 * 回调都在主线程执行.
 */
public abstract class BaseRequest<T extends BaseRespone> {
    private static final String LOG_TAG = "BaseRequest";
    private static final Gson GSON = new Gson();
    /**
     * One Handler on the main Looper serves every request. It names that Looper explicitly, so it
     * can be built on any thread.
     */
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * Volley queue built lazily by addRequest and shared by every instance.
     */
    private static RequestQueue sRequestQueue;

    protected Context context;
    /**
     * Insertion-ordered, so form fields go out in the order setParams added them. Entries remain
     * from one send of an instance to the next.
     */
    private final Map<String, Object> params = new LinkedHashMap<>();
    private UIDataListener<T> uiDataListener;

    public BaseRequest(Context context) {
        this.context = context;
    }

    /** 接口路径, 如 "ets-pri/system/config". */
    protected abstract String setRequestPath();

    /** 用 addParams 加入本接口的参数. */
    protected abstract void setParams() throws JSONException;

    /** 值为 null 的参数不发送. */
    public void addParams(String key, Object value) {
        if (value == null) {
            // Passing null removes any earlier value for that key.
            params.remove(key);
        } else {
            params.put(key, value);
        }
    }

    public String getToken() {
        return EtsApplication.userInfo.getToken();
    }

    public void setUiDataListener(UIDataListener<T> uiDataListener) {
        this.uiDataListener = uiDataListener;
    }

    public void sendPostRequest() {
        final String url = SystemConstant.HOST_IP + "/" + setRequestPath();
        try {
            // A JSONException is logged, and the request still goes out with the parameters added
            // up to that point.
            setParams();
        } catch (JSONException e) {
            FileLogUtils.i(LOG_TAG, "setParams JSONException " + e);
        }
        // 已登录时带上 token
        String token = getToken();
        // A token set by the subclass is kept; otherwise the stored token is added only when it is
        // not empty.
        if (!params.containsKey("token") && !StringUtils.strEmpty(token)) {
            params.put("token", token);
        }
        // With no network it fails at once with 170004 and makes no call.
        if (!NetworkUtils.isNetworkConnected()) {
            deliverError("170004", StringConstant.EC_MSG_170004, "{}");
            return;
        }
        FormBody.Builder form = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Every value becomes text through String.valueOf; for example 3 becomes "3" and true
            // becomes "true".
            form.add(entry.getKey(), String.valueOf(entry.getValue()));
        }
        okhttp3.Request request = new okhttp3.Request.Builder().url(url).post(form.build()).build();
        FileLogUtils.i(LOG_TAG, "post " + url);
        OkHttpClientHelper.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.i(LOG_TAG, "post " + url + " failed: " + e);
                deliverError("170004", StringConstant.EC_MSG_170004, "{}");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The body is read before the status is checked, and a failure to read it
                    // counts as a network failure (170004).
                    body = response.body() == null ? "" : response.body().string();
                } catch (IOException e) {
                    FileLogUtils.i(LOG_TAG, "post " + url + " failed: " + e);
                    deliverError("170004", StringConstant.EC_MSG_170004, "{}");
                    return;
                }
                // Any status outside 200–299 gives 170001, whatever the body holds.
                if (!response.isSuccessful()) {
                    FileLogUtils.i(LOG_TAG, "post " + url + " http " + response.code());
                    deliverError("170001", StringConstant.EC_MSG_170001, "{}");
                    return;
                }
                handleResponse(url, body);
            }
        });
    }

    private void handleResponse(String url, String body) {
        if (StringUtils.strEmpty(body)) {
            deliverError("170007", StringConstant.EC_MSG_170007, "{}");
            return;
        }
        try {
            // A body that is not a JSON object, such as a bare string or an array, throws here and
            // ends as 170003.
            JsonObject envelope = JsonParser.parseString(body).getAsJsonObject();
            // getAsString also turns a numeric code into text, so both "0" and 0 count as success.
            String code = envelope.has("code") && !envelope.get("code").isJsonNull()
                    ? envelope.get("code").getAsString() : null;
            String msg = envelope.has("msg") && !envelope.get("msg").isJsonNull()
                    ? envelope.get("msg").getAsString() : "";
            JsonElement data = envelope.get("data");
            boolean noData = data == null || data.isJsonNull();
            // A reply without a code is treated as unreadable.
            if (code == null) {
                deliverError("170003", StringConstant.EC_MSG_170003, "{}");
            } else if ("0".equals(code)) {
                // When code is "0" but data is missing, onSuccess gets null, so listeners must
                // accept a null result.
                T result = null;
                if (!noData) {
                    result = GSON.fromJson(data, getDataType());
                    if (result != null) {
                        // Gson built the object from data alone, so the reply's code and msg are
                        // copied onto it here.
                        result.setCode(code);
                        result.setMsg(msg);
                    }
                }
                deliverSuccess(result);
            } else {
                FileLogUtils.i(LOG_TAG, "post " + url + " code " + code + " " + msg);
                // Other codes pass the server's code and msg through, with data as JSON text or
                // "{}", so onError never gets null data.
                deliverError(code, msg, noData ? "{}" : data.toString());
            }
        } catch (RuntimeException e) {
            // Also catches Gson failures when data does not fit T.
            FileLogUtils.i(LOG_TAG, "post " + url + " bad reply: " + e);
            deliverError("170003", StringConstant.EC_MSG_170003, "{}");
        }
    }

    /** T, as the subclass names it in "extends BaseRequest<T>". */
    private Type getDataType() {
        Class<?> c = getClass();
        // Climbs to the class that extends BaseRequest directly. Example: if B extends A and A
        // extends BaseRequest<FooBean>, the walk from B stops at A and returns FooBean.
        while (c != null && c.getSuperclass() != BaseRequest.class) {
            c = c.getSuperclass();
        }
        if (c != null) {
            Type type = c.getGenericSuperclass();
            if (type instanceof ParameterizedType) {
                return ((ParameterizedType) type).getActualTypeArguments()[0];
            }
        }
        // Falls back to BaseRespone when that class extends the raw BaseRequest.
        return BaseRespone.class;
    }

    private void deliverSuccess(final T data) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                // The listener is read when the Runnable runs, so a listener set or cleared after
                // sending decides who is told.
                if (uiDataListener != null) {
                    uiDataListener.onSuccess(data);
                }
            }
        });
    }

    private void deliverError(final String code, final String msg, final String dataJson) {
        MAIN_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (uiDataListener != null) {
                    uiDataListener.onError(code, msg, dataJson);
                }
            }
        });
    }

    /** 用 Volley 发送自己组好的请求 (如日志上报). */
    public void addRequest(Request<?> request) {
        // The class lock makes sure concurrent first calls build only one queue.
        synchronized (BaseRequest.class) {
            if (sRequestQueue == null) {
                // Takes the application context, or EtsApplication's context when this request has
                // none.
                Context c = context != null ? context.getApplicationContext() : EtsApplication.getContext();
                sRequestQueue = new RequestQueue(new DiskBasedCache(new File(c.getCacheDir(), "volley")),
                        new OkHttpNetwork());
                sRequestQueue.start();
            }
        }
        sRequestQueue.add(request);
    }
}
