/*
 * Scores one recording through a chain of asynchronous steps. getPoint checks the input and builds
 * a fresh report record, then uploads the audio or reuses an existing upload id. audioMarkReq
 * submits the file and gets a seqId, and pointReq polls for the score. downloadXmlFile fetches the
 * detail XML and uploads it again, and only then reports success. Every step shares the current
 * bean, result and report through fields, so one instance serves one recording at a time. Each
 * step first checks whether stream scoring for the same stream id has already finished; if so,
 * that result is delivered once and the chain stops.
 */
package com.zaltator.pupil.request.point;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zaltator.pupil.logic.AudioStreamPointManager;
import com.zaltator.pupil.request.baserequest.OkHttpClientHelper;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.downloadfile.DownloadFileHelper;
import com.zaltator.pupil.request.point.pointbase.AudioMarkRequest;
import com.zaltator.pupil.request.point.pointbase.AudioMarkRes;
import com.zaltator.pupil.request.point.pointbase.PointRequestBean;
import com.zaltator.pupil.request.point.pointbase.PointRes;
import com.zaltator.pupil.request.point.pointbase.PointResData;
import com.zaltator.pupil.request.point.pointbase.UploadFileRes;
import com.zaltator.pupil.request.report.DataMarkReportRequest;
import com.zaltator.pupil.request.uploadfile.UploadFileHelper;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.NetworkUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.utils.UIUtils;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 评分
 *
 */

public class PointHelper {

    private static final String LOG_TAG = PointHelper.class.getSimpleName();

    public static final String MOCK_TYPE = "0";

    /**
     * pointReq compares engineType with this value: when the score comes back without XML,
     * practice still goes through downloadXmlFile, while any other type finishes at once.
     */
    public static final String PRACTICE_TYPE = "1";

    private Context context;

    /**
     * getPoint overwrites this from the bean, and audioMarkReq writes it back into the bean before
     * every submission.
     */
    private String engineType = PRACTICE_TYPE;

    private PointListener pointListener;

    /**
     * Rebuilt by each getPoint call that gets past the file check; the steps bump its counters and
     * statuses, and success and error attach it to the result handed to the listener.
     */
    private DataMarkReportRequest dataMarkReportRequest;

    /**
     * Assigned only after the network check passes, so the delayed errors from earlier checks
     * still see the previous recording's bean, or null.
     */
    private PointRequestBean pointRequestBean;

    /**
     * Created when an upload id becomes available; pointReq writes the score and XML into it, and
     * error creates one if it is still null.
     */
    private PointResData pointResData;

    /**
     * Counts code -1 replies; it is reset when it trips and when getPoint starts a new request,
     * so only replies for the current recording count toward the limit.
     */
    private int pointResCodeF1Count = 0;

    /**
     * Counts -2 replies for the log line only; unlike the -1 counter, getPoint never resets it.
     */
    private int pointResCodeF2Count = 0;

    //音频评分失败重新请求次数
    private int audioMarkRequestCount = 0;

    /**
     * Bound to the main looper, so delayed errors and retries posted here run on the UI thread.
     */
    private Handler mHandler;

    public PointHelper(Context context) {
        this.context = context;
        mHandler = new Handler(Looper.getMainLooper());
    }

    public void setEngineType(String engineType) {
        this.engineType = engineType;
    }

    public void setPointListener(PointListener pointListener) {
        this.pointListener = pointListener;
    }

    /**
     * Whenever a listener is set, onError gets a non-null PointResData: either the current one
     * with the report attached, or a new one that carries the wov path of the current bean.
     */
    private void error(String msg) {
        if (pointListener != null) {
            if (pointResData != null) {
                pointResData.setDataMarkReportRequest(dataMarkReportRequest);
            } else {
                pointResData = new PointResData();
                pointResData.setDataMarkReportRequest(dataMarkReportRequest);
                if (pointRequestBean != null) {
                    pointResData.setWovpath(pointRequestBean.getWovpath());
                }
            }
            pointListener.onError(msg, pointResData);
        }
    }

