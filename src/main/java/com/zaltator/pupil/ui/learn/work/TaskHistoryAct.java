/*
 * Lists the user's history homework (status 2) in a pull-to-refresh list that pages further rows
 * on load-more. Users who have joined a class see the cached list first, then a fresh first page
 * of 10; others see only the no-task view. Paging keeps a cursor made of the earliest end time
 * seen and the smallest numeric id recorded since that time last moved. Load-more sends the cursor
 * end time as max end time and, in end-and-id mode, also sends it as min end time with the id as
 * max id; after a short end-and-id page it switches to end-time-only mode one second earlier. A
 * refresh replaces the list and rebuilds the cursor, while load-more appends to it.
 */
package com.zaltator.pupil.ui.learn.work;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.TabTaskAdapter;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.homework.HomeworkListRequest;
import com.zaltator.pupil.request.homework.HomeworkListRes;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.DateUtils;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.SwipePullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TaskHistoryAct extends BaseActivity {
    /**
     * 每次加载10条数据
     */
    private final int WORK_LIMIT = 10;

    private ListView mLvWork;

    //下拉刷新
    private SwipePullRefreshLayout mSwipeRefreshLayout;

    private LinearLayout mLayoutNoTask;

    // 作业列表的adapter
    private TabTaskAdapter mTabTaskAdapter;

    /**
     * Used to post the first network load behind the cache display and to re-enable the pull
     * gesture after a delay.
     */
    private Handler mHandler;

    //历史作业，为了判断是否有重复的添加进来
    private long mLastHomeWorkEnd;
    /**
     * Holds the smallest numeric id seen since mLastHomeWorkEnd last moved earlier; it is cleared
     * to "" each time that end time moves.
     */
    private String mLastHomeWorkId;
    //当加载到有一样结束时间的数据时，改为用endTime与id的方式进行加载
    private boolean mLoadByEndAndId;
    // 显示的数据集合
    private List<HomeworkListRes.DataBean> mDataList = new ArrayList<HomeworkListRes.DataBean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_task_history);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();
    }
    
    public void initView() {
        initTopBarView("", getString(R.string.str_task_history), "");
        mLvWork = (ListView) findViewById(R.id.lv_work);
        mSwipeRefreshLayout = (SwipePullRefreshLayout) findViewById(R.id.pfll_refresh);
        mLayoutNoTask = (LinearLayout) findViewById(R.id.layout_no_task);
    }

    public void initData() {
        mHandler = new Handler();
        mTabTaskAdapter = new TabTaskAdapter(this);
        mTabTaskAdapter.setFromTabTaskHistory(true);
        mLvWork.setAdapter(mTabTaskAdapter);
        mLvWork.setOverScrollMode(ListView.OVER_SCROLL_NEVER);

        //刷新的动画设置在adapter之后
        mSwipeRefreshLayout.setColorSchemeResources(R.color.top_bar_background);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initNetData();
                // Pull-to-refresh is disabled for 5000 ms after each refresh, then re-enabled
                // through mHandler.
                mSwipeRefreshLayout.setEnabled(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mSwipeRefreshLayout.setEnabled(true);
                    }
                }, 5000);
            }
        });
        // 加载更多
        mSwipeRefreshLayout.setOnLoadListener(new SwipePullRefreshLayout.OnLoadListener() {
            @Override
            public void onLoad() {
                // Load-more always asks for a full page from the current cursor.
                loadWorkData(WORK_LIMIT);
            }
        });

        // 是否已加入班级
        if (EtsApplication.userInfo.isAddClassEver()) {
            // Cache slot 2 matches the status 2 used in the requests and in setHomeworkListData.
            initWorkDataFromCache();
            // 先显示缓存，再加载网络数据
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    initNetData();
                }
            });
        } else {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mLayoutNoTask.setVisibility(View.VISIBLE);
        }
    }


    /**
     * 从缓存读取数据
     */
    private void initWorkDataFromCache() {
        HomeworkListRes homeworkListRes = EtsUtils.getHomeworkListData(2);
        // A null or empty cache shows the no-task view; the network load still follows.
        if (homeworkListRes == null || homeworkListRes.getData().size() == 0) {
            mSwipeRefreshLayout.setVisibility(View.GONE);
            mLayoutNoTask.setVisibility(View.VISIBLE);
            return;
        }

        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
        mLayoutNoTask.setVisibility(View.GONE);
        initTaskAdapter(homeworkListRes.getData());
        mSwipeRefreshLayout.setRefreshing(false);
    }

    /**
     * 从网络获取数据
     */
    private void initNetData() {
        mSwipeRefreshLayout.setRefreshing(true);
        final HomeworkListRequest homeworkListRequest = new HomeworkListRequest(this);
        // The first page is fixed at 10, the same as WORK_LIMIT, so initTaskAdapter's size check
        // can enable load-more.
        homeworkListRequest.setLimit(10);
        homeworkListRequest.setGetToDoCount(0);
        homeworkListRequest.setStatus(2);
        homeworkListRequest.setUiDataListener(new UIDataListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes data) {
                // 有网络数据，更新缓存
                // 随后更新界面数据吧，选择最新的
                if (data != null) {
                    // An empty server result hides the list even if cached rows were shown, and it
                    // does not overwrite the cache.
                    if (data.getData().size() == 0) {
                        mSwipeRefreshLayout.setVisibility(View.GONE);
                        mLayoutNoTask.setVisibility(View.VISIBLE);
                    } else {
                        mSwipeRefreshLayout.setVisibility(View.VISIBLE);
                        mLayoutNoTask.setVisibility(View.GONE);
                        EtsUtils.setHomeworkListData(data, 2);
                        initTaskAdapter(data.getData());
                    }
                }
                // Refresh and loading state is cleared whether or not data came back.
                setLoadDataEnd();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // 错误了就不动了就显示，如果没有作业则只显示空View
                if (!StringUtils.strEmpty(errorMessage)) {
                    UIUtils.showShortToast(errorMessage);
                }
                setLoadDataEnd();
            }
        });
        homeworkListRequest.sendPostRequest();
    }

    /**
     * 加载网络页面吧
     */
    private void loadWorkData(int limit) {
        final HomeworkListRequest homeworkListRequest = new HomeworkListRequest(this);
        homeworkListRequest.setLimit(limit);
        homeworkListRequest.setStatus(2);
        homeworkListRequest.setGetToDoCount(0);
        homeworkListRequest.setMaxEndTime(DateUtils.formatDate(mLastHomeWorkEnd, "yyyy-MM-dd HH:mm:ss"));
        // In end-and-id mode the same end time is also sent as min end time, together with the
        // cursor id as max id.
        if (mLoadByEndAndId) {
            homeworkListRequest.setMaxHomeWorkId(mLastHomeWorkId);
            homeworkListRequest.setMinEndTime(DateUtils.formatDate(mLastHomeWorkEnd, "yyyy-MM-dd HH:mm:ss"));
        }
        homeworkListRequest.setUiDataListener(new UIDataListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes data) {
                if (data != null) {
                    setLoadDataEnd();
                    doNetWorkData(data.getData());
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                if (!StringUtils.strEmpty(errorMessage)) {
                    UIUtils.showShortToast(errorMessage);
                }
                setLoadDataEnd();
            }
        });
        homeworkListRequest.sendPostRequest();
        // Loading flags are raised after sending; setLoadDataEnd clears them on success or error.
        mSwipeRefreshLayout.setIsLoading(true);
        mTabTaskAdapter.setIsLoading(true);
    }


    /**
     * 刷新首页数据吧，不需要他来跳转页面
     *
     * @param data 首页数据列表
     */
    private void initTaskAdapter(List<HomeworkListRes.DataBean> data) {
        // The cursor is rebuilt for the replaced list; e.g. ends t5,t3,t3 with ids 7,4,9 give
        // t5/7, then t3 resets the id to 4, and 9 is not smaller, so the cursor is (t3, "4").
        mLastHomeWorkEnd = 0;
        mLastHomeWorkId = "";
        for (HomeworkListRes.DataBean dataBean : data) {
            long end = dataBean.getLongEnd();
            if (mLastHomeWorkEnd == 0) {
                mLastHomeWorkEnd = end;
            } else {
                if (end < mLastHomeWorkEnd) {
                    mLastHomeWorkEnd = end;
                    mLastHomeWorkId = "";
                }
            }
            setmLastHomeWorkId(dataBean.getId());
        }
        // After a replace, the next load-more always uses end time and id.
        mLoadByEndAndId = true;
        mDataList.clear();
        mDataList.addAll(data);
        mTabTaskAdapter.setData(mDataList);
        mTabTaskAdapter.notifyDataSetChanged();
        setLoadDataEnd();
        // Load-more is enabled only for a full page of 10; a shorter first page leaves it
        // unchanged.
        if (data.size() == 10) {
            mTabTaskAdapter.setEnableLoad(true);
            mSwipeRefreshLayout.setEnableLoad(true);
        }
    }

    /**
     * 处理网络数据逻辑
     *
     * @param datas 网络数据集合
     */
    private void doNetWorkData(List<HomeworkListRes.DataBean> datas) {
        // Same cursor update as initTaskAdapter, but continuing from the existing cursor instead
        // of resetting it.
        for (HomeworkListRes.DataBean dataBean : datas) {
            long end = dataBean.getLongEnd();
            if (mLastHomeWorkEnd == 0) {
                mLastHomeWorkEnd = end;
            } else {
                if (end < mLastHomeWorkEnd) {
                    mLastHomeWorkEnd = end;
                    mLastHomeWorkId = "";
                }
            }
            setmLastHomeWorkId(dataBean.getId());
        }
        // Example: an end-and-id page returning 4 of 10 rows moves the cursor 1000 ms earlier,
        // switches to end-only mode and requests the remaining 6.
        if (datas.size() < WORK_LIMIT) {
            //需要进一步判断
            if (mLoadByEndAndId) {
                //按结束时间与id加载的数据不足，改为只按结束时间往前加载剩下的条数
                mLastHomeWorkEnd -= 1000;
                mLoadByEndAndId = false;
                mLastHomeWorkId = "";
                // These rows are kept in mDataList and the adapter is notified before the
                // follow-up call adds its own rows.
                mDataList.addAll(datas);
                mTabTaskAdapter.notifyDataSetChanged();
                loadWorkData((WORK_LIMIT - datas.size()));
                return;
            } else {
                // An empty page in end-only mode ends paging with a toast and appends nothing.
                if (datas.size() == 0) {
                    UIUtils.showShortToast("没有更多了");
                    return;
                }
                // A non-empty short page or a full page puts the next request back into end-and-id
                // mode.
                mLoadByEndAndId = true;
            }
        } else {
            mLoadByEndAndId = true;
        }

        mDataList.addAll(datas);
        mTabTaskAdapter.notifyDataSetChanged();
    }

    /**
     * 记录id最小的那条作业的id
     *
     * @param id 作业id
     */
    private void setmLastHomeWorkId(String id) {
        // Ids are compared numerically through StringUtils.parseInt, so "9" counts as smaller than
        // "10".
        if (TextUtils.isEmpty(mLastHomeWorkId)) {
            mLastHomeWorkId = id;
        } else {
            if (StringUtils.parseInt(id) < StringUtils.parseInt(mLastHomeWorkId)) {
                mLastHomeWorkId = id;
            }
        }
    }

    /**
     * Called on every response path and after each adapter reset, so the refresh and load-more
     * indicators never stay on after a reply.
     */
    private void setLoadDataEnd(){
        mSwipeRefreshLayout.setRefreshing(false);

        //作业列表设置为不加载中
        mSwipeRefreshLayout.setIsLoading(false);
        mTabTaskAdapter.setIsLoading(false);
    }
}
