/*
 * Uploads a local file in two steps. Each public entry picks the server folder on a new
 * SystemOssConfigRequest and passes on to upload. upload checks the file, asks for the upload
 * form, and on success hands the form to postFile. postFile sends a multipart POST with OkHttp and
 * accepts the answer only if it has an upload_file_id. A PointTimeInfo, when one is given, gets a
 * timestamp before and after each of the two steps.
 */
package com.zaltator.pupil.request.uploadfile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.zaltator.pupil.request.baserequest.OkHttpClientHelper;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.point.pointbase.ConfigOfUploadFileBean;
import com.zaltator.pupil.request.point.pointbase.PointRequestBean;
import com.zaltator.pupil.request.point.pointbase.SystemOssConfigRequest;
import com.zaltator.pupil.request.point.pointbase.UploadFileRes;
import com.zaltator.pupil.request.report.PointTimeInfo;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads a file in two steps: ets-pri/system/oss-config gives a signed upload form
 * (ConfigOfUploadFileBean), then the file is posted with that form to the form's host, which
 * answers with UploadFileRes. The listener is called on the main thread.
 */
public class UploadFileHelper {
    private static final String LOG_TAG = "UploadFileHelper";

    /**
     * Bound to the main looper, so the missing-file failure and every OkHttp result reach the
     * listener on the UI thread, whichever thread calls upload or runs the OkHttp callback.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** A recording (the wav, or its .ogg). */
    public void uploadFile(Context context, final String filePath, final UploadFileListener listener) {
        SystemOssConfigRequest request = new SystemOssConfigRequest(context);
        request.setWavDir();
        // With name null, nothing is added to the key the form gives for this path.
        upload(request, filePath, null, null, listener);
    }

    /** A result xml (the bean's uploadFilePath) into the "xml/" folder, timed in its PointTimeInfo. */
    public void uploadXmlFile(Context context, PointRequestBean bean, final UploadFileListener listener) {
        SystemOssConfigRequest request = new SystemOssConfigRequest(context);
        request.setXmlDir();
        // The path and the timing object both come from the bean, so that bean's PointTimeInfo
        // receives the step timestamps.
        upload(request, bean.getUploadFilePath(), null, bean.getPointTimeInfo(), listener);
    }

    /** A zipped log, stored under the given name in the log folder. */
    public void uploadLogFile(Context context, String zipFilePath, String name, final UploadFileListener listener) {
        SystemOssConfigRequest request = new SystemOssConfigRequest(context);
        request.setLogDir();
        // The name is appended to whatever getKey returns for the zip path.
        upload(request, zipFilePath, name, null, listener);
    }

    private void upload(SystemOssConfigRequest request, final String filePath, final String name,
                        final PointTimeInfo timeInfo, final UploadFileListener listener) {
        // A null or empty path, or one that doesn't exist, ends here before any request is sent.
        // The failure is posted rather than called directly, so the listener never runs inside the
        // caller's own call.
        if (StringUtils.strEmpty(filePath) || !new File(filePath).exists()) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    listener.onFailure("file not found");
                }
            });
            return;
        }
        // Start of asking for the form. Its end is set at the top of onSuccess, before the form is
        // checked, so a form without host still gets both times.
        if (timeInfo != null) {
            timeInfo.setUploadFileConfigTime0();
        }
        request.setUiDataListener(new UIDataListener<ConfigOfUploadFileBean>() {
            @Override
            public void onSuccess(ConfigOfUploadFileBean config) {
                if (timeInfo != null) {
                    timeInfo.setUploadFileConfigTime1();
                }
                // A form without host gives nowhere to post to. This failure and the one in
                // onError are called directly on the request's callback thread, not through
                // mHandler.
                if (config == null || StringUtils.strEmpty(config.host)) {
                    listener.onFailure("no upload config");
                    return;
                }
                config.setFilePath(filePath);
                // A null name adds an empty string, so only the log upload changes the key.
                String key = config.getKey(filePath) + (name == null ? "" : name);
                postFile(config, key, filePath, timeInfo, listener);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "oss-config error " + errorCode + ", " + errorMessage);
                // Only the error code reaches the listener; the message goes to the file log
                // alone.
                listener.onFailure(errorCode);
            }
        });
        request.sendPostRequest();
    }

    private void postFile(ConfigOfUploadFileBean config, String key, String filePath,
                          final PointTimeInfo timeInfo, final UploadFileListener listener) {
        File file = new File(filePath);
        // String.valueOf turns a null policy, access id or signature into the text "null" rather
        // than failing here.
        MultipartBody.Builder form = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", key)
                .addFormDataPart("policy", String.valueOf(config.policy))
                .addFormDataPart("OSSAccessKeyId", String.valueOf(config.accessid))
                .addFormDataPart("signature", String.valueOf(config.signature))
                .addFormDataPart("success_action_status", "200");
        // The callback field is optional and is sent only when the form carries a non-empty one.
        if (!StringUtils.strEmpty(config.callback)) {
            form.addFormDataPart("callback", config.callback);
        }
        // The file part is added after all other fields. It is streamed from disk as raw bytes
        // under its own file name.
        form.addFormDataPart("file", file.getName(),
                RequestBody.create(MediaType.parse("application/octet-stream"), file));
        Request request = new Request.Builder().url(config.host).post(form.build()).build();
        // Start of the post. Its end is set only after a valid upload_file_id, so a failed post
        // leaves the end unset.
        if (timeInfo != null) {
            timeInfo.setUploadFileToAliyunTime0();
        }
        // enqueue runs the call and its callbacks on OkHttp's threads, which is why both results
        // go through fail or mHandler.
        OkHttpClientHelper.getOkHttpClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.i(LOG_TAG, "upload failure " + e.getMessage());
                fail(listener, "network");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // The body is read in full before the status check. A non-2xx status then
                    // fails with its HTTP code as text, e.g. "403".
                    String body = response.body().string();
                    if (!response.isSuccessful()) {
                        fail(listener, String.valueOf(response.code()));
                        return;
                    }
                    // A 2xx answer counts only when its JSON has a non-empty upload_file_id.
                    // Malformed JSON throws into the catch and fails with "answer".
                    final UploadFileRes res = new Gson().fromJson(body, UploadFileRes.class);
                    if (res == null || StringUtils.strEmpty(res.upload_file_id)) {
                        fail(listener, "no upload_file_id");
                        return;
                    }
                    if (timeInfo != null) {
                        timeInfo.setUploadFileToAliyunTime1();
                    }
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onResponse(res);
                        }
                    });
                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "upload answer " + e.getMessage());
                    fail(listener, "answer");
                }
            }
        });
    }

    /**
     * Posts one onFailure with the given code, e.g. "network" or "500", to the main thread.
     */
    private void fail(final UploadFileListener listener, final String code) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure(code);
            }
        });
    }

    /**
     * onFailure gets either a short code from this class or the form request's own error code.
     * onResponse gets only an answer that has an upload_file_id.
     */
    public interface UploadFileListener {
        void onFailure(String errorCode);

        void onResponse(UploadFileRes data);
    }
}
