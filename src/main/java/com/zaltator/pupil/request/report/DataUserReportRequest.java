/*
 * Keeps one use-report request for the whole process and sends foreground or learning time to the
 * use-report endpoint. initFrontTime and initLearnTime stamp start times; setFront_time or
 * setLearn_time then turns the elapsed milliseconds into text and zeroes the other duration, so
 * each report carries at most one nonzero value. setParams sends the two durations with the user's
 * token.
 */
package com.zaltator.pupil.request.report;

import android.content.Context;

import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.BaseRequest;
import com.zaltator.pupil.ui.main.EtsApplication;

import org.json.JSONException;

public class DataUserReportRequest extends BaseRequest<BaseRespone> {

    private DataUserReportRequest(Context context) {
        super(context);
    }

    private long start_front_time = 0;
    private long start_learn_time = 0;
    private String front_time = "0";
    private String learn_time = "0";
    private static DataUserReportRequest _instance = null;
    /**
     * Created on the first call; the context passed on any later call is ignored.
     */
    public static DataUserReportRequest getInstance(Context context) {
        if (_instance == null) {
            _instance = new DataUserReportRequest(context);
        }
         return _instance;
    }

    public void initFrontTime() {
        start_front_time = System.currentTimeMillis();
    }

    public void initLearnTime(){
        start_learn_time = System.currentTimeMillis();
    }

    @Override
    public String setRequestPath() {
        return "ets-pri/data/use-report";
    }

    @Override
    public void setParams() throws JSONException {
        addParams("front_time", front_time);
        addParams("learn_time", learn_time);
        addParams("token", EtsApplication.userInfo.getToken());
    }


    public void setFront_time() {
        learn_time = "0";
        // If initFrontTime never ran, the start is 0 and this yields the full current epoch
        // milliseconds; setLearn_time behaves the same way for its own start.
        front_time = "" + (System.currentTimeMillis() - start_front_time);
    }

    public void setLearn_time() {
        front_time = "0";
        learn_time = "" + (System.currentTimeMillis() - start_learn_time);
    }

}