    /**
     * Needs dataMarkReportRequest and a non-null score. The report status is chosen from the score
     * text before the result goes to the listener.
     */
    private void success(PointResData pointResData) {
        if (pointListener != null) {
            //result_status 0.0099999 的特殊处理
            if (pointResData.getScore().contains("0.0099999")) {
                dataMarkReportRequest.setResult_status_0d999_score();
            } else {
                // A non-numeric score makes parseFloat throw; when called from pointReq this falls
                // into its catch-all and becomes an error. Example: 0.004 gives 0.009, which is
                // below 0.01 and so counts as a zero score; 0.005 gives exactly 0.01, which is not
                // below it.
                float score = Float.parseFloat(pointResData.getScore());
                dataMarkReportRequest.setScore(pointResData.getScore());
                if (score + 0.005f < 0.01f) {
                    dataMarkReportRequest.setResult_status_0_score();
                } else {
                    dataMarkReportRequest.setResult_status();
                }
            }
            pointResData.setDataMarkReportRequest(dataMarkReportRequest);
            pointListener.onSuccess(pointResData);
        }
    }

    /**
     * Entry point for one recording, and also the re-entry point after server error 10008.
     * Failures found before the bean is accepted are posted to the handler rather than reported at
     * once. A result that stream scoring has already finished is delivered synchronously.
     */
    public void getPoint(final PointRequestBean param) {

        if (param == null) {
            // The 3000 ms delay runs on the main thread; no fields are touched on this path.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileLogUtils.i(LOG_TAG, "getPoint : error param == null");
                    error("评分失败");
                }
            }, 3000L);

            return;
        }

        FileLogUtils.i(LOG_TAG, "getPoint : " + param.toString());
        File wovFile = new File(param.getWovpath());
        if (!wovFile.exists()) {
            // Only 10 ms here, but still posted, so the listener hears about it after getPoint has
            // returned.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileLogUtils.i(LOG_TAG, "getPoint :  error wov file donot exists , " + param.getWovpath());
                    error("评分失败，录音文件不存在" + param.getWovpath());
                }
            }, 10L);
            return;
        }

        param.setWovpath(param.getWovpath(), false);
        param.startPoint();

        // Each call that gets this far starts a new report, including the re-entry after 10008.
        dataMarkReportRequest = new DataMarkReportRequest();
        dataMarkReportRequest.init();
        dataMarkReportRequest.setResArea(param.getResourceId(), param.getEngineArea());
        dataMarkReportRequest.setStart_use_time(param.getStart_use_time());
        dataMarkReportRequest.setRecord_status_success();
        dataMarkReportRequest.setMark_type(param.getMarkType());

        if (!NetworkUtils.isNetworkConnected()) {
            // The toast appears at once, while the listener gets the error 3000 ms later.
            UIUtils.showShortToast("网络异常，不能评分");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    FileLogUtils.i(LOG_TAG, "getPoint : error network donot connected");
                    error("网络异常");
                }
            }, 3000L);
            return;
        }

        // From here on every step uses this bean; the early returns above leave the previous one
        // in place.
        this.pointRequestBean = param;
        pointResCodeF1Count = 0;

        setEngineType(pointRequestBean.getEngineType());

        // If stream scoring has already produced a result, it is delivered instead of uploading.
        // isFinish and setFinish ensure only one step ever delivers it, and without a listener the
        // method returns and delivers nothing.
        if (AudioStreamPointManager.isDone(pointRequestBean.getPointTimeInfo().getStreamId())) {
            FileLogUtils.i(LOG_TAG, "getPoint : AudioStreamPointManager.isDone0");
            if (pointListener != null &&
                    !AudioStreamPointManager.isFinish(pointRequestBean.getPointTimeInfo().getStreamId())) {
                AudioStreamPointManager.setFinish(pointRequestBean.getPointTimeInfo().getStreamId());
                FileLogUtils.i(LOG_TAG, "getPoint : AudioStreamPointManager.isDone1");
                success(AudioStreamPointManager.getPointResData(pointRequestBean));
            }
            return;
        }

        //上传文件
        if (StringUtils.strEmpty(pointRequestBean.getUploadFileId())) {

            // No upload id yet, so the recording is uploaded first; the 10008 path clears the id
            // so that the file is sent again.
            final UploadFileHelper uploadFileHelper = new UploadFileHelper();
            // The extension only decides which status goes into the report; the upload itself is
            // the same either way.
            if (pointRequestBean.getWovpath().endsWith(".ogg")) {
                dataMarkReportRequest.setTempResult_status_ok_2_ogg();
            } else {
                dataMarkReportRequest.setTempResult_status_ok_3_ogg_local_error();
            }

            uploadFileHelper.uploadFile(context, pointRequestBean.getWovpath(), new UploadFileHelper.UploadFileListener() {

                @Override
                public void onFailure(String errorCode) {
                    FileLogUtils.i(LOG_TAG, "getPoint.uploadFile.onFailure : " + pointRequestBean.toString());

                    error("UploadFileHttp.UploadFileRequest error " + errorCode);
                }

                @Override
                public void onResponse(UploadFileRes data) {
                    FileLogUtils.i(LOG_TAG, "getPoint.uploadFile.onResponse : " + data.toString());

                    // Keeping the id on the bean lets later resubmissions and any re-entry skip
                    // the upload.
                    pointRequestBean.setUploadFileId(data.getUpload_file_id());

                    // Created before audioMarkReq so that the score and XML which pointReq writes
                    // later have a target.
                    pointResData = new PointResData();

                    pointRequestBean.getPointTimeInfo().setAndiomarkreq_time0();

                    audioMarkReq(data.getUpload_file_id());

                    pointResData.setWovpath(pointRequestBean.getWovpath());
                    pointResData.setUpload_file_id(data.getUpload_file_id());
                    pointResData.setUpload_file_url(data.getCdn());

                    dataMarkReportRequest.setUpload_status_success(data.getUpload_file_id());
                    pointResData.setDataMarkReportRequest(dataMarkReportRequest);
                }
            });

        } else {
            // An upload id is already present, so the upload is skipped and the file goes straight
            // to the scoring request.
            FileLogUtils.i(LOG_TAG, "getPoint : retry audioMarkReq, upload_file_id exists: " +
                pointRequestBean.getUploadFileId());

            audioMarkReq(pointRequestBean.getUploadFileId());

            pointResData = new PointResData();

            pointRequestBean.getPointTimeInfo().setAndiomarkreq_time0();

            pointResData.setWovpath(pointRequestBean.getWovpath());
            pointResData.setUpload_file_id(pointRequestBean.getUploadFileId());

            dataMarkReportRequest.setUpload_status_success(pointRequestBean.getUploadFileId());
            pointResData.setDataMarkReportRequest(dataMarkReportRequest);
        }

    }

    //音频评分接口
    private void audioMarkReq(final String upload_file_id) {

        // A fresh submission starts with a retry count of 0.
        audioMarkReq(upload_file_id, 0);
    }

    //音频评分接口
    private void audioMarkReq(final String upload_file_id, final int count) {
        FileLogUtils.i(LOG_TAG, "audioMarkReq : " + count);
        if (AudioStreamPointManager.isDone(pointRequestBean.getPointTimeInfo().getStreamId())) {
            if (pointListener != null &&
                    !AudioStreamPointManager.isFinish(pointRequestBean.getPointTimeInfo().getStreamId())) {
                AudioStreamPointManager.setFinish(pointRequestBean.getPointTimeInfo().getStreamId());

                FileLogUtils.i(LOG_TAG, "audioMarkReq : AudioStreamPointManager.isDone");

                success(AudioStreamPointManager.getPointResData(pointRequestBean));
            }
            return;
        }
        // count is carried through the delayed re-calls, because the retry limit below depends on
        // how many failures came before.
        audioMarkRequestCount = count;

        dataMarkReportRequest.setMark_count_add_1();

        // These values are written back before every send, since a re-entered getPoint or a retry
        // may have changed the bean.
        pointRequestBean.setEngineType(engineType);
        pointRequestBean.setUploadFileId(upload_file_id);

        AudioMarkRequest audioMarkRequest = new AudioMarkRequest(context);
        audioMarkRequest.setAudioMarkRequestBean(pointRequestBean);
        audioMarkRequest.setUiDataListener(new UIDataListener<AudioMarkRes>() {
            @Override
            public void onSuccess(AudioMarkRes res) {
                FileLogUtils.i(LOG_TAG, "audioMarkReq.onSuccess : res data = " + res.toString());

                pointRequestBean.getPointTimeInfo().setAndiomarkreq_time1();
                pointRequestBean.getPointTimeInfo().setGetpoint_time0();
                pointReq(res.getSeqId());
            }

            @Override
            public void onError(String code, String msg) {
                FileLogUtils.i(LOG_TAG, "audioMarkReq.onError : " + code + ", " + msg);
                // Error 10008 clears the upload id and restarts from getPoint, so the file is
                // uploaded again; this path does not count toward the retry limit.
                if (code.equals("10008")) {
                    pointRequestBean.setUseWovpath();
                    pointRequestBean.setUploadFileId("");
                    dataMarkReportRequest.setTempResult_status_ok_4_ogg_server_error();
                    FileLogUtils.i(LOG_TAG, "audioMarkReq.onError : 10008");
                    getPoint(pointRequestBean);
                } else {
                    // Trace: the first call has count 0, and each failure raises it and retries
                    // with the new value. The failure of the call made with count 5 makes it 6,
                    // which is over 5, so the count is reset and the error is reported. That is
                    // six sends in all, 5 s apart.
                    audioMarkRequestCount += 1;
                    if (audioMarkRequestCount > 5) {
                        //重置
                        audioMarkRequestCount = 0;
                        FileLogUtils.i(LOG_TAG, "audioMarkReq.onError : audioMarkReq failure ");
                        error("UploadFileHttp.audioMarkReq errorCode = " + code + ", errorMessage" + msg);

                    } else {
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                FileLogUtils.i(LOG_TAG, "audioMarkReq.onError : retry " + audioMarkRequestCount);
                                audioMarkReq(upload_file_id, audioMarkRequestCount);
                            }
                        }, 5000l);
                    }
                }
            }
        });
        audioMarkRequest.sendPostRequest();
    }

    /**
     * Polls the score endpoint with a plain OkHttp GET for the seqId and acts on the reply code.
     */
    private void pointReq(final String seqId) {
        FileLogUtils.i(LOG_TAG, "pointReq : seqId = " + seqId);
        if (AudioStreamPointManager.isDone(pointRequestBean.getPointTimeInfo().getStreamId())) {
            if (pointListener != null &&
                    !AudioStreamPointManager.isFinish(pointRequestBean.getPointTimeInfo().getStreamId())) {
                AudioStreamPointManager.setFinish(pointRequestBean.getPointTimeInfo().getStreamId());

                FileLogUtils.i(LOG_TAG, "pointReq : AudioStreamPointManager.isDone");

                success(AudioStreamPointManager.getPointResData(pointRequestBean));
            }
            return;
        }

        dataMarkReportRequest.setPoint_count_add_1();

        Request request = new Request.Builder()
                .url(SystemConstant.POINT_REQ_ID_URL + seqId)
                .get()
                .build();

        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
        // OkHttp runs enqueue callbacks on its worker threads, so success, error and the listener
        // are called there; only the -2 poll goes back through the main-thread handler.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // 在请求过程中发生错误
                e.printStackTrace();
                FileLogUtils.i(LOG_TAG, "pointReq.onFailure : seqId = " + seqId +
                        ", " + e.getClass().getSimpleName() + ", " + e.getMessage());

                error("UploadFileHttp.pointReq error");
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    // Set on every reply before the code is known; the -1 limit path switches it
                    // to timeout before sending, and the other failure paths send it as set here.
                    dataMarkReportRequest.setResult_status_error();
                    dataMarkReportRequest.setEnd_use_time();

                    // Reads the whole body as a string; an IOException here is caught below.
                    String res = response.body().string();
                    FileLogUtils.i(LOG_TAG, "pointReq.onResponse : res = " + res);
                    Gson gson = new Gson();
                    PointRes pointRes = gson.fromJson(res, PointRes.class);
                    if ("0".equals(pointRes.getCode())) {
                        pointRequestBean.getPointTimeInfo().setGetpoint_time1();
                        // The data field is parsed a second time; only its score and xml are
                        // copied into the current pointResData.
                        PointResData pointResDataTempScore = gson.fromJson(pointRes.getData(), PointResData.class);
                        pointResData.setScore(pointResDataTempScore.getScore());

                        // An XML reference is present, so success waits until the XML has been
                        // downloaded and uploaded again.
                        if (!StringUtils.strEmpty(pointResDataTempScore.getXml())) {
                            pointResData.setXml(pointResDataTempScore.getXml());
                            pointRequestBean.getPointTimeInfo().setDownload_xmlfile_time0();
                            downloadXmlFile(pointResDataTempScore.getXml(), pointRequestBean.getPointResXmlDir());
                        } else {

                            // With no XML, the practice type still calls downloadXmlFile with the
                            // empty value, while other types stop stream scoring and report the
                            // score right away.
                            if (TextUtils.equals(engineType, PRACTICE_TYPE)) {

                                downloadXmlFile(pointResDataTempScore.getXml(), pointRequestBean.getPointResXmlDir());

                            } else {
                                FileLogUtils.i(LOG_TAG, "pointReq.onResponse : file point ok, so stoping stream point");
                                AudioStreamPointManager.setStopStreamPointingByFileOk(pointRequestBean);

                                pointResData.setPointRequestBean(pointRequestBean);
                                pointResData.setDataMarkReportRequest(dataMarkReportRequest);
                                success(pointResData);
                            }

                        }

                    } else if ("-1".equals(pointRes.getCode())) {

                        FileLogUtils.i(LOG_TAG, "pointReq.onResponse : code = -1, count = " + pointResCodeF1Count);

                        // With the reset in getPoint, the first and second -1 replies each
                        // resubmit; the third makes the count 3, which is over 2, so the count is
                        // reset and a timeout is reported. That is at most three submissions per
                        // recording.
                        pointResCodeF1Count = pointResCodeF1Count + 1;
                        if (pointResCodeF1Count > 2) {
                            pointResCodeF1Count = 0;
                            error("评分超时");
                            dataMarkReportRequest.setResult_status_timeout();
                            dataMarkReportRequest.sendPostRequest();
                        } else {
                            // Resubmits with the upload id kept in pointResData, which yields a
                            // new seqId and a new polling chain.
                            audioMarkReq(pointResData.getUpload_file_id());
                        }
                    } else if ("-2".equals(pointRes.getCode())) {

                        FileLogUtils.i(LOG_TAG, "pointReq.onResponse : code = -2, count = " + pointResCodeF2Count);
                        pointResCodeF2Count = pointResCodeF2Count + 1;
                        // Polls again after a second, with no limit here; it stops only on
                        // another code, a failure, or a finished stream result.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                pointReq(seqId);
                            }
                        }, 1000L);
                    } else {
                        // Any other code is treated as a timeout; the report goes out with the
                        // error status set above.
                        FileLogUtils.i(LOG_TAG, "pointReq.onResponse : get score overtime");
                        dataMarkReportRequest.sendPostRequest();
                        error("评分超时");
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                    FileLogUtils.i(LOG_TAG, "pointReq.onResponse : ioerror, " + e.getMessage());
                    error("UploadFileHttp.pointReq io error");
                    dataMarkReportRequest.sendPostRequest();
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    FileLogUtils.i(LOG_TAG, "pointReq.onResponse : JsonSyntaxException, " + e.getMessage());
                    error("UploadFileHttp.pointReq json error");
                    dataMarkReportRequest.sendPostRequest();
                } catch (Exception e) {
                    e.printStackTrace();
                    FileLogUtils.i(LOG_TAG, "pointReq.onResponse : Exception, " + e.getMessage());
                    error("UploadFileHttp.pointReq error");
                    dataMarkReportRequest.sendPostRequest();
                }
            }
        });
    }

    /**
     * Downloads the detail XML into destFileDir, then uploads the local copy; the detail file id
     * and URL come from that second upload.
     */
    private void downloadXmlFile(final String url, final String destFileDir) {
        FileLogUtils.i(LOG_TAG, "downloadXmlFile : url = " + url + ", destFileDir = " + destFileDir);

        if (AudioStreamPointManager.isDone(pointRequestBean.getPointTimeInfo().getStreamId())) {
            if (pointListener != null &&
                    !AudioStreamPointManager.isFinish(pointRequestBean.getPointTimeInfo().getStreamId())) {
                AudioStreamPointManager.setFinish(pointRequestBean.getPointTimeInfo().getStreamId());

                FileLogUtils.i(LOG_TAG, "downloadXmlFile : AudioStreamPointManager.isDone");

                success(AudioStreamPointManager.getPointResData(pointRequestBean));
            }
            return;
        }

        DownloadFileHelper.getInstance().downloadFileWithoutToast(url, destFileDir, new DownloadFileHelper.DownloadFileListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onResponse(final String filePath) {
                // Checked again after the download, because stream scoring may have finished while
                // the file was being fetched.
                if (AudioStreamPointManager.isDone(pointRequestBean.getPointTimeInfo().getStreamId())) {
                    if (pointListener != null &&
                            !AudioStreamPointManager.isFinish(pointRequestBean.getPointTimeInfo().getStreamId())) {
                        AudioStreamPointManager.setFinish(pointRequestBean.getPointTimeInfo().getStreamId());

                        FileLogUtils.i(LOG_TAG, "downloadXmlFile.onResponse : AudioStreamPointManager.isDone");

                        success(AudioStreamPointManager.getPointResData(pointRequestBean));
                    }
                    return;
                }

                pointRequestBean.getPointTimeInfo().setDownload_xmlfile_time1();
                FileLogUtils.i(LOG_TAG, "downloadXmlFile.onResponse : filePath = " + filePath);
                // The local path and the source URL are stored only when a result object exists;
                // the bean gets the path regardless for the upload.
                if (pointResData != null) {
                    pointResData.setXml(filePath);
                    pointResData.setXmlUrl(url);
                }

                FileLogUtils.i(LOG_TAG, "downloadXmlFile.uploadXmlFile : start");

                pointRequestBean.getPointTimeInfo().setCurrent_step_upload_xml_file();

                pointRequestBean.setUploadFilePath(filePath);

                UploadFileHelper uploadFileHelper = new UploadFileHelper();
                uploadFileHelper.uploadXmlFile(context, pointRequestBean, new UploadFileHelper.UploadFileListener() {

                    @Override
                    public void onFailure(String erorrCode) {
                        FileLogUtils.i(LOG_TAG, "downloadXmlFile.uploadXmlFile.onFailure : erorrCode = " + erorrCode);
                        error("UploadFileHttp.uploadXmlFile error " );
                    }

                    @Override
                    public void onResponse(UploadFileRes data) {
                        FileLogUtils.i(LOG_TAG, "downloadXmlFile.uploadXmlFile.onResponse : " + data.toString());
                        // With pointResData present, stream scoring is stopped, the detail file is
                        // attached and success is reported; without it this callback reports
                        // nothing.
                        if (pointResData != null) {
                            FileLogUtils.i(LOG_TAG, "pointReq.onResponse : file point ok, so stoping stream point");
                            AudioStreamPointManager.setStopStreamPointingByFileOk(pointRequestBean);

                            pointResData.setDetail_file_id(data.upload_file_id);
                            pointResData.setDetail_file_url(data.getCdn());
                            pointResData.setPointRequestBean(pointRequestBean);
                            success(pointResData);
                        }
                    }
                });
            }

            @Override
            public void onFailure(String msg) {
                FileLogUtils.i(LOG_TAG, "downloadXmlFile.onFailure : msg = " + msg);
                // A failed download reaches the listener only when a result object exists.
                if (pointResData != null) {
                    error(msg);
                }
            }

            @Override
            public void onProgress(long progress, long max) {

            }
        });
    }

    /**
     * onError always receives a non-null PointResData, because error() builds one when needed;
     * onSuccess gets either the current result or the stream scoring result.
     */
    public interface PointListener {

        void onSuccess(PointResData data);

        void onError(String msg, PointResData data);

    }

}
