/*
 * Shows a homework practice ranking screen that lists the current user's own row first, followed
 * by the ranking list returned by the server. onCreate reads the homework bean from the intent and
 * closes the screen when it is missing. initData resets the adapter and starts two asynchronous
 * POST requests, getRank and getRankList, whose OkHttp callbacks only post messages to
 * mMainHandler. dispatcherMsg merges the two replies, using mRankListLoaded and the size of
 * mShowRankList to tell which reply came second. A failure in either request hides the loading
 * view and shows the failure view, whose click runs initData again.
 */
package com.zaltator.pupil.ui.learn.work;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ListView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.WorkRankingAdapter;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.bean.PointRankListInfoBean;
import com.zaltator.pupil.request.baserequest.OkHttpClientHelper;
import com.zaltator.pupil.request.homework.HomeworkListRes;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.JsonUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.utils.UIUtils;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *  Description :
 *  练习排行榜
 *  包含我的名次和前10名
 */
public class WorkRankingAct extends BaseActivity {

    /**
     * Homework passed in through the intent; its id goes into both requests and its average point
     * into getRank. When it is null, onCreate finishes before any request is made.
     */
    private HomeworkListRes.DataBean mHomeworkData;
    private String mCourseType;
    private ListView mLvRank;
    private WorkRankingAdapter mWorkRankingAdapter;

