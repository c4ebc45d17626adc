/*
 * Fills the learning tab from EtsApplication.userInfo: the header with avatar, name, membership
 * state, level and experience, and the unread-message badge, then the task and rank panel and the
 * last-exercise card. Every refresh goes through checkAndFlushView, which initData and
 * updateUIData call directly, and which onResume and onHiddenChanged call only once isResumed is
 * true. If the user has no city name, the refresh opens EcardRecommendResAct and draws nothing.
 * initView must run before any refresh, because the view fields are only assigned there.
 */
package com.zaltator.pupil.ui.frg;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.bean.ExerciseRecordBean;
import com.zaltator.pupil.ui.ecard.EcardRecommendResAct;
import com.zaltator.pupil.ui.learn.mission.MissionBookUnitAct;
import com.zaltator.pupil.ui.main.BaseFragment;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.ui.msg.MessageCenterAct;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.JsonUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CircleImageView;

public class TabLearnFrg extends BaseFragment {
    private TextView mTvUserName;
    private TextView mTvMemberLevel;
    private TextView mTvMemberTip;
    private TextView mTvMsgNum;
    private TextView mTvTaskNum;
    private TextView mTvTask;
    private TextView mTvClassRank;
    private TextView mTvLastStudy;
    private TextView mTvStart;
    private ImageView mIvMsgCenter;
    private ImageView mIvMemberSign;
    private RelativeLayout mLayoutUser;
    private FrameLayout mLayoutTask;
    private FrameLayout mLayoutRank;
    private FrameLayout mLayoutLearn;
    private CircleImageView mCivUserHead;

