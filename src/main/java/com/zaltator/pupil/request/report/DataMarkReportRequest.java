/*
 * Collects the outcome of one point-read, follow-read or exercise session and posts it to the
 * mark-report endpoint. A session calls init first, then records progress with the counter, status
 * and timing setters, then sendPostRequest, which lets at most one send through per init.
 * setParams converts the fields into string params, adding the token, the point timing JSON and a
 * memo merged with system info. On a failed send, the listener installed by init waits five
 * seconds and resends once through sendPostRequest2, with a static counter that all instances
 * share limiting those resends.
 */
package com.zaltator.pupil.request.report;

import android.os.SystemClock;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.SystemInfoUtils;

import org.json.JSONException;

//点读和跟读和做题的报告
public class DataMarkReportRequest extends BaseRequest<BaseRespone> {

    /**
     * Uses the application context, so a report can be built anywhere; init must still run before
     * sending, because it creates the pointTimeInfo that setParams dereferences.
     */
    public DataMarkReportRequest() {
        super(EtsApplication.getContext());
    }

    /**
     * The two times together give use_time; init sets both to the same instant, so use_time stays
     * "0" until setEnd_use_time runs.
     */
    private long start_use_time = 0;
    private long end_use_time = 0;
    private int record_status;
    private int upload_status;
    private String upload_file_id;
    private int mark_count;
    private int point_count;
    private String mark_type;
    /**
     * The code actually sent; init sets it to "-4", and the setters below overwrite it with a
     * fixed value or with one chosen by temp_result_status.
     */
    private String result_status;
    /**
     * Picks between the two codes of each conditional setter: "2" chooses the first, any other
     * value the second. For example, setResult_status_timeout gives "-5" when this is "2" and "-6"
     * when it is "3".
     */
    private String temp_result_status;
    private String resourceId;
    private String area;
    private PointTimeInfo pointTimeInfo;

    private String memo;
    private String score;

    /**
     * The resend counter is static, so every instance shares it. The send guard is per report.
     */
    private static int report_onerror_count = 0;
    private boolean isReportThisTime = false;