    /**
     * Message codes posted to mMainHandler by the network callbacks and handled in dispatcherMsg.
     */
    private final int GET_MY_RANK_SUCCESS = 0x01;
    private final int GET_RANK_LIST_SUCCESS = 0x10;
    private final int GET_RANK_FAIL = 0x11;
    /**
     * Latest ranking list from getRankList, kept so it can be appended after the user's row
     * whichever reply arrives last.
     */
    private ArrayList<PointRankListInfoBean.DataBean> mTop10RankList = new ArrayList<>();
    /**
     * Rows given to the adapter: index 0 is the user's own row, and the ranking list follows it.
     */
    private ArrayList<PointRankListInfoBean.DataBean> mShowRankList = new ArrayList<>();
    /**
     * Set when the list message is handled and cleared in initData, so a reload's rank reply waits
     * for the list again.
     */
    private boolean mRankListLoaded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_work_ranking);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initIntent();
        // initView and initData both dereference mHomeworkData, so they are skipped and the
        // activity ends when the extra was absent.
        if (mHomeworkData == null) {
            FileLogUtils.i(LOG_TAG, "mHomeworkData == null");
            finish();
        } else {
            FileLogUtils.i(LOG_TAG, "onCreate: homeworkId = " + mHomeworkData.getId());
            initView();
            initData();
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // 页面传递过来的对象
            mHomeworkData = (HomeworkListRes.DataBean) getIntent().getSerializableExtra("key_homework_databean");
        }
    }

    private void initView() {
        mLvRank = (ListView) findViewById(R.id.lv_rank);

        // 加载失败
        initDuckFailView();
        // 加载页
        initDuckLoadView();
        // 标题
        initTopBarView("", "练习排行榜", "");

        // 重新加载
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String notFastClickTag) {
                // The layout is disabled while initData runs. initData only enqueues the requests
                // and returns, so the layout is enabled again straight away.
                mLayoutDuckLoadFail.setEnabled(false);
                initData();
                mLayoutDuckLoadFail.setEnabled(true);
            }
        });
    }

    private void initData() {
        hideDuckLoadFialView();
        showDuckLoadView();
        // Without this reset, a rank reply after a retry would fill the list at once with whatever
        // list was kept from an earlier round.
        mRankListLoaded = false;
        // A fresh adapter for each load drops rows shown by an earlier round before the new
        // replies arrive.
        mWorkRankingAdapter = new WorkRankingAdapter(this);
        mLvRank.setAdapter(mWorkRankingAdapter);
        float score = mHomeworkData.getAvgPoint();
        FileLogUtils.i(LOG_TAG, "initData: score = " + score);
        // The score scale given to the adapter is fixed at 100, whatever the homework is.
        mWorkRankingAdapter.setTotalScore(100);
        // The float is sent as text, so an average of 87.5f is posted as "87.5". Both requests are
        // in flight at the same time, and their replies can arrive in either order.
        getRank("" + score);
        getRankList();
    }

    @Override
    protected void dispatcherMsg(Message msg) {
        // Handles the messages posted by the two network callbacks; these are the only places
        // where the list and the views are updated.
        switch (msg.what) {

            // Builds the user's row from the rank in arg1 and the submitted score in obj. The
            // student name falls back to the user name when it is empty. Clearing first means a
            // repeated reply replaces the row instead of adding a second one.
            case GET_MY_RANK_SUCCESS:
                mShowRankList.clear();
                String name = EtsApplication.userInfo.getStudentName();
                if (StringUtils.strEmpty(name)) {
                    name = EtsApplication.userInfo.getUserName();
                }
                PointRankListInfoBean.DataBean ranklistBean = new PointRankListInfoBean.DataBean();
                ranklistBean.setRank(msg.arg1);
                ranklistBean.setName(name);
                ranklistBean.setScore((Float) msg.obj);
                ranklistBean.setPortrait_cache(EtsApplication.userInfo.getUserCoverLink());
                mShowRankList.add(ranklistBean);

                // Until the top list has arrived only the user's own row is kept and the loading
                // view stays up. Whichever of the two replies is handled second is the one that
                // fills the list.
                if (!mRankListLoaded) {
                    return;
                }
                // The list has already arrived, so here it goes after the user's row. With ten
                // ranked entries the adapter shows 11 rows.
                mShowRankList.addAll(mTop10RankList);

                mWorkRankingAdapter.setListData(mShowRankList);
                mWorkRankingAdapter.notifyDataSetChanged();

                addBottomView();
                hideDuckLoadView(0, null);
                hideDuckLoadFialView();
                break;

            case GET_RANK_LIST_SUCCESS:
                mTop10RankList.clear();
                // The posted copy replaces the previous list instead of being appended to it.
                mTop10RankList.addAll((ArrayList<PointRankListInfoBean.DataBean>) msg.obj);
                mRankListLoaded = true;
                // A size of 1 means the user's row is waiting, so the list is merged here. A size
                // of 0 means the rank reply is still pending and will do the merge when it is
                // handled.
                if (mShowRankList.size() == 1) {
                    mShowRankList.addAll(mTop10RankList);
                    mWorkRankingAdapter.setListData(mShowRankList);
                    mWorkRankingAdapter.notifyDataSetChanged();

                    addBottomView();
                    hideDuckLoadView(0, null);
                    hideDuckLoadFialView();
                }
                break;

            // Either request failing ends the load and shows the retry view, even if the other
            // request succeeded.
            case GET_RANK_FAIL:
                hideDuckLoadView(0, null);
                showDuckLoadFailView();
                break;
            default:
                break;
        }
    }

    private void addBottomView() {
        // The footer is added only when there are at least 11 rows, for example the user's row
        // plus ten ranked entries. The footer count check stops a reload from adding a second
        // footer.
        if (mShowRankList.size() >= 11 && mLvRank.getFooterViewsCount() == 0) {
            View bottomView = UIUtils.getViewByLayoutId(R.layout.layout_work_ranking_bottom, null);
            mLvRank.addFooterView(bottomView);
        }
    }

    /** 排名：授权用户，根据用户作答成绩，获取该用户当前排行情况；*/
    private void getRank(final String point) {
        // This URL is built only for the log line. The real request posts point, homework_id and
        // token as a form body.
        String urlLog = SystemConstant.HOST_IP + "/point-service/pri-homework/rank?homework_id=" + mHomeworkData.getId() + "&" +
                "point=" + point;
        FileLogUtils.i(LOG_TAG, "getRank: " + urlLog);

        // With an empty point, no request is sent and no message is posted for the user's rank.
        if (!StringUtils.strEmpty(point)) {
            FormBody formBody = new FormBody.Builder()
                    .add("point", point)
                    .add("homework_id", mHomeworkData.getId())
                    .add("token", EtsApplication.userInfo.getToken())
                    .build();
            Request request = new Request.Builder()
                    .url(SystemConstant.HOST_IP + "/point-service/pri-homework/rank")
                    .post(formBody)
                    .build();
            Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
            Callback callback = new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    FileLogUtils.i(LOG_TAG, "getRank IOException," + e);
                    mMainHandler.sendEmptyMessage(GET_RANK_FAIL);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    String res;
                    try {
                        // A failure while reading the body goes through onFailure, so it posts the
                        // same failure message as a network error.
                        res = response.body().string();
                    } catch (IOException e) {
                        onFailure(call, e);
                        return;
                    }
                    FileLogUtils.i(LOG_TAG, "getRank response: " + res);
                    try {
                        JSONObject jsonObject = new JSONObject(res);
                        JSONObject data = jsonObject.getJSONObject("data");
                        String code = jsonObject.getString("code");
                        String rank = data.getString("rank");
                        // The rank is read before the code is checked, so a reply without data or
                        // rank takes the JSON failure path. Code "0" posts the rank; any other code
                        // posts a failure.
                        if (StringUtils.equals2Str(code, "0")){
                            Message msg = mMainHandler.obtainMessage();
                            msg.what = GET_MY_RANK_SUCCESS;
                            // The rank is parsed into arg1, and the submitted point is parsed back
                            // into a number for obj, which dispatcherMsg casts to Float.
                            msg.arg1 = StringUtils.parseInt(rank);
                            msg.obj = StringUtils.parseFloat(point);
                            msg.sendToTarget();
                        } else {
                            mMainHandler.sendEmptyMessage(GET_RANK_FAIL);
                        }
                    } catch (JSONException e) {
                        FileLogUtils.i(LOG_TAG, "getRank JSONException: "+ e);
                        mMainHandler.sendEmptyMessage(GET_RANK_FAIL);
                    }
                }
            };
            //发送异步请求，会将任务安排在后台进行网络请求，并返回结果
            call.enqueue(callback);
        }
    }

    /** 排名：获取排行榜前 10 名同学*/
    private void getRankList() {
        // Logged only; the request itself posts homework_id and token as a form body.
        String urlLog = SystemConstant.HOST_IP + "/point-service/pri-homework/rank/list?homework_id=" + mHomeworkData.getId();
        FileLogUtils.i(LOG_TAG, "getRankList: " + urlLog);

        FormBody formBody = new FormBody.Builder()
                .add("homework_id", mHomeworkData.getId())
                .add("token", EtsApplication.userInfo.getToken())
                .build();
        Request request = new Request.Builder()
                .url(SystemConstant.HOST_IP + "/point-service/pri-homework/rank/list")
                .post(formBody)
                .build();
        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
        Callback callback = new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure of the list request also posts GET_RANK_FAIL, so dispatcherMsg
                // shows the same retry view.
                mMainHandler.sendEmptyMessage(GET_RANK_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String res;
                try {
                    // A body read error is passed to onFailure so it ends in GET_RANK_FAIL.
                    res = response.body().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                FileLogUtils.i(LOG_TAG, "getRankList response: " + res);
                // A null parse result or a nonzero code posts a failure; only code 0 delivers the
                // list.
                PointRankListInfoBean data = (PointRankListInfoBean) JsonUtils.fromJson(res, PointRankListInfoBean.class);
                if (data != null && data.getCode() == 0) {
                    // A copy of the list is posted, and the top list is filled on the main thread
                    // when the handler takes the message.
                    Message msg = mMainHandler.obtainMessage(GET_RANK_LIST_SUCCESS,
                            new ArrayList<PointRankListInfoBean.DataBean>(data.getData()));
                    msg.sendToTarget();
                } else {
                    mMainHandler.sendEmptyMessage(GET_RANK_FAIL);
                }
            }
        };
        //发送异步请求，会将任务安排在后台进行网络请求，并返回结果
        call.enqueue(callback);
    }

}
