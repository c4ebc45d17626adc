/*
 * Shows the pupil's unfinished homework for the current resource, or an add-class prompt when no
 * class has been joined. checkAndFlushView reads shared EtsUtils state to pick the view, then
 * shows cached data on the first call or fetches the first page through initNetData.
 * initTaskAdapter replaces the list and rebuilds a paging cursor from the latest end time and an
 * id. A pull-up load calls loadWorkData, whose replies doNetWorkData appends while moving that
 * cursor. initData depends on the views found in initView, and mLoadResId records which resource
 * the list belongs to.
 */
package com.zaltator.pupil.ui.frg;

import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.TabTaskAdapter;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.homework.HomeworkListRequest;
import com.zaltator.pupil.request.homework.HomeworkListRes;
import com.zaltator.pupil.ui.addteacher.AddClassSearchTeacherAct;
import com.zaltator.pupil.ui.learn.work.TaskHistoryAct;
import com.zaltator.pupil.ui.main.BaseFragment;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.DateUtils;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.SwipePullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

public class TabTaskFrg extends BaseFragment {

    private LinearLayout mLayoutAddClass;
    private TextView mTvAddClass;
    private ListView mLvWork;
    private SwipePullRefreshLayout mSwipeRefreshLayout;
    private TextView mTvClassName;
    private TextView mTvSchoolTeacher;
    private TextView mTvUnfinishedNum;
    private FrameLayout mLayoutNotask;
    private TextView mTvTaskHistory;
    private TabTaskAdapter mTabTaskAdapter;
    private List<HomeworkListRes.DataBean> mDataList = new ArrayList<>();
    private RelativeLayout mLayoutClassInfo;
    private Handler mHandler;
    /**
     * Compared with EtsUtils.getResCurrId in checkAndFlushView, where any mismatch triggers a
     * network reload; it is reset to -3 whenever the user is found not to be in a class.
     */
    private int mLoadResId = -3; // 已加载任务对应的资源id，-3表示未加载
    /**
     * Page size; a first page with exactly this many items turns on pull-up loading.
     */
    private final int WORK_LIMIT = 10;
    /**
     * When true, the next loadWorkData also sends the cursor id and uses the cursor end time as
     * the maximum, so it asks for more tasks sharing that exact end time; when false, it sends
     * only the minimum end time.
     */
    private boolean mLoadUnfinishedByEndAndId;
    private long mLastUnfinishedEnd; // 当前列表数据中最晚的截止时间
    /**
     * Holds the largest numeric id among items handled since the cursor end time last rose.
     */
    private String mLastUnfinishedId; // 用于分页加载的任务id

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_tab_task);
    }

    @Override
    public void initView() {
        initDuckLoadView();
        initDuckFailView();
        mLayoutAddClass = (LinearLayout) mRootView.findViewById(R.id.layout_tab_task_addclass);
        mTvAddClass = (TextView) mRootView.findViewById(R.id.tv_tab_task_addclass);
        mLvWork = (ListView) mRootView.findViewById(R.id.lv_work);
        mSwipeRefreshLayout = (SwipePullRefreshLayout) mRootView.findViewById(R.id.pfll_refresh);
        mTvClassName = (TextView) mRootView.findViewById(R.id.tv_class_name);
        mTvSchoolTeacher = (TextView) mRootView.findViewById(R.id.tv_school_teacher);
        mTvUnfinishedNum = (TextView) mRootView.findViewById(R.id.tv_unfinished_num);
        mLayoutNotask = (FrameLayout) mRootView.findViewById(R.id.layout_no_task);
        mTvTaskHistory = (TextView) mRootView.findViewById(R.id.tv_task_history);
        mLayoutClassInfo = (RelativeLayout) mRootView.findViewById(R.id.layout_class_info);

        // addClass either shows the upgrade dialog or starts the teacher search screen.
        mTvAddClass.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mTvAddClass.setEnabled(false);
                addClass();
                mTvAddClass.setEnabled(true);
            }
        });

        mTvTaskHistory.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mTvTaskHistory.setEnabled(false);
                startActivity(new Intent(mActivity, TaskHistoryAct.class));
                mTvTaskHistory.setEnabled(true);
            }
        });

        // Only a pupil already in a class can open user info editing from the class header; the
        // cast assumes the host activity is MainTabAct.
        mLayoutClassInfo.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (EtsUtils.getIsAddTeacher()) {
                    MainTabAct act = (MainTabAct) getContext();
                    act.jumpEditUserInfo();
                }
            }
        });

        // Tapping the failure view reruns the check on the network path, with cache loading off.
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                checkAndFlushView(false, false);
            }
        });
    }

    @Override
    public void initData() {
        // isFirst is true here so cached data is shown, but the adapter is only created below,
        // which is why checkAndFlushView posts the cache load.
        checkAndFlushView(true, false);

        mHandler = new Handler();
        mTabTaskAdapter = new TabTaskAdapter(mActivity);
        mTabTaskAdapter.setFromTabTaskHistory(false);
        mLvWork.setAdapter(mTabTaskAdapter);

        mLvWork.setOverScrollMode(View.OVER_SCROLL_NEVER);

        mSwipeRefreshLayout.setColorSchemeResources(R.color.top_bar_background);
        // Pull-down refetches the first page; the swipe is disabled for 5000 ms so repeated pulls
        // cannot fire a burst of requests.
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initNetData();
                mSwipeRefreshLayout.setEnabled(false);
                mHandler.postDelayed(
                        new Runnable() {
                            @Override
                            public void run() {
                                mSwipeRefreshLayout.setEnabled(true);
                            }
                        },
                        5000);
            }
        });
        // Pull-up asks for another full page after the current cursor.
        mSwipeRefreshLayout.setOnLoadListener(
                new SwipePullRefreshLayout.OnLoadListener() {
                    @Override
                    public void onLoad() {
                        loadWorkData(WORK_LIMIT);
                    }
                }
        );
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden tabs are skipped here and refresh through onHiddenChanged once they become
        // visible.
        if (!isHidden()) {
            FileLogUtils.i(LOG_TAG,"onResume");
            checkAndFlushView(false, false);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!isHidden()) {
            FileLogUtils.i(LOG_TAG, "onHiddenChanged");
            checkAndFlushView(false, false);
        }
    }

    /**
     * Passes ignoreDuckView as true so the refresh goes ahead even while a loading or failure
     * overlay is visible.
     */
    public void updateUIData() {
        FileLogUtils.i(LOG_TAG, "updateUIData");
        checkAndFlushView(false, true);
    }

    /**
     * isFirst picks the cache path instead of the network, and ignoreDuckView skips the early
     * return taken while an overlay is showing.
     */
    public void checkAndFlushView(boolean isFirst, boolean ignoreDuckView) {
        hideDuckLoadFialView();

        // 关闭班级刷新
        mSwipeRefreshLayout.setEnabled(false);

        // Reading the flag also consumes it, so one request to refresh the tab causes at most one
        // network reload.
        boolean workTabFlushFlag = EtsUtils.getWorkTabFlushFlag();
        // 必须置false
        EtsUtils.setWorkTabFlushFlag(false);

        int curResId = EtsUtils.getResCurrId();
        boolean isAddTeacher = false;
        // Class membership is only checked for a positive resource id; a zero or negative id shows
        // the failure view and returns early.
        if (curResId > 0) {
            isAddTeacher = EtsUtils.getIsAddTeacher();
        }
        FileLogUtils.i(LOG_TAG, "checkAndFlushView isAddTeacher = " + isAddTeacher
                + " ,ignoreDuckView = " + ignoreDuckView
                + " ,isFirst = " + isFirst
                + " ,workTabFlushFlag = " + workTabFlushFlag
                + " ,curResId = " + curResId
                + " ,mLoadResId = " + mLoadResId);

        if (curResId <= 0) {
            showDuckLoadFailView();
            return;
        }

        // A visible loading or failure overlay means a load state is still pending, so the list is
        // left untouched.
        if (!ignoreDuckView) {
            if (mLayoutDuckLoadFail == null || mLayoutDuckLoadFail.getVisibility() == View.VISIBLE) {
                FileLogUtils.i(LOG_TAG, "mLayoutDuckLoadFail visible");
                return;
            }

            if (mLayoutDuckLoad == null || mLayoutDuckLoad.getVisibility() == View.VISIBLE) {
                FileLogUtils.i(LOG_TAG, "mLayoutDuckLoad visible");
                return;
            }
        }

        if (isAddTeacher) { // 已经加入班级
            mTvTaskHistory.setVisibility(View.VISIBLE);

            // 开启班级刷新
            mSwipeRefreshLayout.setEnabled(true);

            mLayoutAddClass.setVisibility(View.GONE);
            showClassInfo();

            if (isFirst) { // 首次从缓存读取数据
                // posted to the UI thread, so it runs after initData has made the adapter
                mRootView.post(
                        new Runnable() {
                            @Override
                            public void run() {
                                initWorkDataFromCache();
                            }
                        }
                );
            } else { // onResume 或onHiddenChanged 走网络刷新数据
                // The network is hit only when the flag was set or the list was loaded for another
                // resource. For example, mLoadResId of -3 after leaving a class never equals a
                // positive id, so rejoining always reloads.
                if (workTabFlushFlag || mLoadResId != curResId) {
                    initNetData();
                }
            }
        } else { // 未加入班级
            mLoadResId = -3;
            mLayoutAddClass.setVisibility(View.VISIBLE);
            // The history link stays visible for pupils who joined a class at some earlier point.
            if (EtsApplication.userInfo.isAddClassEver()) {
                mTvTaskHistory.setVisibility(View.VISIBLE);
            } else {
                mTvTaskHistory.setVisibility(View.GONE);
            }
        }
    }

    public void addClass() {
        // Non-VIP users get a dialog whose confirm action opens the member center; the cancel
        // action has no listener.
        if (EtsApplication.userInfo.isNotVip()) { // 普通会员，弹出升级提示框
            DialogUtils.showOkCancelNotCancelableDlg(mActivity, getString(R.string.str_add_class_tip),
                    getString(R.string.str_do_upgrade), getString(R.string.str_add_class_next), new OnViolentClickListener() {
                        @Override
                        public void onClick(View v, String tag) {
                            //购买会员
                            MainTabAct act = (MainTabAct) getContext();
                            act.jumpMemberCenterAct();
                        }
                    }, null
            );
        } else {
            // Passes the parent id and current resource id to the teacher search screen, started
            // with request code 0.
            Intent intent = new Intent(getContext(), AddClassSearchTeacherAct.class);
            intent.putExtra("key_add_teacher_bind_parentid", EtsUtils.getResEcardParentId());
            intent.putExtra("key_add_teacher_bind_resid", EtsUtils.getResCurrId());
            startActivityForResult(intent, 0);
        }
    }

    private void initWorkDataFromCache() {
        HomeworkListRes data = EtsUtils.getHomeworkListData(1);
        int unfinishedNum = EtsUtils.getResUnFinishedWorkNum();
        // A zero stored count or a missing cache both fall back to the empty-task view.
        if (unfinishedNum == 0 || data == null) {
            // 未完成任务为0
            mTvUnfinishedNum.setVisibility(View.GONE);
            mLvWork.setVisibility(View.GONE);
            mLayoutNotask.setVisibility(View.VISIBLE);
        } else {
            mTvUnfinishedNum.setVisibility(View.VISIBLE);
            mLvWork.setVisibility(View.VISIBLE);
            mLayoutNotask.setVisibility(View.GONE);
            setUnfinishedNum();
            initTaskAdapter(data.getData());
        }
    }

    /**
     * Fetches the first page of status-1 tasks. On success it records the loaded resource, stores
     * the to-do count, and treats a class id of 0 as no longer being in a class.
     */
    private void initNetData() {
        mSwipeRefreshLayout.setRefreshing(true);
        HomeworkListRequest request = new HomeworkListRequest(mActivity);
        request.setLimit(WORK_LIMIT);
        request.setStatus(1);
        request.setUiDataListener(new UIDataListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes data) {
                // The resource id is read when the reply arrives, whereas loadWorkData captures it
                // when the request is sent.
                mLoadResId = EtsUtils.getResCurrId();
                setLoadDataEnd();
                if (data != null) {
                    EtsUtils.setResUnFinishedWorkNum(data.getToDoCount());

                    // 是否加入班级
                    if (data.getCurrentClassId() == 0) {
                        // 显示添加班级UI
                        mLayoutAddClass.setVisibility(View.VISIBLE);
                        EtsUtils.setIsAddTeacher(false);
                    } else {
                        // 是否有未完成
                        if (data.getToDoCount() == 0) {
                            mTvUnfinishedNum.setVisibility(View.GONE);
                            mLvWork.setVisibility(View.GONE);
                            mLayoutNotask.setVisibility(View.VISIBLE);
                            setLoadDataEnd();
                        } else {
                            mTvUnfinishedNum.setVisibility(View.VISIBLE);
                            mLvWork.setVisibility(View.VISIBLE);
                            mLayoutNotask.setVisibility(View.GONE);
                            setUnfinishedNum();
                            // Only non-empty first pages are cached; initWorkDataFromCache reads
                            // them back on the next first load.
                            EtsUtils.setHomeworkListData(data, 1);
                            initTaskAdapter(data.getData());
                        }
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // 网络错误设置刷新结束
                if (!StringUtils.strEmpty(errorMessage)) {
                    UIUtils.showShortToast(errorMessage);
                }
                setLoadDataEnd();
            }
        });
        request.sendPostRequest();
    }

    /**
     * The minimum end time always comes from the cursor. In end-plus-id mode, with a cursor of
     * 10:00:00 and id 57, the request carries minimum and maximum end time 10:00:00 and minimum id
     * 57.
     */
    private void loadWorkData(int loadNum) {
        final int currentResId = EtsUtils.getResCurrId();
        HomeworkListRequest request = new HomeworkListRequest(getContext());
        request.setLimit(loadNum);
        request.setStatus(1);
        request.setGetToDoCount(0);
        request.setMinEndTime(DateUtils.formatDate(mLastUnfinishedEnd, "yyyy-MM-dd HH:mm:ss"));

        if (mLoadUnfinishedByEndAndId) {
            // 通过id区分大于开始时间，小于结束时间内
            request.setMinHomeWorkId(mLastUnfinishedId);
            request.setMaxEndTime(DateUtils.formatDate(mLastUnfinishedEnd, "yyyy-MM-dd HH:mm:ss"));
        }
        request.setUiDataListener(new UIDataListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes data) {
                // Uses the id captured before sending, so a resource change during the request is
                // still recorded against the resource that was queried.
                mLoadResId = currentResId;
                if (data != null) {
                    // 是否加入班级
                    if (data.getCurrentClassId() == 0) {
                        // 显示添加班级UI
                        mLayoutAddClass.setVisibility(View.VISIBLE);
                        EtsUtils.setIsAddTeacher(false);
                    } else {
                        setLoadDataEnd();
                        doNetWorkData(data.getData());
                    }
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                // 网络错误设置刷新结束
                if (!StringUtils.strEmpty(errorMessage)) {
                    UIUtils.showShortToast(errorMessage);
                }
                setLoadDataEnd();
            }
        });
        request.sendPostRequest();

        // Loading flags are raised after sending and cleared by setLoadDataEnd in both onSuccess
        // and onError.
        mSwipeRefreshLayout.setIsLoading(true);
        mTabTaskAdapter.setIsLoading(true);
    }

    /**
     * Rebuilds the cursor from scratch. Items (09:00, id 5), (10:00, id 3), (10:00, id 8) give end
     * 10:00 and id 8: the rise to 10:00 clears the id, id 3 is taken, then 8 replaces it as
     * larger.
     */
    private void initTaskAdapter(List<HomeworkListRes.DataBean> lists) {
        mLastUnfinishedEnd = 0;
        mLastUnfinishedId = "";
        for (HomeworkListRes.DataBean dataBean : lists) {
            long end = dataBean.getLongEnd();
            if (end > mLastUnfinishedEnd) {
                mLastUnfinishedEnd = end;
                mLastUnfinishedId = "";
            }
            setmLastUnfinishedId(dataBean.getId());
        }
        // After a fresh first page, the next load starts in end-plus-id mode.
        mLoadUnfinishedByEndAndId = true;
        mDataList.clear();
        mDataList.addAll(lists);
        mTabTaskAdapter.setData(mDataList);
        mTabTaskAdapter.notifyDataSetChanged();
        setLoadDataEnd();

        // 是否支持加载
        if (lists.size() == WORK_LIMIT) {
            mTabTaskAdapter.setEnableLoad(true);
            mSwipeRefreshLayout.setEnableLoad(true);
        } else {
            mTabTaskAdapter.setEnableLoad(false);
            mSwipeRefreshLayout.setEnableLoad(false);
        }
    }

    /**
     * Moves the cursor using the same rules as initTaskAdapter, then decides the next mode from
     * how many items came back, compared against WORK_LIMIT.
     */
    private void doNetWorkData(List<HomeworkListRes.DataBean> lists) {
        for (HomeworkListRes.DataBean dataBean : lists) {
            long end = dataBean.getLongEnd();
            if (end > mLastUnfinishedEnd) {
                mLastUnfinishedEnd = end;
                mLastUnfinishedId = "";
            }
            setmLastUnfinishedId(dataBean.getId());
        }
        if (lists.size() < WORK_LIMIT) {
            // A short page in end-plus-id mode means the tasks at the current end time have run
            // out. Switching to a time-only query with the gap filled: 4 items returned leads to a
            // request for 6 more.
            if (mLoadUnfinishedByEndAndId) {
                // 增加时间继续按时间加载数据
                mLastUnfinishedEnd += 1000L;
                mLoadUnfinishedByEndAndId = false;
                mLastUnfinishedId = "";
                mDataList.addAll(lists);
                mTabTaskAdapter.notifyDataSetChanged();
                // 不够则继续加载
                loadWorkData(WORK_LIMIT - lists.size());
                // 直接返回，等待后续加载结果更新UI
                return;
            } else {
                // An empty reply in time-only mode ends paging with a toast and changes no state.
                if (lists.size() == 0) { // 加载到0条数据，没有更多了
                    UIUtils.showShortToast("没有更多了");
                    return;
                } else { // 下次加载按时间和id
                    // A short but non-empty time-only page switches back to end-plus-id for the
                    // next pull, since later tasks may share its end time.
                    mLoadUnfinishedByEndAndId = true;
                }
            }
        } else {
            // 既然没有达到小于limit，则下次加载按id
            mLoadUnfinishedByEndAndId = true;
        }
        mDataList.addAll(lists);
        mTabTaskAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps whichever id is numerically larger; an empty current id accepts the incoming one
     * unconditionally.
     */
    private void setmLastUnfinishedId(String id) {
        if (TextUtils.isEmpty(mLastUnfinishedId)) {
            mLastUnfinishedId = id;
        } else {
            if (StringUtils.parseInt(id) > StringUtils.parseInt(mLastUnfinishedId)) {
                mLastUnfinishedId = id;
            }
        }
    }

    /**
     * Colors the count inside the formatted text. The span runs from index 1 over the digit count,
     * so 12 covers indices 1 to 3; this requires the number to start at the string's second
     * character. The count is also passed to MainTabAct for the tab badge.
     */
    private void setUnfinishedNum() {
        int num = EtsUtils.getResUnFinishedWorkNum();
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        ssb.append(getString(R.string.str_task_unfinished_num, num));
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(mActivity, R.color.color_score_bad));
        ssb.setSpan(foregroundColorSpan, 1, ("" + num).length() + 1, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        //SpannableString指定链接
        mTvUnfinishedNum.setMovementMethod(LinkMovementMethod.getInstance());
        mTvUnfinishedNum.setText(ssb);
        MainTabAct act = (MainTabAct) getContext();
        act.tabTaskNum(num);
    }

    /**
     * Ends both refresh and load states on the layout and the adapter; used as the common exit of
     * every request path.
     */
    private void setLoadDataEnd() {
        mSwipeRefreshLayout.setRefreshing(false);
        mSwipeRefreshLayout.setIsLoading(false);
        mTabTaskAdapter.setIsLoading(false);
    }

    /**
     * Shows the class name, then the school and teacher name separated by a bar, followed by the
     * teacher suffix string.
     */
    private void showClassInfo() {
        mTvClassName.setText(EtsApplication.userInfo.getClassName());
        String sb = EtsApplication.userInfo.getSchoolName()
                + "  |  " + EtsApplication.userInfo.getTeacherName()
                + getString(R.string.str_teacher);
        mTvSchoolTeacher.setText(sb);
    }

}