    /**
     * Resets every per-session field and re-arms both the send guard and the shared resend
     * counter; calling it on any instance re-arms the counter for all of them.
     */
    public void init() {
        record_status = 0;
        upload_status = 0;
        // Stays "0" until setUpload_status_success or setSetId replaces it.
        upload_file_id = "0";
        mark_count = 0;
        point_count = 0;
        result_status = "-4";
        temp_result_status  =  "2";
        start_use_time = System.currentTimeMillis();
        end_use_time = start_use_time;
        memo = "";
        score = "";
        pointTimeInfo = new PointTimeInfo();
        // Clears this report's send guard, which lets it send again.
        isReportThisTime = false;

        //设置自我恢复
        synchronized (DataMarkReportRequest.class) {
            // With the counter at 1, the first failure passes the check in reSendOnError and
            // raises it to 2; later failures then find it above 1 and back off, so one resend gets
            // through until some instance calls init again.
            report_onerror_count = 1;
        }
        // Replaced on each init call; success needs no action, while any error leads into the
        // delayed resend.
        setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                reSendOnError();
            }
        });
    }

    /**
     * Only one send of this report passes between init calls.
     */
    @Override
    public void sendPostRequest() {
        if (!isReportThisTime) {
            isReportThisTime = true;//只能发送一次
            super.sendPostRequest();
        }
    }

    /**
     * Bypasses the once-only guard, because after the first send isReportThisTime is already true
     * and sendPostRequest would drop the resend.
     */
    public void sendPostRequest2() {
        super.sendPostRequest();
    }

    //点读报告失败重新发送，
    // 最多并发2次
    private void reSendOnError() {
        synchronized (DataMarkReportRequest.class) {
            // Post-increment compares the old value: 1 passes and leaves 2; 2 fails, becomes 3 and
            // is rolled back to 2. The counter is never lowered after a resend that went through.
            if (report_onerror_count ++ > 1) {
                report_onerror_count --;
                return;
            }
        }
        // Blocks whichever thread delivered onError for five seconds, then resends with the fields
        // as they stand at that moment.
        SystemClock.sleep(5000);
        sendPostRequest2();
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/data/mark-report";
    }

    @Override
    public void setParams() throws JSONException {
        // String concatenation turns a null resourceId into the text "null" instead of omitting
        // the value.
        addParams("resource_id", resourceId + "");
        addParams("record_status",  record_status + "");
        addParams("upload_status",  upload_status + "");
        addParams("upload_file_id", upload_file_id);
        addParams("mark_count", mark_count + "");
        addParams("point_count", point_count + "");
        addParams("result_status", result_status);

        // Gives a duration in milliseconds as text; see getUse_time.
        addParams("use_time",  getUse_time());
        addParams("mark_type", mark_type );
        addParams("token", EtsApplication.userInfo.getToken());

        // pointTimeInfo is non-null only after init or setPointTimeInfo with a non-null value.
        addParams("point_time_info", pointTimeInfo.toJsonString());
        String systemInfoString = SystemInfoUtils.getSystemInfo(context, "point",resourceId, area);
        // With the init defaults of an empty memo and score, this sends the system info followed
        // by ",, score:".
        addParams("memo", systemInfoString + "," + memo + ", score:" + score);

    }


    public void setRecord_status_success() {
        record_status =  1;
    }

    /**
     * Marks the upload as done and records its id; setSetId below changes only the id and leaves
     * upload_status unchanged.
     */
    public void setUpload_status_success(String set_id) {
        upload_status = 1;
        upload_file_id = set_id;
    }

    public void setSetId(String set_id) {
        this.upload_file_id = set_id;
    }


    //设置开始使用时间
    public void setStart_use_time(long time) {
        start_use_time = time;
    }

    public long getStart_use_time() {
        return start_use_time;
    }

    //设置程序的最终测评结果
    public String getScore() {
        return score;
    }

    public void setScore(String score) {
        this.score = score;
    }

    public void setMemo(String memo) {
        this.memo = memo;
    }

    public void setErrorCode(int errorCode) {
        // Replaces the whole memo rather than appending to it, so an error code of 12 leaves just
        // "error_code:12" and drops any earlier setMemo text.
        this.memo = "error_code:" + errorCode;
    }

    /**
     * Fixed "-1" regardless of temp_result_status, unlike setResult_status_noise below.
     */
    public void setResult_status_noise_() {
        result_status = "-1";
    }

    //根据temp_result_status自动设置结果
    public void setResult_status_noise() {
        if (temp_result_status.equals("2")) {
            result_status = "-1";
        } else {
            result_status = "-11";
        }
    }

    public void setResult_status_0_score_() {
        result_status = "0";
    }

    public void setResult_status_0_score() {
        if (temp_result_status.equals("2")) {
            result_status = "10";
        } else {
            result_status = "20";
        }
    }

    public void setResult_status_0d999_score() {
        if (temp_result_status.equals("2")) {
            result_status = "-9";
        } else {
            result_status = "-10";
        }
    }

    public void setResult_status_ok() {
        result_status = "1";
    }

    /**
     * Copies the pending code as is, for example "3" after
     * setTempResult_status_ok_3_ogg_local_error.
     */
    public void setResult_status() {
        result_status = temp_result_status;
    }

    /**
     * The three temp setters change only temp_result_status; they have no effect on the report
     * until a conditional setter or setResult_status runs.
     */
    public void setTempResult_status_ok_2_ogg() {
        temp_result_status = "2";
    }

    public void setTempResult_status_ok_3_ogg_local_error() {
        temp_result_status = "3";
    }

    public void setTempResult_status_ok_4_ogg_server_error() {
        temp_result_status = "4";
    }


    //流式评测
    public void setStream_result_status_build_link_error() {
        result_status = "-100";
    }

    public void setStream_result_status_login_error() {
        result_status = "-101";
    }

    public void setStream_result_status_start_audiostream_error() {
        result_status = "-102";
    }

    public void setStream_result_status_server_error() {
        result_status = "-103";
    }

    public void setStream_result_status_syn_point_error() {
        result_status = "-104";
    }

    public void setStream_result_status_stream_error() {
        result_status = "-106";
    }

    public void setStream_result_status_file_ok() {
        result_status = "-107";
    }

    public void setStream_result_status_not_ready() {
        result_status = "-108";
    }

    public void setStream_result_status_every_time_build_link_error() {
        result_status = "-109";
    }


    public void setStream_result_status_ok_noise(){
        result_status = "104";
    }

    public void setStream_result_status_syn_point_success() {
        result_status = "105";
    }

public void setResult_status_timeout() {
    if (temp_result_status.equals("2")) {
        result_status = "-5";
    } else {
        result_status = "-6";
    }

}


    public void setResult_status_error() {
        if (temp_result_status.equals("2")) {
            result_status = "-7";
        } else {
            result_status = "-8";
        }
    }

    public void setMark_type(String markType) {
        mark_type = markType;
    }


    /**
     * End minus start: start 1000 and end 4500 give "3500". If setStart_use_time is set later than
     * the end, the result is negative.
     */
    public String getUse_time() {
        return "" + (end_use_time - start_use_time);
    }


    /**
     * Must run before the send; otherwise the end is still the init instant and use_time goes out
     * as "0", or a negative value after setStart_use_time.
     */
    public void setEnd_use_time() {
        end_use_time = System.currentTimeMillis();
    }

    public void setMark_count_add_1() {
        mark_count ++;
    }


    public void setPoint_count_add_1() {
        point_count ++;
    }

    public  PointTimeInfo getPointTimeInfo(){
        return pointTimeInfo;
    }

    public  void setPointTimeInfo (PointTimeInfo pointTimeinfo){
        pointTimeInfo = pointTimeinfo;
    }

    /**
     * resourceId goes into resource_id, and the area goes with it into the system info string that
     * setParams builds.
     */
    public void setResArea(String resourceId, String area) {
        this.resourceId = resourceId;
        this.area = area;
    }

}
