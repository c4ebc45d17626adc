/*
 * Main screen that hosts three bottom tabs (learn, task, me), each backed by a fragment that
 * TabUtils registers in a TabHost. On creation it marks the user as logged in, requests fresh user
 * info, builds the tabs, and then, in initData, selects the learn tab and sends several background
 * requests: system config, real-name reminder records, homework count and policy upload. Request
 * callbacks write their results into shared state in EtsUtils and EtsApplication, then redraw
 * views through UIUtils.runUiThread. tabSelect draws the tab indicators by resetting all three and
 * then highlighting one. onResume, onNewIntent and onActivityResult handle returns to this screen
 * by refreshing the task badge, switching tabs, or logging out.
 */
package com.zaltator.pupil.ui.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.bean.PolicyRecordBean;
import com.zaltator.pupil.model.bean.SystemConfigBean;
import com.zaltator.pupil.model.event.ClosePreLoginEvent;
import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.downloadfile.DownloadFileHelper;
import com.zaltator.pupil.request.homework.HomeworkListRequest;
import com.zaltator.pupil.request.homework.HomeworkListRes;
import com.zaltator.pupil.request.loginregister.UserInfoRequest;
import com.zaltator.pupil.request.policy.PolicyUploadInfoRequest;
import com.zaltator.pupil.request.report.LogCollectorReportRequest;
import com.zaltator.pupil.request.system.GetRecordRequest;
import com.zaltator.pupil.request.system.GetRecordRes;
import com.zaltator.pupil.request.system.SetRecordRequest;
import com.zaltator.pupil.request.system.SystemConfigRequest;
import com.zaltator.pupil.request.system.SystemMsgManager;
import com.zaltator.pupil.ui.frg.TabLearnFrg;
import com.zaltator.pupil.ui.frg.TabMeFrg;
import com.zaltator.pupil.ui.frg.TabTaskFrg;
import com.zaltator.pupil.ui.loginregister.LoginActivity;
import com.zaltator.pupil.ui.me.UpdateUserInfoAct;
import com.zaltator.pupil.ui.member.MemberCenterAct;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.DownloadCommonUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.JsonUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.TabUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.utils.VersionUtils;

import de.greenrobot.event.EventBus;

/**
 * Fragment and indicator fields stay null until initView runs, so the methods that can run earlier
 * check them for null first.
 */
public class MainTabAct extends BaseActivity {

    /**
     * These strings serve both as TabHost spec tags and as the values TabUtils passes back to
     * tabSelect, which compares them with equals. Any other tag leaves all three indicators
     * unselected.
     */
    public static final String TAB_LEARN = "TAB_LEARN";
    public static final String TAB_TASK = "TAB_TASK";
    public static final String TAB_ME = "TAB_ME";

    private TabHost mTabHost;

    /**
     * Taken from TabUtils.getFragmentByTag right after addTab and may be null, so each fragment
     * use below is guarded.
     */
    private TabLearnFrg mTabLearnFrg;
    private ImageView mIvLearn;
    private TextView mTvLearnTitle;

    private TabTaskFrg mTabTaskFrg;
    private ImageView mIvTask;
    private TextView mTvTaskTitle;
    /**
     * Badge on the task tab, filled only through tabTaskNum.
     */
    private TextView mTvTaskNum;

    private TabMeFrg mTabMeFrg;
    private ImageView mIvMe;
    private TextView mTvMeTitle;
    private View mViewStatusBar;

    /**
     * initData resets this flag to false, so the first onResume after creation skips the dialog
     * and badge refresh done on later resumes.
     */
    private boolean isResumed = false;
    /**
     * Set to true only by the getShowRealNameRemind callback, and cleared by showMainTipDialog, so
     * the reminder is shown at most once per activity instance.
     */
    private boolean mShowRealNameRemind = false; // 是否显示实名认证提醒
    /**
     * Becomes true only when the user taps the dialog button, not when the dialog is merely shown.
     */
    private boolean isShowTipDialog = false; // 是否显示提示性弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_main_tab);
        setPageTitle("主界面");

        EtsApplication.userInfo.setIsLogined(true);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        SystemBarUtils.getInstance().setStatusBarFullMode(this);

        // 更新用户信息
        updateUserInfo();

        // initView must run before initData, because tabSelect returns early while the indicator
        // views are null. The updateUserInfo callback above reads the fragment fields only when it
        // runs, so it refreshes any fragments initView has created by then.
        initView();
        initData();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // 更新用户信息
        updateUserInfo();

