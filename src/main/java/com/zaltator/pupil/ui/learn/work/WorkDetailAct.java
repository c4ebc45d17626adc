/*
 * Shows one homework's detail screen from the homework record passed in the launching intent:
 * title, score or progress, time used, deadline, rank, teacher remark and an action button.
 * onCreate reads the record, builds the views and starts three loads. These are the question
 * structure through PointPriUtils, the rank through a direct OkHttp POST, and a fresh copy of the
 * record through HomeworkInfoRequest, which then re-runs refreshData. The question list is shared
 * state: the sync callback fills it, dispatcherMsg renders it as a part summary (unfinished or
 * expired) or an answer grid (finished), and it is handed to the exam and answer-detail screens.
 * The loading and failure overlays come from BaseActivity, and the failure overlay's click repeats
 * the whole load sequence.
 */
package com.zaltator.pupil.ui.learn.work;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.WorkDetailAnswerAdapter;
import com.zaltator.pupil.listener.OnSyncStructListener;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.event.SendUseTimeEvent;
import com.zaltator.pupil.request.baserequest.OkHttpClientHelper;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.homework.HomeworkInfoRequest;
import com.zaltator.pupil.request.homework.HomeworkListRes;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.learn.mission.MissionAnswerDetailAct;
import com.zaltator.pupil.ui.learn.mission.MissionExamAct;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.member.MemberCenterAct;
import com.zaltator.pupil.utils.DateUtils;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.PointPriUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CircleImageView;
import com.zaltator.pupil.widget.CircleProgressView;
import com.zaltator.pupil.widget.CustomListView;
import com.zaltator.pupil.widget.RatingStarView;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkDetailAct extends BaseActivity {
    private FrameLayout mLayoutHasScore;
    private RelativeLayout mLayoutNoScore;
    private RelativeLayout mLayoutRankContent;
    private LinearLayout mLayoutPart;
    private CircleImageView mCivTeacherAvatar;
    private CircleProgressView mCpvWorkProgress;
    private RatingStarView mRSvProg;
    private TextView mTvTitle;
    private TextView mTvProgress;
    private TextView mTvScore;
    private TextView mTvWorkRemark;
    private TextView mTvRank;
    private TextView mTvUseTime;
    private TextView mTvValidity;
    private ImageView mIvBack;
    private TextView mTvComfirm;
    private LinearLayout mLayoutBottom;
    private CustomListView mLvAnswer;
    private TextView mTvPartNumber;
    private ImageView mIvLock;
    private ScrollView mScrollView;
    private FrameLayout mLayoutRemark;

    private HomeworkListRes.DataBean mHomeworkData;

    /**
     * Completion percentage shown on the progress ring, read from the record at start and after
     * each successful info refresh; 0 selects the start-practice label instead of continue.
     */
    private int mComplete;
    /**
     * Seconds spent so far; setUseTime overwrites it, and it is passed to the exam and
     * answer-detail screens.
     */
    private int mUseTime;
    private String mWorkId;
    /**
     * Becomes true only after the rank response returns code "0"; until then clicks on the rank
     * row do nothing.
     */
    private boolean isHasRank;
    /**
     * Filled by the structure sync callback and read by the part summary, the answer adapter and
     * both outgoing intents; a null sync result leaves the previous contents in place.
     */
    private List<QuestionBean> mQuestionDataList = new ArrayList<>();
    private PointPriUtils mPointPriUtils;

    /**
     * Kept so a new scroll animation can cancel the old one, and so onDestroy can stop it.
     */
    private ValueAnimator mValueAnimator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_work_detail);
        SystemBarUtils.getInstance().setFullScreenMode(this);// 设置全屏
        initIntent();
        // Without the record nothing else can be drawn, so the screen closes before initView and
        // initData run.
        if (mHomeworkData == null) {
            FileLogUtils.i(LOG_TAG, "mHomeworkData == null");
            finish();
        } else {
            initView();
            initData();
        }
    }

    private void initIntent() {
        mHomeworkData = (HomeworkListRes.DataBean) getIntent().getSerializableExtra("key_homework_databean");
        // Reset before reading so a missing record leaves the progress at 0 rather than at a stale
        // value.
        mComplete = 0;
        if (mHomeworkData != null) {
            mComplete = mHomeworkData.getComplete();
            mWorkId = mHomeworkData.getId();
            mUseTime = mHomeworkData.getUseTime();
        }
    }

    private void initView() {
        initDuckLoadView();
        initDuckFailView();
        mLayoutHasScore = findViewById(R.id.layout_has_score);
        mLayoutRankContent = findViewById(R.id.layout_rank_content);
        mLayoutNoScore = findViewById(R.id.layout_no_score);
        mLayoutPart = findViewById(R.id.layout_part);
        mCivTeacherAvatar = findViewById(R.id.civ_teacher_avatar);
        mCpvWorkProgress = findViewById(R.id.cpv_work_progress);
        mRSvProg = findViewById(R.id.rsv_score_prog);
        mTvScore = findViewById(R.id.tv_score);
        mTvProgress = findViewById(R.id.tv_progress);
        mTvWorkRemark = findViewById(R.id.tv_remark);
        mTvRank = findViewById(R.id.tv_rank);
        mTvUseTime = findViewById(R.id.tv_use_time);
        mTvValidity = findViewById(R.id.tv_validity);
        mTvTitle = findViewById(R.id.tv_title);
        mLayoutBottom = findViewById(R.id.layout_bottom);
        mLvAnswer = findViewById(R.id.lv_answer);
        mTvPartNumber = findViewById(R.id.tv_part_number);
        mIvLock = findViewById(R.id.iv_lock);
        mIvBack = findViewById(R.id.iv_back);
        mTvComfirm = findViewById(R.id.tv_comfirm);
        mScrollView = findViewById(R.id.scorllview);
        mLayoutRemark = findViewById(R.id.layout_remark);

        mCpvWorkProgress.setStrokeCap(Paint.Cap.ROUND);
        mCpvWorkProgress.setmUnProgWidth(DisplayUtils.dp2Px(8));
        mCpvWorkProgress.setmProgWidth(DisplayUtils.dp2Px(8));
        // A color int of 0 is fully transparent, so only the progress arc is visible and its
        // remaining track is not drawn.
        mCpvWorkProgress.setmUnProgColor(0);

        // Retry repeats initData's loading calls but reuses the existing PointPriUtils, so
        // initData must have run first.
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                hideDuckLoadFialView();
                showDuckLoadView();
                mPointPriUtils.syncHomeworkServerStruct(mWorkId, syncStructListener);
                setTeacherRemark();
                refreshData();
                getHomeworkInfo();
            }
        });
    }

    private void initData() {
        showDuckLoadView();
        // Must be created before the retry click can fire, since that click calls mPointPriUtils
        // directly.
        mPointPriUtils = new PointPriUtils(this, null, mWorkId, EtsUtils.getResourceId());
        mPointPriUtils.syncHomeworkServerStruct(mWorkId, syncStructListener);
        setTeacherRemark();
        refreshData();
        getHomeworkInfo();
    }

    /**
     * Redraws every header part from mHomeworkData; it runs at start and again each time
     * getHomeworkInfo replaces the record, so the rank request and the delayed toast check also
     * run again.
     */
    private void refreshData() {
        setTopBar();
        setProgressView();
        setUseTime(mHomeworkData.getUseTime());
        setValidateTime();
        setRankView();
        setBottomBtn();
        showTaskExpToast();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result codes come back from MissionExamAct, started with startActivityForResult from the
        // bottom button.
        if (resultCode == EtsConstant.RESULT_MISSION_BACK_HOMEWORK) {
            finish();
        } else if (resultCode == EtsConstant.RESULT_MISSION_FINISH_HOMEWORK) {
            getHomeworkInfo();
            // Marks the local record with status 1 at once, while the server copy from
            // getHomeworkInfo is still loading, and the structure is re-synced so the lists
            // reflect the finished attempt.
            mHomeworkData.setStatus(1);
            mPointPriUtils.syncHomeworkServerStruct(mWorkId, syncStructListener);
        }
    }

    private OnSyncStructListener syncStructListener = new OnSyncStructListener() {
        @Override
        public void onError(String errorCode, String errorMessage) {
            hideDuckLoadView();
            UIUtils.showShortToast(errorMessage);
            showDuckLoadFailView();
            FileLogUtils.i(LOG_TAG, "get struct fail");
        }

        @Override
        public void onSuccess(List<QuestionBean> questionData) {
            if (questionData != null) {
                mQuestionDataList.clear();
                mQuestionDataList.addAll(questionData);
            }
            // The 4096 message moves rendering to the main handler; it is posted even when
            // questionData is null, so the previous list is rendered again.
            mMainHandler.sendEmptyMessage(4096);
        }
    };

    @Override
    public void dispatcherMsg(Message msg) {
        switch (msg.what) {
            case 4096:
                // Unfinished or expired work only gets a per-part question count, and loading ends
                // at once; finished work builds the answer grid, and loading ends when the adapter
                // reports it has finished.
                if (mHomeworkData.isUnFinishedList() || mHomeworkData.isExpireList()) {
                    setWorkStruct();
                    hideDuckLoadView();
                } else {
                    setAnswerList();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the remark animation so its update listener no longer changes layout params after
        // the activity is gone.
        if (mValueAnimator != null && mValueAnimator.isRunning()) {
            mValueAnimator.cancel();
        }
    }

    /**
     * 设置顶部的title
     */
    private void setTopBar() {
        mIvBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                back();
            }
        });
        mTvTitle.setText(mHomeworkData.getName());
    }

    public void setProgressView() {
        if (mHomeworkData.isFinishedList()) {
            mLayoutHasScore.setVisibility(View.VISIBLE);
            mLayoutNoScore.setVisibility(View.GONE);
            // The rating bar uses a maximum of 100 with the average point as progress; the text
            // drops trailing zeros with 2 passed as the decimal count, per removeLastZero.
            mRSvProg.setProg(100, mHomeworkData.getAvgPoint());
            String scoreTips = StringUtils.removeLastZero(mHomeworkData.getAvgPoint(),2);
            mTvScore.setText(scoreTips);
        } else {
            mLayoutHasScore.setVisibility(View.GONE);
            mLayoutNoScore.setVisibility(View.VISIBLE);
            mTvProgress.setText(mComplete + "");
            // Same 0 to 100 scale as the rating bar, driven by mComplete.
            mCpvWorkProgress.setProg(100, mComplete);
            mCpvWorkProgress.setmProgColor(ContextCompat.getColor(this, R.color.color_a2));
        }
    }

    /**
     * Formats seconds as minutes plus remainder, e.g. 125 gives 125 / 60 = 2 minutes and 125 % 60
     * = 5 seconds; finished work shows 0 as zero seconds, while other work shows 0 as no recorded
     * time.
     */
    private void setUseTime(int useTime) {
        mUseTime = useTime;
        String timeString;
        if (mHomeworkData.isFinishedList()) {
            if (useTime < 60) {
                timeString = "完成用时" + useTime + "秒";
            } else {
                timeString = "完成用时" + (useTime / 60) + "分" + useTime % 60 + "秒";
            }
        } else {    // 未完成和已过期的作业
            if (useTime == 0) {
                timeString = "无用时记录";
            } else if (useTime < 60) {
                timeString = "已用时" + useTime + "秒";
            } else {
                timeString = "已用时" + (useTime / 60) + "分" + useTime % 60 + "秒";
            }
        }
        mTvUseTime.setText(timeString);
    }

    private void setValidateTime() {
        String timeTip = null;
        // The remaining-time text is only tried for unfinished work, or finished work that has not
        // expired; getLongEnd is divided by 1000 like currentTimeMillis, so both reach
        // getSpace2Time in seconds.
        if (mHomeworkData.isUnFinishedList() || (mHomeworkData.isFinishedList() && !mHomeworkData.isExpired())) {
            timeTip = DateUtils.getSpace2Time(mHomeworkData.getLongEnd() / 1000, System.currentTimeMillis() / 1000);
            if (!StringUtils.strEmpty(timeTip)) {
                timeTip += "后截止";
            }
        }
        // Falls back to getWorkTitle's text built from the end time when neither case applies or
        // getSpace2Time returns empty text.
        if (StringUtils.strEmpty(timeTip)) {
            timeTip = StringUtils.getWorkTitle(mHomeworkData.getLongEnd());
        }
        mTvValidity.setText(timeTip);
    }

    private void setRankView() {
        if (mHomeworkData.isShowRank()) {
            if (mHomeworkData.isFinishedList()) {
                // A placeholder stays until getRank succeeds; for unfinished work no request is
                // sent at all.
                mTvRank.setText(getString(R.string.str_no_work_rank));
                getRank();
            } else {
                mTvRank.setText("完成练习后可查看");
            }
            mLayoutRankContent.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    // Navigation is gated on a successful rank response, so before it or after a
                    // failed request the click is ignored.
                    if (isHasRank) {
                        Intent intent = new Intent(WorkDetailAct.this, WorkRankingAct.class);
                        intent.putExtra("key_homework_databean", mHomeworkData);
                        startActivity(intent);
                    }
                }
            });
        } else {
            mLayoutRankContent.setVisibility(View.GONE);
        }
    }

    /**
     * 设置作业结构（未完成作业和已过期作业）
     */
    private void setWorkStruct() {
        // Counts questions per module name; LinkedHashMap keeps first-appearance order, so modules
        // A, A, B give A with 2 and B with 1, shown as 2 parts. An empty list leaves the part
        // views untouched.
        if (mQuestionDataList.size() > 0) {
            LinkedHashMap<String, Integer> map = new LinkedHashMap<>(8);
            String key;
            for (QuestionBean bean : mQuestionDataList) {
                if (map.containsKey(bean.getModuleName())) {
                    key = bean.getModuleName();
                    int num = map.get(key);
                    map.put(key, num + 1);
                } else {
                    map.put(bean.getModuleName(), 1);
                }
            }
            mTvPartNumber.setText(String.format("共%s个部分", map.size()));
            // Cleared first because a retry or an activity result re-runs this method and would
            // otherwise append duplicate rows.
            mLayoutPart.removeAllViews();
            View view;
            for (String name : map.keySet()) {
                view = getPartView(name, map.get(name) + getString(R.string.str_question));
                mLayoutPart.addView(view);
            }
        }
    }

    /**
     * 设置答案集合listview
     * 只能查看"已完成"作业的答案列表界面
     */
    private void setAnswerList() {
        if (mQuestionDataList.size() > 0) {
            // 按模块名分组，LinkedHashMap 保持原有顺序
            LinkedHashMap<String, ArrayList<QuestionBean>> map = new LinkedHashMap<>(8);
            String key;
            for (QuestionBean bean : mQuestionDataList) {
                if (map.containsKey(bean.getModuleName())) {
                    key = bean.getModuleName();
                    ArrayList<QuestionBean> list = map.get(key);
                    list.add(bean);
                } else {
                    ArrayList<QuestionBean> list = new ArrayList<>();
                    list.add(bean);
                    map.put(bean.getModuleName(), list);
                }
            }
            mTvPartNumber.setText(String.format("共%s个部分", map.size()));
            List<List<QuestionBean>> data = new ArrayList();
            for (String name : map.keySet()) {
                data.add(map.get(name));
            }

            // Screen width minus a fixed 299dp, divided by 4 with integer division: if width is
            // 1080 px and dp2Px(299) returns 897, spacing is 183 / 4 = 45.
            int horizontalSpacing = (DisplayUtils.getDisplayWidth() - DisplayUtils.dp2Px(299)) / 4;
            WorkDetailAnswerAdapter answerAdapter = new WorkDetailAnswerAdapter(horizontalSpacing, data);
            mLvAnswer.setAdapter(answerAdapter);
            answerAdapter.setOnAnswerDataListener(new WorkDetailAnswerAdapter.OnAnswerDataListener() {
                @Override
                public void onAnswerClickPosition(String entityOrder) {
                    jumpAnswerDetailAct(entityOrder);
                }

                @Override
                public void onDataLoadFinished() {
                    // 移动到顶部
                    mScrollView.smoothScrollTo(0, 0);
                    // Loading is hidden only after the adapter reports its data has loaded, and
                    // after the scroll back to the top.
                    hideDelayDuckLoadView(0,0,null);
                }
            });
        } else {
            // With no questions there is no adapter callback to end loading, so it is hidden here.
            hideDuckLoadView();
        }
    }

    /**
     * 跳转到解析界面
     *
     * @param entityOrder
     */
    private void jumpAnswerDetailAct(String entityOrder) {
        // Finds the position of the tapped question in the flat list, since the answer-detail
        // screen takes an index into that same list.
        if (mQuestionDataList == null || mQuestionDataList.size() == 0) {
            return;
        }
        if (StringUtils.strEmpty(entityOrder)) {
            return;
        }

        int index = -1;
        boolean hasEntityOrder = false;
        String tempEnitityOrder;
        for (QuestionBean questionBean : mQuestionDataList) {
            // The index is advanced before the comparison, so on a match it equals the matching
            // question's position starting at 0.
            index += 1;
            tempEnitityOrder = questionBean.getId();
            // A question's key is the entity order of its first info entry, or its id when info is
            // empty; the clicked value is matched against that key.
            if (questionBean.getInfo().size() > 0) {
                tempEnitityOrder = questionBean.getInfo().get(0).getEntityOrder();
            }
            if (StringUtils.equals2Str(entityOrder, tempEnitityOrder)) {
                hasEntityOrder = true;
                break;
            }
        }

        FileLogUtils.i(LOG_TAG, "jumpAnswerDetailAct entityOrder = " + entityOrder +" , hasEntityOrder = " +
                hasEntityOrder +" , index = " +index);
        // When no question matches, no screen opens; the loop has still advanced index to the last
        // position, so hasEntityOrder is the real check.
        if (hasEntityOrder && index >= 0) {
            Intent intent = new Intent(WorkDetailAct.this, MissionAnswerDetailAct.class);
            intent.putExtra("key_mission_use_time", mUseTime);
            intent.putExtra("key_mission_question_index", index);
            intent.putExtra("key_question_data_list", (Serializable) mQuestionDataList);
            startActivity(intent);
        }
    }

    /**
     * 设置底部按钮 未完成、已完成和已过期
     */
    private void setBottomBtn() {
        if (mHomeworkData.isUnFinishedList()) {
            mIvLock.setVisibility(View.GONE);
            if (mComplete == 0) {
                mTvComfirm.setText(getString(R.string.str_start_practice));
            } else {
                mTvComfirm.setText(getString(R.string.str_continue_practice));
            }
            mLayoutBottom.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    Intent intent = new Intent(WorkDetailAct.this, MissionExamAct.class);
                    intent.putExtra("key_homework_id", mWorkId);
                    intent.putExtra("key_mission_use_time", mUseTime);
                    intent.putExtra("key_mission_jump_from", EtsConstant.KEY_MISSION_FROM_WORDDETAIL);
                    intent.putExtra("key_mission_exam_type", EtsConstant.KEY_MISSION_EXAM_HOMEWORK);
                    intent.putExtra("key_question_data_list", (Serializable) mQuestionDataList);
                    // Request code 0; the outcome returns through onActivityResult's result codes.
                    startActivityForResult(intent, 0);
                }
            });
        } else if (mHomeworkData.isFinishedList()) {
            mTvComfirm.setText(getString(R.string.str_compelete));
            mLayoutBottom.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    finish();
                }
            });
        } else {
            mTvComfirm.setText(getString(R.string.str_undone_practice));
            mLayoutBottom.setBackgroundResource(R.drawable.ic_btn_bg_gray);
        }

        // setOnClickListener keeps only the last listener, so for non-VIP users with unfinished
        // work this replaces the exam launcher with the upgrade prompt and shows the lock icon.
        if (!EtsApplication.userInfo.isVip() && mHomeworkData.isUnFinishedList()) {
            mIvLock.setVisibility(View.VISIBLE);
            mLayoutBottom.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    DialogUtils.showOkCancelNotCancelableDlg(WorkDetailAct.this,
                            getString(R.string.str_start_practice_tip),
                            getString(R.string.str_do_upgrade),
                            getString(R.string.str_add_class_next),
                            new OnViolentClickListener() {
                        @Override
                        public void onClick(View v, String tag) {
                            Intent intent = new Intent(WorkDetailAct.this, MemberCenterAct.class);
                            startActivity(intent);
                        }
                    }, null);
                }
            });
        }
    }

    /**
     * 老师留言设置
     */
    private void setTeacherRemark() {
        if (StringUtils.strEmpty(mHomeworkData.getRemark())) {
            mLayoutRemark.setVisibility(View.GONE);
        } else {
            mLayoutRemark.setVisibility(View.VISIBLE);
            mCivTeacherAvatar.setAvatarUrl(EtsApplication.userInfo.getTeacherAvatarUrl(),
                    R.mipmap.teacher_def_icon);
            mTvWorkRemark.setText(mHomeworkData.getRemark());
            // The listener is removed on its first call so the scroll starts once per
            // setTeacherRemark call, after the remark layout has been laid out.
            mLayoutRemark.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
                    .OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    mLayoutRemark.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    // Passing 0 for both specs measures with UNSPECIFIED, giving the content's
                    // natural width even if it exceeds the screen.
                    mLayoutRemark.measure(0, 0);
                    int layoutWidth = mLayoutRemark.getMeasuredWidth();

                    smoothTeacherRemark(layoutWidth);
                }
            });

        }
    }

    /**
     * 使老师留言滚动起来
     * @param layoutWidth   留言控件宽度
     */
    private void smoothTeacherRemark(final int layoutWidth) {
        int screenWidth = DisplayUtils.getDisplayWidth();
        // Cancelling first keeps a retry, which calls setTeacherRemark again, from leaving two
        // animators writing the same layout params.
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
        }
        // Animates the right margin from minus the content width up to the screen width over 10
        // seconds, linearly. A repeat count of 2 plays it three times, then the remark stays at
        // the final margin.
        mValueAnimator = ValueAnimator.ofInt(-layoutWidth, screenWidth);
        mValueAnimator.setDuration(10000);
        mValueAnimator.setRepeatCount(2);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                int value = (Integer) animation.getAnimatedValue();
                FrameLayout.LayoutParams layoutParams =
                        (FrameLayout.LayoutParams) mLayoutRemark.getLayoutParams();
                layoutParams.rightMargin = value;
                // The left margin is pinned at minus the width on every frame, so only the right
                // margin moves the text.
                layoutParams.leftMargin = -layoutWidth;
                mLayoutRemark.setLayoutParams(layoutParams);
            }
        });
        mValueAnimator.start();

        mLayoutRemark.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                DialogUtils.showWorkRemarkDialog(WorkDetailAct.this, mHomeworkData.getRemark(),
                        EtsApplication.userInfo.getTeacherAvatarUrl());
                // Tapping shows the full remark in a dialog and then stops and hides the scrolling
                // strip for the rest of this screen's life.
                mValueAnimator.cancel();
                mLayoutRemark.setVisibility(View.GONE);
            }
        });
    }

    /**
     * 查看排名
     */
    private void getRank() {
        float point = mHomeworkData.getAvgPoint();
        // This URL with query parameters is only logged; the request below posts the same values
        // as a form body.
        String rankUrl = SystemConstant.HOST_IP + "/point-service/pri-homework/rank?homework_id=" +
                mHomeworkData.getId() + "&point=" + point;
        FileLogUtils.i(LOG_TAG, "getRank: " + rankUrl );

        FormBody formBody = new FormBody.Builder()
                .add("homework_id", mWorkId)
                .add("point", "" + point)
                .add("token", EtsApplication.userInfo.getToken())
                .build();

        Request request = new Request.Builder()
                .url(SystemConstant.HOST_IP + "/point-service/pri-homework/rank")
                .post(formBody)
                .build();

        Call call = OkHttpClientHelper.getOkHttpClient().newCall(request);
        // OkHttp runs these callbacks off the main thread; failures are only logged, so the
        // placeholder text stays.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                FileLogUtils.i(LOG_TAG, "getRank IOException," + e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read once into a string before switching threads, since it is
                // consumed by string().
                final String res = response.body().string();
                FileLogUtils.i(LOG_TAG, "getRank response: " + res);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject(res);
                            // A missing data object or rank field throws JSONException, which is
                            // logged and leaves the placeholder.
                            JSONObject data = jsonObject.getJSONObject("data");
                            String code = jsonObject.getString("code");
                            String rank = data.getString("rank");

                            // 有排名
                            if (StringUtils.equals2Str(code, "0")) {
                                String rankStr = String.format("我排第<font color='#43CB75'>%s</font>名", rank);
                                mTvRank.setText(Html.fromHtml(rankStr));
                                isHasRank = true;
                            }
                        } catch (JSONException e) {
                            FileLogUtils.i(LOG_TAG, "getRank JSONException: " + e);

                        }
                    }
                });
            }
        });
    }

    /**
     * 获取部分view
     */
    public View getPartView(String name, String number) {
        // Inflated with mLayoutPart as parent; the caller adds the returned view itself.
        View view = UIUtils.getViewByLayoutId(R.layout.layout_workdetail_part_detail, mLayoutPart);
        TextView mTvPartName = view.findViewById(R.id.tv_part_name);
        // This local shadows the field of the same name, so the header count set by the caller is
        // not changed here.
        TextView mTvPartNumber = view.findViewById(R.id.tv_part_number);
        mTvPartName.setText(name);
        mTvPartNumber.setText(number);
        return view;
    }

    /**
     * 刷新homework_id 数据
     */
    private void getHomeworkInfo() {
        HomeworkInfoRequest request = new HomeworkInfoRequest(this);
        request.setHomeworkId(mWorkId);
        request.setUiDataListener(new UIDataListener<HomeworkListRes>() {
            @Override
            public void onSuccess(HomeworkListRes data) {
                // Only a response holding exactly one record replaces mHomeworkData and mComplete;
                // other sizes and errors keep the current record without telling the user.
                if (data != null && data.getData().size() == 1) {
                    mHomeworkData = data.getData().get(0);
                    mComplete = mHomeworkData.getComplete();
                    // refreshData touches views, so it is posted through runUiThread whatever
                    // thread delivers onSuccess.
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshData();
                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
            }
        });
        request.sendPostRequest();
    }

    private void showTaskExpToast() {
        // Checked one second after each refresh; the text is stored per work id, and after it is
        // shown it is overwritten so the same message is not shown again.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String toast = EtsUtils.getTaskExpShowToast(mWorkId);
                if (!StringUtils.strEmpty(toast)) {
                    UIUtils.showShortToast(toast);
                    EtsUtils.setTaskExpShowToast(mWorkId, "");
                }
            }
        }, 1000);
    }

    /**
     * 更新当前作业的用时显示
     */
    public void onEventMainThread(SendUseTimeEvent event) {
        try {
            // Both conditions are needed because TextUtils.equals treats two nulls as equal, so a
            // missing work id could otherwise match an event without a homework id.
            if (!TextUtils.isEmpty(mWorkId) &&
                    TextUtils.equals(mWorkId, event.getHomeworkId())) {
                setUseTime(event.getUseTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
