/*
 * Shows the scored result of one mission set and lets the pupil revise, restart, move on or open
 * question details. It reads the set id, elapsed time, caller type and last-item flag from the
 * launching intent, then asks PointPriUtils to sync the set's question structure. The shared
 * syncStructListener refills mData and calls flushView, which scores each question, fills
 * mReviseData with those under 60, and sets the pass/fail text, star image and buttons. When
 * opened from the exam screen, the revise and restart buttons return a result and finish; when
 * opened from the map, they start MissionExamAct for a result. A non-zero result other than
 * back-to-map re-syncs and redraws.
 */
package com.zaltator.pupil.ui.learn.mission;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.MissionAnswerAdapter;
import com.zaltator.pupil.listener.OnSyncStructListener;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.listener.OnViolentItemClickListener;
import com.zaltator.pupil.model.event.SendUseTimeEvent;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.utils.DateUtils;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.PointPriUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CustomGridView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 作业答题页
 */
public class MissionAnswerAct extends BaseActivity {

    private String mSetId; //作业id
    private int mUseTime;//使用时间
    private ImageView mIvAnswerFire, mIvAnswerLight, mIvStarRotation;
    private TextView mTvUseTime, mTvMissionText, mTvReviseNumber, mTvRevise, mTvRestartMission, mTvNextMission, mTvWrongTip;
    private CustomGridView mGridMission;
    private MissionAnswerAdapter mAdapter;
    private List<QuestionBean> mData;// 题目数据
    private List<QuestionBean> mReviseData;// 要修改的题目数据
    private String mResourceId;//目前资源包id
    /**
     * Compared with KEY_MISSION_FROM_EXAM and KEY_MISSION_FROM_MAP in restartMission and toRevise;
     * any other value makes both buttons do nothing.
     */
    private int mJumpFromType = 0;//数据来源
    private boolean isLastOne;//是否是最后一个
    /**
     * Created in initData and null before it, which is why onActivityResult checks it before
     * re-syncing.
     */
    private PointPriUtils mPointUtils;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mission_answer);
        //设置全屏方式显示
        SystemBarUtils.getInstance().setFullScreenMode(this);
        initIntent();

        // Without a set id there is nothing to sync, so the screen closes before any view or data
        // is set up.
        if (StringUtils.strEmpty(mSetId)) {
            finish();
        } else {
            initView();

            initData();
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mSetId = intent.getStringExtra("key_mission_set_id");
            mUseTime = intent.getIntExtra("key_mission_use_time", 0);
            mJumpFromType = intent.getIntExtra("key_mission_jump_from", 0);
            isLastOne = intent.getBooleanExtra("key_mission_last_one", false);
        }
        FileLogUtils.i(LOG_TAG, "initIntent mSetId = " + mSetId + " , mUseTime = " + mUseTime + " , mJumpFromType = " + mJumpFromType
                + " , isLastOne = " + isLastOne);

        // Concatenation turns the current resource id into the string PointPriUtils takes.
        mResourceId = "" + EtsUtils.getResCurrId();
    }

    private void initView() {
        // Both run before the retry listener is attached to mLayoutDuckLoadFail at the end of this
        // method.
        initDuckFailView();

        initDuckLoadView();

        ImageView mIvBack = (ImageView) findViewById(R.id.tv_back);
        mIvAnswerFire = (ImageView) findViewById(R.id.iv_mission_answer_fire);
        mIvAnswerLight = (ImageView) findViewById(R.id.iv_mission_answer_light);
        mIvStarRotation = (ImageView) findViewById(R.id.iv_star_rotation);
        mTvUseTime = (TextView) findViewById(R.id.tv_use_time);
        mTvMissionText = (TextView) findViewById(R.id.tv_mission_result_text);
        mTvReviseNumber = (TextView) findViewById(R.id.tv_revise_number);
        mGridMission = (CustomGridView) findViewById(R.id.grid_mission);
        mTvRevise = (TextView) findViewById(R.id.tv_revise);
        mTvRestartMission = (TextView) findViewById(R.id.tv_restart_mission);
        mTvNextMission = (TextView) findViewById(R.id.tv_show_next);
        mTvWrongTip = (TextView) findViewById(R.id.tv_wrong_tip);

        mIvBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                back();
            }
        });
        mTvRevise.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                toRevise();
            }
        });
        mTvRestartMission.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                restartMission();
            }
        });
        mTvNextMission.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                nextMission();
            }
        });
        mGridMission.setOnItemClickListener(new OnViolentItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                itemClick(position);
            }
        });
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {//网络失败，点击重试
                reLoading();
            }
        });
    }

    private void initData() {
        mPointUtils = new PointPriUtils(this, mSetId, "", mResourceId);

        showDuckLoadView();
        hideDuckLoadFialView();

        mData = new ArrayList<>();
        mReviseData = new ArrayList<>();
        // Cell width is the screen width less 140dp, split into five columns; e.g. 1080px wide
        // with dp2Px(140) = 280 gives (1080 - 280) / 5 = 160px.
        int width = (DisplayUtils.getDisplayWidth() - DisplayUtils.dp2Px(140)) / 5;
        // The adapter holds mData itself, so onSuccess refills that same list in place and only
        // calls notifyDataSetChanged.
        mAdapter = new MissionAnswerAdapter(width, mData);
        mGridMission.setAdapter(mAdapter);

        // The answer comes back through syncStructListener, which either fills the grid or shows
        // the failure view.
        mPointUtils.syncSetServerStruct(mSetId, syncStructListener);
    }

    public void reLoading() {
        // When showNetErrorToast returns true nothing else happens and the failure view stays
        // shown.
        if (!UIUtils.showNetErrorToast()) {//有网
            showDuckLoadView();
            hideDuckLoadFialView();

            mPointUtils.syncSetServerStruct(mSetId, syncStructListener);
        }
    }

    /**
     * 刷新界面数据
     */
    public void flushView() {
        mTvUseTime.setText(getString(R.string.str_mission_use_time, DateUtils.getTimeCountFormat(mUseTime)));
        // No data (failed or empty sync) is drawn as a failed result: zero to revise, the star for
        // score 0 and every action button hidden.
        if (mData == null || mData.size() == 0) {
            mTvMissionText.setText(getString(R.string.str_mission_fail));
            mIvAnswerFire.setVisibility(View.GONE);
            mIvAnswerLight.setVisibility(View.GONE);
            mTvReviseNumber.setText("0");
            mTvReviseNumber.setTextColor(0xFF3D3D3D);
            mIvStarRotation.setImageResource(MissionUtils.getInstance().getAnswerStarResId(0));
            mTvRevise.setVisibility(View.GONE);
            mTvNextMission.setVisibility(View.GONE);
            mTvRestartMission.setVisibility(View.GONE);
            mTvWrongTip.setVisibility(View.GONE);
            return;
        }

        //count for question score
        List<QuestionBean> tempReviseData = new ArrayList<>();
        int totalAvgPoint = 0;
        int totalSize = 0;
        int needReviseSize = 0;
        float currentTotalScore = 0;
        for (QuestionBean questionBean : mData) {
            // Questions with no parts are skipped entirely and do not count toward totalSize.
            int partSize = questionBean.getInfo().size();
            if (partSize > 0) {
                totalSize++;
                float currentPartScore = 0;
                for (QuestionBean.InfoBean infoBean : questionBean.getInfo()) {
                    // Unscored parts add nothing but still count in partSize, so they pull the
                    // average down; e.g. parts 80 and unscored give (80 + 0) / 2 = 40.
                    if (infoBean.hasScore()) {
                        currentPartScore += (float) infoBean.getUserScore();
                    }
                }
                // The cast truncates, so 119 / 2 = 59.5 becomes 59 and the question falls under
                // the 60 threshold.
                int avgPoint = (int) (currentPartScore / partSize);
                if (avgPoint < 60) {
                    tempReviseData.add(questionBean);
                    needReviseSize++;
                }
                // Sums the truncated per-question averages, so each question weighs the same
                // whatever its number of parts.
                currentTotalScore += avgPoint;
            }
        }
        if (totalSize > 0) {
            // E.g. averages 90, 50 and 70 give 210 / 3 = 70, a success even though one question
            // still needs revising. If no question has parts, the total stays 0.
            totalAvgPoint = (int) (currentTotalScore / totalSize);
        }

        // Clear and addAll keep the same list instance that toRevise sends on.
        mReviseData.clear();
        mReviseData.addAll(tempReviseData);
        mTvReviseNumber.setText("" + needReviseSize);
        // Grey when nothing needs revising, red otherwise.
        mTvReviseNumber.setTextColor(needReviseSize == 0 ? 0xFF3D3D3D : 0xFFFF6268);

        boolean success = totalAvgPoint >= 60;
        mTvMissionText.setText(success ? getString(R.string.str_mission_success) : getString(R.string.str_mission_fail));
        mTvWrongTip.setVisibility(needReviseSize > 0 ? View.VISIBLE : View.GONE);
        mIvAnswerFire.setVisibility(success ? View.VISIBLE : View.GONE);
        mIvAnswerLight.setVisibility(success ? View.VISIBLE : View.GONE);
        mIvStarRotation.setImageResource(MissionUtils.getInstance().getAnswerStarResId(totalAvgPoint));
        // With the revise button shown, revise and restart each get an 11dp right margin; without
        // it, restart gets 19dp. The casts need both buttons to sit in a LinearLayout.
        if (needReviseSize > 0) {
            LinearLayout.LayoutParams lpRevise = (LinearLayout.LayoutParams) mTvRevise.getLayoutParams();
            lpRevise.rightMargin = DisplayUtils.dp2Px(11);
            mTvRevise.setLayoutParams(lpRevise);
            LinearLayout.LayoutParams lpRestartMission = (LinearLayout.LayoutParams) mTvRestartMission.getLayoutParams();
            lpRestartMission.rightMargin = DisplayUtils.dp2Px(11);
            mTvRestartMission.setLayoutParams(lpRestartMission);
            mTvRevise.setVisibility(View.VISIBLE);
            mTvNextMission.setVisibility(View.VISIBLE);
            mTvRestartMission.setVisibility(View.VISIBLE);
        } else {
            LinearLayout.LayoutParams lpRestartMission = (LinearLayout.LayoutParams) mTvRestartMission.getLayoutParams();
            lpRestartMission.rightMargin = DisplayUtils.dp2Px(19);
            mTvRestartMission.setLayoutParams(lpRestartMission);
            mTvRevise.setVisibility(View.GONE);
            mTvNextMission.setVisibility(View.VISIBLE);
            mTvRestartMission.setVisibility(View.VISIBLE);
        }
        mTvNextMission.setText(isLastOne ? getString(R.string.str_compelete) : getString(R.string.str_next_mission));
        // Runs after each redraw that has data.
        showTaskExpToast(mSetId);
    }

    /**
     * 下一任务
     */
    public void nextMission() {
        FileLogUtils.i(LOG_TAG, "nextMission");
        // Tells the caller to refresh its map before this screen closes.
        setResult(EtsConstant.RESULT_MISSION_FLUSH_MAP);
        finish();
    }

    /**
     * 重做本次任务
     */
    public void restartMission() {
        FileLogUtils.i(LOG_TAG, "restartMission mJumpFromType = " + mJumpFromType);
        // Nothing to restart until a sync has filled mData.
        if (mData == null || mData.size() == 0) {
            return;
        }
        // From the exam, the full list goes back as a result and this screen closes; from the map,
        // the exam opens in restart-practice mode and its outcome returns to onActivityResult.
        if (mJumpFromType == EtsConstant.KEY_MISSION_FROM_EXAM) {
            Intent intent = new Intent();
            // mData is an ArrayList, which is Serializable; its QuestionBean elements must be too
            // for the extra to be written.
            intent.putExtra("key_question_data_list", (Serializable) mData);
            setResult(EtsConstant.RESULT_RESTART_MISSION, intent);
            finish();
        } else if (mJumpFromType == EtsConstant.KEY_MISSION_FROM_MAP) {
            Intent intent = new Intent(this, MissionExamAct.class);
            intent.putExtra("key_mission_set_id", mSetId);
            intent.putExtra("key_question_data_list", (Serializable) mData);
            intent.putExtra("key_mission_jump_from", EtsConstant.KEY_MISSION_FROM_ANSWER);
            intent.putExtra("key_mission_exam_type", EtsConstant.KEY_MISSION_EXAM_PRACTICE_RESTART);
            intent.putExtra("key_mission_last_one", isLastOne);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 去修改
     */
    public void toRevise() {
        FileLogUtils.i(LOG_TAG, "toRevise mJumpFromType = " + mJumpFromType);
        // Does nothing when no scored question averaged under 60 or data has not loaded.
        if (mReviseData == null || mReviseData.size() == 0) {
            return;
        }
        // Same two routes as restartMission, but only the questions below 60 are sent, together
        // with the current elapsed time.
        if (mJumpFromType == EtsConstant.KEY_MISSION_FROM_EXAM) {
            Intent intent = new Intent();
            intent.putExtra("key_mission_use_time", mUseTime);
            intent.putExtra("key_question_data_list", (Serializable) mReviseData);
            setResult(EtsConstant.RESULT_REVISE_MISSION, intent);
            finish();
        } else if (mJumpFromType == EtsConstant.KEY_MISSION_FROM_MAP) {
            Intent intent = new Intent(this, MissionExamAct.class);
            intent.putExtra("key_mission_set_id", mSetId);
            intent.putExtra("key_mission_use_time", mUseTime);
            intent.putExtra("key_question_data_list", (Serializable) mReviseData);
            intent.putExtra("key_mission_jump_from", EtsConstant.KEY_MISSION_FROM_ANSWER);
            intent.putExtra("key_mission_exam_type", EtsConstant.KEY_MISSION_EXAM_PRACTICE_REVISE);
            intent.putExtra("key_mission_last_one", isLastOne);
            startActivityForResult(intent, 0);
        }
    }

    /**
     * 进入题目解析界面
     *
     * @param position
     */
    public void itemClick(int position) {
        FileLogUtils.i(LOG_TAG, "itemClick position = " + position);
        // position indexes mData. The detail screen gets the full list plus that index and is not
        // started for a result.
        if (mData == null || mData.size() == 0) {
            return;
        }
        Intent intent = new Intent(this, MissionAnswerDetailAct.class);
        intent.putExtra("key_mission_question_index", position);
        intent.putExtra("key_question_data_list", (Serializable) mData);
        startActivity(intent);
    }

	/*
       同步时间任务
	 */

    public void onEventMainThread(SendUseTimeEvent event) {
        try {
            // Events for other sets are ignored; any exception is printed and dropped.
            if (!TextUtils.isEmpty(mSetId) && TextUtils.equals(mSetId, event.getSetId())) {
                mUseTime = event.getUseTime();
                mTvUseTime.setText(getString(R.string.str_mission_use_time, DateUtils.getTimeCountFormat(mUseTime)));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void back() {
        // The result code is set before the base back handling runs, so the caller receives it.
        setResult(EtsConstant.RESULT_MISSION_BACK_ANSWER);
        super.back();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 0 is the cancelled result code, so nothing is reloaded.
        if (resultCode == 0) {
            return;
        }
        // Back-to-map is passed on to this screen's caller and this screen closes too.
        if (resultCode == EtsConstant.RESULT_MISSION_BACK_TO_MAP) {
            setResult(resultCode);
            finish();
        } else {
            if (mPointUtils != null) {
                if (data != null) {
                    int useTime = data.getIntExtra("key_mission_use_time", 0);
                    FileLogUtils.i(LOG_TAG, "onActivityResult useTime = " + useTime);
                    // A missing or zero use time keeps the current value.
                    if (useTime != 0) {
                        mUseTime = useTime;
                    }
                }
                // Any other result code re-syncs the set and redraws through syncStructListener.
                showDuckLoadView();
                hideDuckLoadFialView();
                mPointUtils.syncSetServerStruct(mSetId, syncStructListener);
            }
        }
    }

    /**
     * Shared by initData, reLoading and onActivityResult. onError swaps the loading view for the
     * retryable failure view; onSuccess posts its work to the UI thread.
     */
    private OnSyncStructListener syncStructListener = new OnSyncStructListener() {
        @Override
        public void onError(String errorCode, String errorMessage) {
            UIUtils.showShortToast(errorMessage);

            hideDelayDuckLoadView(0, 0, null);
            showDuckLoadFailView();
        }

        @Override
        public void onSuccess(final List<QuestionBean> questionData) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    // A null list keeps the previous mData, but the screen is still redrawn and
                    // the loading view hidden.
                    if (questionData != null) {
                        mData.clear();
                        mData.addAll(questionData);
                        mAdapter.notifyDataSetChanged();
                    }
                    flushView();

                    hideDelayDuckLoadView(0, 0, null);
                }
            });
        }

    };

    private void showTaskExpToast(final String id) {
        // Shown 1000ms later through the main handler. The stored text is cleared after display,
        // so each stored message appears once.
        mMainHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                String toast = EtsUtils.getTaskExpShowToast(id);
                if (!StringUtils.strEmpty(toast)) {
                    UIUtils.showShortToast(toast);
                    EtsUtils.setTaskExpShowToast(id, "");
                }
            }
        }, 1000L);
    }
}