        // The user-info refresh above is sent even when the intent is null.
        if (null == intent) {
            return;
        }
        boolean isGoTabLearn = intent.getBooleanExtra("key_go_tab_learn", false);
        boolean isGoTabTask = intent.getBooleanExtra("key_go_tab_task", false);
        // If both extras are true, the learn tab wins and the task tab is ignored.
        if (isGoTabLearn) {
            goTabLearn();
        } else if (isGoTabTask) {
            goTabTask();
        }
    }

    public void initView() {
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must be called before tabs are added to a TabHost found with findViewById.
        mTabHost.setup();

        TabWidget mTabWidget = (TabWidget) findViewById(android.R.id.tabs);
        mTabWidget.setDividerDrawable(null);

        // The listener forwards every tab change, whether from a user tap or from goSpecifyTab, to
        // tabSelect so the indicator styling follows the current tab.
        TabUtils mTabUtils = new TabUtils(this, mTabHost, R.id.realtabcontent,
                new TabUtils.OnTabChangeListener() {
                    @Override
                    public void tabChange(String tag) {
                        tabSelect(tag);
                    }
                });

        LayoutInflater inflater = LayoutInflater.from(this);

        // tab_learn - a
        View tabA = inflater.inflate(R.layout.item_tab, mTabWidget, false);
        // All tabs inflate the same item_tab layout, so the icon, title and badge views are found
        // inside each inflated indicator rather than on the activity.
        mTabUtils.addTab(mTabHost.newTabSpec(TAB_LEARN).setIndicator(tabA),
                TabLearnFrg.class, null);
        mTabLearnFrg = (TabLearnFrg) mTabUtils.getFragmentByTag(TAB_LEARN);
        mIvLearn = (ImageView) tabA.findViewById(R.id.iv_tab_icon);
        mTvLearnTitle = (TextView) tabA.findViewById(R.id.tv_tab_title);


        // tab_task - c
        View tabC = inflater.inflate(R.layout.item_tab, mTabWidget, false);
        mTabUtils.addTab(mTabHost.newTabSpec(TAB_TASK).setIndicator(tabC),
                TabTaskFrg.class, null);
        mTabTaskFrg = (TabTaskFrg) mTabUtils.getFragmentByTag(TAB_TASK);
        mIvTask = (ImageView) tabC.findViewById(R.id.iv_tab_icon);
        mTvTaskTitle = (TextView) tabC.findViewById(R.id.tv_tab_title);
        // Only the task tab keeps a reference to its badge view. The badges of the other tabs are
        // never touched here.
        mTvTaskNum = (TextView) tabC.findViewById(R.id.tv_tab_num);


        // tab_me - d
        View tabD = inflater.inflate(R.layout.item_tab, mTabWidget, false);
        mTabUtils.addTab(mTabHost.newTabSpec(TAB_ME).setIndicator(tabD),
                TabMeFrg.class, null);
        mTabMeFrg = (TabMeFrg) mTabUtils.getFragmentByTag(TAB_ME);
        mIvMe = (ImageView) tabD.findViewById(R.id.iv_tab_icon);
        mTvMeTitle = (TextView) tabD.findViewById(R.id.tv_tab_title);

        initDuckLoadView();
        // setStatusVisiable resizes this spacer, so it must be assigned before any tab is selected
        // by tag.
        mViewStatusBar = findViewById(R.id.view_status_bar);
    }

    public void initData() {
        // 选中第一个学练
        tabSelect(MainTabAct.TAB_LEARN);

        // 重置紧急弹窗标记
        DialogUtils.isShowUrgentDialog = false;

        // 检查版本更新
        VersionUtils.autoCheckUpdate(this, null);

        // 系统消息
        SystemMsgManager.showSystemMsgDialog(this);

        // Cleared again here so the resume that follows creation counts as the first one.
        isResumed = false;

        // 检查公共文件
        DownloadCommonUtils.getInstance().checkCommonFile(this, null);

        // 获取系统配置信息
        getSystemConfigInfo();

        // 获取实名认证提醒
        getShowRealNameRemind();

        // 获取作业数据
        getHomeworkData();

        // 上传协议信息
        PolicyUploadInfoRequest request = new PolicyUploadInfoRequest(this);
        // No listener is set, so the response of the policy upload is ignored.
        request.sendPostRequest();

        // 关闭登录页面
        EventBus.getDefault().post(new ClosePreLoginEvent());
    }

    /**
     * On success the config is stored in EtsUtils. Errors are ignored. getShowRealNameRemind reads
     * EtsUtils.isOpenNameRemind right after this request is sent, not in its callback.
     */
    public void getSystemConfigInfo() {
        SystemConfigRequest systemConfigRequest = new SystemConfigRequest(this);
        systemConfigRequest.setUiDataListener(new UIDataListener<SystemConfigBean>() {
            @Override
            public void onSuccess(SystemConfigBean systemConfigRes) {
                EtsUtils.setSystemConfigBeanInfo(systemConfigRes);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        systemConfigRequest.sendPostRequest();
    }


    /**
     * For example, TAB_ME draws learn and task as unselected, me as selected, and sets the
     * status-bar spacer to height 0. An unknown tag unselects all three and leaves the spacer
     * unchanged.
     */
    public void tabSelect(String tag) {
        if (null == mIvLearn || null == mIvTask || null == mIvMe) {
            return;
        }
        // All three are reset first, so exactly one indicator, or none, ends up highlighted.
        tabLeanSelect(false);
        tabTaskSelect(false);
        tabMeSelect(false);
        if (TAB_LEARN.equals(tag)) {
            tabLeanSelect(true);
            setStatusVisiable(true);
        } else if (TAB_TASK.equals(tag)) {
            tabTaskSelect(true);
            setStatusVisiable(true);
        } else if (TAB_ME.equals(tag)) {
            tabMeSelect(true);
            setStatusVisiable(false);
        }
    }

    public void tabLeanSelect(boolean isSelect) {
        if (isSelect) {
            mIvLearn.setImageResource(R.mipmap.ic_tab_learn_pressed);
            mTvLearnTitle.setTextColor(ContextCompat.getColor(this, R.color.bottom_tab_text_selected));
        } else {
            mIvLearn.setImageResource(R.mipmap.ic_tab_learn_nor);
            mTvLearnTitle.setTextColor(ContextCompat.getColor(this, R.color.bottom_tab_text_unselected));
        }
        mTvLearnTitle.setText(getString(R.string.str_tab_learn));
    }

    public void tabTaskSelect(boolean isSelect) {
        // The badge is redrawn from the stored count on every select or deselect, so any tab
        // switch also refreshes it.
        tabTaskNum(EtsUtils.getResUnFinishedWorkNum());
        if (isSelect) {
            mIvTask.setImageResource(R.mipmap.ic_tab_task_pressed);
            mTvTaskTitle.setTextColor(ContextCompat.getColor(this, R.color.bottom_tab_text_selected));
        } else {
            mIvTask.setImageResource(R.mipmap.ic_tab_task_nor);
            mTvTaskTitle.setTextColor(ContextCompat.getColor(this, R.color.bottom_tab_text_unselected));
        }
        mTvTaskTitle.setText(getString(R.string.str_tab_task));
    }

    public void tabMeSelect(boolean isSelect) {
        if (isSelect) {
            mIvMe.setImageResource(R.mipmap.ic_tab_me_pressed);
            mTvMeTitle.setTextColor(ContextCompat.getColor(this, R.color.bottom_tab_text_selected));
        } else {
            mIvMe.setImageResource(R.mipmap.ic_tab_me_nor);
            mTvMeTitle.setTextColor(ContextCompat.getColor(this, R.color.bottom_tab_text_unselected));
        }
        mTvMeTitle.setText(getString(R.string.str_tab_me));
    }

    /**
     * 设置任务未读条数
     */
     public void tabTaskNum(int taskNum) {
         // Zero and negative counts hide the badge. For example, 5 shows "5" with 5dp side
         // padding, 99 shows "99", and 100 shows an ellipsis with 7dp padding.
         if (taskNum < 1) {
             mTvTaskNum.setVisibility(View.GONE);
         } else {
             String taskNumTex = "" + taskNum;
             if (taskNum > 99) {
                 taskNumTex = "…";
                 mTvTaskNum.setPadding(DisplayUtils.dp2Px(7f), 0, DisplayUtils.dp2Px(7f), 0);
             } else {
                 mTvTaskNum.setPadding(DisplayUtils.dp2Px(5f), 0, DisplayUtils.dp2Px(5f), 0);
             }

             mTvTaskNum.setText(taskNumTex);
             mTvTaskNum.setVisibility(View.VISIBLE);
         }
    }

    public void goTabLearn() {
        goSpecifyTab(TAB_LEARN);
    }

    /**
     * 获取未完成作业数量
     */
     public void getHomeworkData() {
        // Only the class id decides whether the request is skipped: "-1" just logs both ids and
        // returns, with no request and the stored count left unchanged.
        final String resParentId = EtsUtils.getResEcardParentId();
        final String resClassId = EtsUtils.getResClassId();
        if (StringUtils.equals2Str(resClassId, "-1")) {
            FileLogUtils.i(LOG_TAG, "getHomeworkData = [" + resParentId + "," + resClassId + "]");
            return;
        }

        HomeworkListRequest request = new HomeworkListRequest(this);
        request.setStatus(1);
        request.setLimit(1);
        request.setUiDataListener(new UIDataListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes res) {
                if (null == res) {
                    return;
                }
                // Only the to-do count of the response is used, not the listed items.
                final int unFinishedCount = res.getToDoCount();
                FileLogUtils.i(LOG_TAG, "getHomeworkData = [" + resParentId + "," + unFinishedCount + "]");
                // The count is stored before the badge update is posted, so later calls to
                // tabTaskSelect and onResume read the same value.
                EtsUtils.setResUnFinishedWorkNum(unFinishedCount);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tabTaskNum(EtsUtils.getResUnFinishedWorkNum());
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        request.sendPostRequest();
    }

    /**
     * 跳转指定tab
     */
    public void goSpecifyTab(String tag) {
        // Before initView this does nothing. Afterwards, changing the current tab makes TabUtils
        // call tabSelect.
        if (null != mTabHost) {
            mTabHost.setCurrentTabByTag(tag);
        }
    }


    /**
     * The me fragment is not included in these load and fail view helpers.
     */
    public void showAllLoadView() {
        showFrgDuckLoadView(mTabLearnFrg);
        showFrgDuckLoadView(mTabTaskFrg);
    }

    public void showAllFailView() {
        showFrgDuckFailView(mTabLearnFrg);
        showFrgDuckFailView(mTabTaskFrg);
    }

    public void hideAllDuckView() {
        hideFrgDuckView(mTabLearnFrg);
        hideFrgDuckView(mTabTaskFrg);
    }

    /**
     * Shows the loading view and hides the failure view, so the two never appear together.
     */
    public void showFrgDuckLoadView(BaseFragment frg) {
        if (null != frg) {
            frg.showDuckLoadView();
            frg.hideDuckLoadFialView();
        }
    }

    public void showFrgDuckFailView(BaseFragment frg) {
        if (null != frg) {
            frg.showDuckLoadFailView();
            // Zero arguments and a null callback are passed to hide the loading view behind the
            // failure view.
            frg.hideDelayDuckLoadView(0, 0, null);
        }
    }

    public void hideFrgDuckView(BaseFragment frg) {
        if (null != frg) {
            frg.hideDuckLoadFialView();
            frg.hideDelayDuckLoadView(0, 0, null);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The start report is sent on every onStart, including each return from the background,
        // not only at creation.
        LogCollectorReportRequest.init().setType("start").sendReport();
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (!isResumed) { // 第一次
            isResumed = true;
            FileLogUtils.i(LOG_TAG, "first onresume");
        } else {
            // On later resumes, the system message is shown again only if both the message-dialog
            // check and the urgent flag hold.
            if (DialogUtils.isShowMessageDialog() && DialogUtils.isShowUrgentDialog) {
                SystemMsgManager.showSystemMsgNotClose(this);
            }
            // Uses the stored count without a new request, so the badge reflects whatever the last
            // homework callback or other writer saved.
            tabTaskNum(EtsUtils.getResUnFinishedWorkNum());// 刷新未读数量
        }
    }



    @Override
    protected void onDestroy() {
        // Pending downloads are stopped before the base class tears down.
        DownloadFileHelper.getInstance().stopAll();
        super.onDestroy();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A logout result clears the user, opens the login screen and finishes this one. The
        // return skips the check below.
        if (resultCode == EtsConstant.RESULT_LOGOUT) { // 退出登录
            EtsApplication.userInfo.logout();
            Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
            finish();
            return;
        }
        if (resultCode == EtsConstant.RESULT_ECARD_RECOMMEND_FINISH) {
            finish();
        }
    }

    private void goTabTask() {
        // The switch runs on mMainHandler after 100 ms. The task-tab flush flag is set before the
        // tab changes, and the base loading view is hidden afterwards.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                EtsUtils.setWorkTabFlushFlag(true); // 设置刷新
                goSpecifyTab(MainTabAct.TAB_TASK);
                hideDuckLoadView(0, null);
            }
        }, 100);
    }

    /**
     * 设置状态栏占位高度
     */
     public void setStatusVisiable(boolean isShow) {
        // When shown on API 19 and above, the spacer is as tall as the system status bar.
        // Otherwise it collapses to 0 height, which is also what the me tab requests.
        if (isShow && Build.VERSION.SDK_INT >= 19) {
            int statusBarHeight = DisplayUtils.getSystemStatusBarHeight(this);
            mViewStatusBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, statusBarHeight));
        } else {
            mViewStatusBar.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }
    }

    public void updateUserInfo() {
        // The me-tab flush flag is cleared before the request is sent.
        EtsUtils.setMeTabFlushFlag(false);
        UserInfoRequest request = new UserInfoRequest(this);
        request.setUiDataListener(new UIDataListener<UserInfoRes>() {
            @Override
            public void onSuccess(UserInfoRes data) {
                // The user info is stored first, then each existing fragment is refreshed on the
                // UI thread. The null checks cover the first call in onCreate, which happens
                // before initView creates the fragments.
                EtsApplication.userInfo.updateUserInfo(data);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (null != mTabLearnFrg) {
                            mTabLearnFrg.updateUIData();
                        }
                        if (null != mTabTaskFrg) {
                            mTabTaskFrg.updateUIData();
                        }
                        if (null != mTabMeFrg) {
                            mTabMeFrg.updateUIData();
                        }
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        request.sendPostRequest();
    }

    public void showMainTipDialog() {
        // Returns if the dialog was already acknowledged or the reminder flag is not set. The flag
        // is set asynchronously, so a call made before the record request returns does nothing.
        if (isShowTipDialog || !mShowRealNameRemind) {
            return; // 提示窗显示过或未开启提醒
        }

        // 实名认证提醒，只提醒一次
        mShowRealNameRemind = false;

        // The flag was already cleared above, so empty reminder text still uses up the one-time
        // reminder without showing a dialog.
        final String content = EtsUtils.getConfigEduRealNameRemindText();
        if (StringUtils.strEmpty(content)) {
            return;
        }

        DialogUtils.showOkNotCancelDialog(this, content, getString(R.string.str_know), new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // Tapping the button records the view on the server, then marks the tip as shown.
                sendShowRealNameReind();
                isShowTipDialog = true;
            }
        });
    }

    private void sendShowRealNameReind() {
        // The record body is a JSON object holding the current time in milliseconds under "time".
        // It is saved under the same "policy_view_text" type that getShowRealNameRemind reads, so
        // later checks find a non-empty time.
        String content = "{\"time\":" + System.currentTimeMillis() + "}";
        SetRecordRequest request = new SetRecordRequest(MainTabAct.this);
        request.setType("policy_view_text");
        request.setRecord(content);
        request.sendPostRequest();
    }


    private void getShowRealNameRemind() {
        // When the config turns the reminder off, the flag is cleared without any request.
        if (EtsUtils.isOpenNameRemind()) {
            GetRecordRequest request = new GetRecordRequest(this);
            // The type is a JSON array string that asks for both records in one request.
            request.setType("[\"policy_view_text\",\"policy_auth\"]");
            request.setUiDataListener(new UIDataListener<GetRecordRes>() {
                @Override
                public void onSuccess(GetRecordRes res) {
                    PolicyRecordBean policyViewTextBean = JsonUtils.fromJson(res.getPolicyViewText(), PolicyRecordBean.class);
                    PolicyRecordBean policyAuthBean = JsonUtils.fromJson(res.getPolicyAuth(), PolicyRecordBean.class);
                    String recordViewTextTime = "";
                    String recordAuthTime = "";
                    if (null != policyViewTextBean) {
                        recordViewTextTime = policyViewTextBean.getTime();
                    }
                    if (null != policyAuthBean) {
                        recordAuthTime = policyAuthBean.getTime();
                    }
                    // The reminder is enabled only when neither record has a time. For example, a
                    // stored view time with an empty auth time leaves the flag unchanged. Errors
                    // also leave it unchanged.
                    if (StringUtils.strEmpty(recordViewTextTime) && StringUtils.strEmpty(recordAuthTime)) {
                        mShowRealNameRemind = true;
                    }
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                }
            });
            request.sendPostRequest();
        } else {
            mShowRealNameRemind = false;
        }
    }

    // 跳转到会员中心
    public void jumpMemberCenterAct() {
        // This screen is not finished, so it stays on the back stack under the member center.
        Intent intent = new Intent(this, MemberCenterAct.class);
        startActivity(intent);
    }

    // 跳转到编辑资料页面
    public void jumpEditUserInfo() {
        // As with the member center, this screen stays on the back stack under the edit page.
        Intent intent = new Intent(this, UpdateUserInfoAct.class);
        startActivity(intent);
    }
}