    private String mEcardExpiredDayNum = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with isResumed false so that onResume and onHiddenChanged skip refreshing until
        // checkAndFlushView has completed one full refresh.
        setResumed(false);
    }

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_tab_learn);
    }

    @Override
    public void initView() {
        // The loading and failure views are set up before the content views are looked up.
        initDuckLoadView();
        initDuckFailView();
        //top
        mTvUserName = (TextView) mRootView.findViewById(R.id.tv_user_name);
        mTvMemberLevel = (TextView) mRootView.findViewById(R.id.tv_member_level);
        mTvMemberTip = (TextView) mRootView.findViewById(R.id.tv_member_tip);
        mTvMsgNum = (TextView) mRootView.findViewById(R.id.tv_msg_num);
        //Center
        mTvTaskNum = (TextView) mRootView.findViewById(R.id.tv_task_num);
        mTvTask = (TextView) mRootView.findViewById(R.id.tv_task);
        mTvClassRank = (TextView) mRootView.findViewById(R.id.tv_class_rank);
        mTvLastStudy = (TextView) mRootView.findViewById(R.id.tv_last_study);
        mTvStart = (TextView) mRootView.findViewById(R.id.tv_start);
        mIvMsgCenter = (ImageView) mRootView.findViewById(R.id.iv_msg_center);
        mIvMemberSign = (ImageView) mRootView.findViewById(R.id.iv_member_sign);
        //layout
        mLayoutUser = (RelativeLayout) mRootView.findViewById(R.id.layout_user);
        mLayoutTask = (FrameLayout) mRootView.findViewById(R.id.layout_task);
        mLayoutRank = (FrameLayout) mRootView.findViewById(R.id.layout_rank);
        mLayoutLearn = (FrameLayout) mRootView.findViewById(R.id.layout_learn);
        mCivUserHead = (CircleImageView) mRootView.findViewById(R.id.civ_user_head);
        // Listeners are attached only after every view field is assigned, because each listener
        // refers to its own field.
        initListener();
    }

    private void initListener() {
        // Each handler disables its view, does its work and re-enables it within the same click
        // callback.
        mLayoutUser.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String violentName) {
                mLayoutUser.setEnabled(false);
                FileLogUtils.i(TabLearnFrg.this.LOG_TAG, "成长乐园");
                mLayoutUser.setEnabled(true);
            }
        });
        mIvMsgCenter.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String violentName) {
                mIvMsgCenter.setEnabled(false);
                jumpMsgCenterAct();
                mIvMsgCenter.setEnabled(true);
            }
        });
        mLayoutTask.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String violentName) {
                mLayoutTask.setEnabled(false);
                FileLogUtils.i(TabLearnFrg.this.LOG_TAG, "mLayoutTask");
                mLayoutTask.setEnabled(true);
            }
        });
        mLayoutRank.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String violentName) {
                mLayoutRank.setEnabled(false);
                FileLogUtils.i(TabLearnFrg.this.LOG_TAG, "mLayoutRank");
                mLayoutRank.setEnabled(true);
            }
        });
        mTvStart.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String violentName) {
                mTvStart.setEnabled(false);
                jumpSyncMissionAct();
                mTvStart.setEnabled(true);
            }
        });
        mTvMemberTip.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String violentName) {
                // Assumes the hosting activity is MainTabAct; any other host would fail at this
                // cast.
                MainTabAct act = (MainTabAct) getContext();
                act.jumpMemberCenterAct();
            }
        });
    }

    @Override
    public void initData() {
        // The first refresh happens here, so it does not depend on isResumed.
        checkAndFlushView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Skips the refresh while the tab is hidden behind another tab, or before
        // checkAndFlushView has first set isResumed.
        if (!isHidden() && isResumed) {
            FileLogUtils.i(LOG_TAG, "onResume");
            checkAndFlushView();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // isHidden() already reports the new state at this point, so the refresh only runs when
        // the tab is being shown.
        if (!isHidden() && isResumed) {
            FileLogUtils.i(LOG_TAG, "onHiddenChanged");
            checkAndFlushView();
        }
    }

    /**
     * 统一数据调用接口
     */
    public void updateUIData() {
        FileLogUtils.i(LOG_TAG, "updateUIData");
        checkAndFlushView();
    }

    /**
     * Public so the host can clear the flag and stop resume refreshes until the next full refresh
     * sets it again.
     */
    public void setResumed(boolean resumed) {
        isResumed = resumed;
    }

    private boolean isResumed = false;
    private boolean isFromMsgCenter = false;

    private void checkAndFlushView() {
        // An empty city name stops the refresh and opens the recommendation screen instead;
        // isResumed stays false, so later resumes also skip the refresh.
        if (StringUtils.strEmpty(EtsApplication.userInfo.getUserCityName())) {
            //跳转到APP推荐首页
            jumpEcardRecommendResAct();
        } else {
            // Set before drawing, which lets later onResume and onHiddenChanged calls refresh the
            // tab.
            setResumed(true);
            initLearnBg();
            showTopView();
            showStudyInfo();
            // getContext() is null once the fragment is detached, so the dialog is only requested
            // while it is attached.
            MainTabAct context = (MainTabAct) getContext();
            if (context != null) {
                context.showMainTipDialog();
            }
        }
    }

    //需要刷新的项目
    private void showTopView() {
        // Falls back to the green member-head mipmap when the cover link gives no image.
        mCivUserHead.setAvatarUrl(EtsApplication.userInfo.getUserCoverLink(), R.mipmap.ic_member_head_green);
        mTvUserName.setText(EtsApplication.userInfo.getUserName());
        // vip 1 gets the membership colour and badge, vip 2 gets the expired-privilege tip, and
        // any other value gets the upgrade tip.
        int vip = EtsApplication.userInfo.getUserVip();
        if (vip == 1) {
            mTvUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_membership));
            mIvMemberSign.setVisibility(View.VISIBLE);
            mTvMemberTip.setVisibility(View.GONE);
        } else if (vip == 2) {
            mTvUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c1));
            mIvMemberSign.setVisibility(View.GONE);
            mTvMemberTip.setText("特权已过期");
            mTvMemberTip.setVisibility(View.VISIBLE);
        } else {
            mTvUserName.setTextColor(ContextCompat.getColor(getContext(), R.color.color_c1));
            mIvMemberSign.setVisibility(View.GONE);
            mTvMemberTip.setText("升级成为高级用户");
            mTvMemberTip.setVisibility(View.VISIBLE);
        }
        String date = EtsUtils.getEcardExpiredDay();
        // For vip 1 this replaces the hidden tip with the remaining-days text, with the count
        // shown bold in #FF6268; when the expiry string is empty, the tip stays hidden.
        if (vip == 1 && !TextUtils.isEmpty(date)) {
            String memberState = String.format("特权剩余<b><font color='#FF6268'>%s</font></b>天", date);
            mTvMemberTip.setText(Html.fromHtml(memberState));
            mTvMemberTip.setVisibility(View.VISIBLE);
        }
        //Lv9 | 389g

        String memberLevel = "Lv" + EtsApplication.userInfo.getUserLevel()
                + " | " + EtsApplication.userInfo.getUserExp() + "g";
        // With level 9 and experience 389, the text reads "Lv9 | 389g".
        mTvMemberLevel.setText(memberLevel);
        //消息中心
        showCenterMsg();
    }

    private void showStudyInfo() {
        // task count and class rank are fixed values here
        int unFinishedNum = 0;
        // With unFinishedNum at 0, the unfinished branch is never taken: the finished background
        // and the "all done" text are always shown and the count badge is hidden.
        if (unFinishedNum != 0) {
            mLayoutTask.setBackgroundResource(R.drawable.selector_learn_unfinished_work_bg);
            mTvTaskNum.setText(unFinishedNum + "");
            mTvTaskNum.setVisibility(View.VISIBLE);
            String taskTip = String.format("有%d个待完成任务", unFinishedNum);
            mTvTask.setText(taskTip);
        } else {
            mLayoutTask.setBackgroundResource(R.drawable.selector_learn_finish_work_bg);
            mTvTaskNum.setVisibility(View.GONE);
            mTvTask.setText("已全部完成");
        }
        int rank = 4;
        mTvClassRank.setText(rank + "");

        // The stored last-exercise record is a JSON string, parsed into an ExerciseRecordBean.
        String exerciseRecord = EtsApplication.userInfo.getLastExerciseRecord();
        ExerciseRecordBean exerciseRecordBean = JsonUtils.fromJson(exerciseRecord, ExerciseRecordBean.class);
        // A null bean (no record, or one JsonUtils could not parse) shows the quick-start prompt
        // and a start label; otherwise the unit name and a continue label are shown.
        if (exerciseRecordBean != null) {
            String lastStudy = "上次练习到" + exerciseRecordBean.getUnitName();
            mTvLastStudy.setText(lastStudy);
            mTvStart.setText("继续练习");
        } else {
            mTvLastStudy.setText(getString(R.string.str_quickly_start_study));
            mTvStart.setText("开始练习");
        }
    }


    public void showCenterMsg() {
        // Zero or a negative count hides the badge. Counts above EtsConstant.MSG_MAX show an
        // ellipsis with 7dp side padding, and all others show the number with 5dp padding.
        int msgNum = EtsUtils.getCenterMsgNum();
        if (msgNum <= 0) {
            mTvMsgNum.setVisibility(View.GONE);
        } else {
            String text = "" + msgNum;
            if (msgNum > EtsConstant.MSG_MAX) {
                text = "…";
                mTvMsgNum.setPadding(DisplayUtils.dp2Px(7), 0, DisplayUtils.dp2Px(7), 0);
            } else {
                mTvMsgNum.setPadding(DisplayUtils.dp2Px(5), 0, DisplayUtils.dp2Px(5), 0);
            }
            mTvMsgNum.setVisibility(View.VISIBLE);
            mTvMsgNum.setText(text);
        }
    }

    public void setFromMsgCenter(boolean fromMsgCenter) {
        isFromMsgCenter = fromMsgCenter;
    }

    private void jumpEcardRecommendResAct() {
        Intent intent = new Intent(getContext(), EcardRecommendResAct.class);
        startActivity(intent);
    }

    private void jumpMsgCenterAct() {
        Intent intent = new Intent(getContext(), MessageCenterAct.class);
        // Uses request code 0.
        startActivityForResult(intent, 0);
    }

    private void jumpSyncMissionAct() {
        Intent intent = new Intent(getContext(), MissionBookUnitAct.class);
        startActivity(intent);
    }

    private void initLearnBg() {
        // Changes the existing layout params object in place rather than installing a new one.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLayoutLearn.getLayoutParams();
        //屏幕宽度 高度
        int screenWidth = DisplayUtils.getDisplayWidth();
        int screenHeight = DisplayUtils.getDisplayRealHeight();
        //图片宽度 高度
        int imageWidth = screenWidth - DisplayUtils.dp2Px(40);
        // The image width is the screen width minus 40dp, and the height keeps a 463:335 ratio in
        // integer arithmetic; a 1000px width gives 463000 / 335 = 1382px.
        int imageHeight = imageWidth * 463 / 335;
        float screenScale = (float) screenHeight / screenWidth;
        // Screens taller than 1.78 times their width switch to the long background and a 560:343
        // ratio. A 1080x2160 screen has a ratio of 2.0, so a 1000px width gives 1632px. A
        // 1080x1920 screen has a ratio of about 1.777 and keeps the default.
        if (screenScale > 1.78) {
            imageHeight = imageWidth * 560 / 343;
            mLayoutLearn.setBackgroundResource(R.mipmap.ic_learn_study_bg_long);
        }
        // Both dimensions come from the screen size, not from the view's measured size.
        params.width = imageWidth;
        params.height = imageHeight;
    }
}
