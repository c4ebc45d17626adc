/*
 * Runs a timed exam screen in which a ViewPager shows question pages, each page's prompt audio
 * plays on its own, spoken answers are recorded and sent for scoring, and choice answers are
 * submitted. Questions come either from the intent or from a server sync, and are copied into
 * mQuestionData, the list the adapter shares. A one-second handler counts use time and sends it to
 * the server every 30 seconds when scoring is allowed, while mValidUseTime keeps the last value
 * the server accepted. Score callbacks merge results into mQuestionData and post RecordStatusBean
 * events that refresh the item views. A finished exam leaves by a route chosen by mJumpFromType,
 * and onActivityResult can restart or revise it with new data.
 */
package com.zaltator.pupil.ui.learn.mission;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.MissionExamAdapter;
import com.zaltator.pupil.listener.OnAudioPlayStateChanageListener;
import com.zaltator.pupil.listener.OnPageListener;
import com.zaltator.pupil.listener.OnSyncStructListener;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.listener.PointStatusListener;
import com.zaltator.pupil.logic.AudioPlayHelper;
import com.zaltator.pupil.logic.AudioStreamPointManager;
import com.zaltator.pupil.logic.RecorderHelper;
import com.zaltator.pupil.model.audiostream.AudioStreamScorePack;
import com.zaltator.pupil.model.event.AutoPlayAudioEvent;
import com.zaltator.pupil.model.event.DownloadXmlEvent;
import com.zaltator.pupil.model.event.PointSyncEvent;
import com.zaltator.pupil.model.event.RecordStatusBean;
import com.zaltator.pupil.model.event.SendUseTimeEvent;
import com.zaltator.pupil.request.report.DataMarkReportRequest;
import com.zaltator.pupil.request.report.DataUserReportRequest;
import com.zaltator.pupil.request.report.LogCollectorReportRequest;
import com.zaltator.pupil.request.report.PointTimeInfo;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.request.sync.SyncScoreBean;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.DateUtils;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.PointPriUtils;
import com.zaltator.pupil.utils.RecordUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.LineProgressAnim;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 冲关的Activity界面
 */
public class MissionExamAct extends BaseActivity {

    /**
     * mMainHandler handles these message codes in dispatcherMsg. RECORD_TIMER_WHAT drives the
     * recording countdown and FLAG_PLAY_CURRENT_AUDIO plays the current page's audio.
     * FLAG_TIME_OUT_MSG is handled only by mTimeHandler.
     */
    private static final int RECORD_TIMER_WHAT = 3;
    private static final int FLAG_TIME_OUT_MSG = 4;
    private static final int FLAG_PLAY_CURRENT_AUDIO = 5;

    //Views
    private ViewPager mViewPager;
    private LineProgressAnim mLineProgress;
    private ImageView mIvFeedBack;
    private TextView mTvTime;

    //Data
    private String mSetId;
    private String mHomeworkId;
    private String mResourceId;                 //资源ID
    /**
     * The adapter holds this same list instance, so flushView clears and refills it instead of
     * assigning a new list; a new list would leave the adapter showing stale pages.
     */
    private List<QuestionBean> mQuestionData;
    private MissionExamAdapter mBreakThroughMissionAdapter;
    private AudioPlayHelper mAudioPlayHelper;

    /**
     * Set on every page selection. isCurrentInfoQuestion, getCurrentEntityOrder and back read it
     * to find the page the user is on.
     */
    private int mCurrentPageIndex;
    /**
     * Seconds left in the recording countdown. It is set to 20 when recording starts and to -1
     * when recording is stopped or fails, which makes the next countdown message end the
     * countdown.
     */
    private int mStartTime;
    /**
     * A timestamp sent with every score and answer commit. onActivityResult renews it when a
     * restart or revise begins, so submissions from that new attempt carry a different value.
     */
    private long mSequenceId;                    //序列ID
    private PointPriUtils mPointUtils;
    /**
     * True from onStop until onResume. While it is true, the recorder's stop callback does not
     * move the item into the scoring state, because the stop came from leaving the screen and not
     * from a finished answer.
     */
    private boolean wasBackStopRecord = false;

    /**
     * Taken from MissionUtils.canSendScore for the exam type. It controls the periodic time upload
     * and whether a last-item score triggers the final answer commit.
     */
    private boolean isCanSendScore;             //是否能上传评分
    private int mCurrentUseTime = 0;            //界面自己的本地计时器
    /**
     * Updated only from a successful score response or a SendUseTimeEvent. jumpMissionAnswerAct
     * passes this value on rather than the running local counter.
     */
    private int mValidUseTime = 0;              //有效的计时器，和服务器保持一致
    private boolean isStartTime = false;
    private Handler mTimeHandler;               //计时器
    private int mExamType = 0;                  //考试类型
    private int mJumpFromType = 0;              //跳转来源
    /**
     * Set once use time has been sent or accepted. Result intents include a use time only when it
     * is true.
     */
    private boolean isSyncUseTime = false;      //是否有上传计时器给服务器
    private boolean isLastOne;                  //是否是最后一个
    private boolean isRevise;                   //是否是重练的模式
    private List<QuestionBean> mIntentQuestionData; //外部传来的数据

    /**
     * Validation must follow initIntent, and initView must run before initData, because initData
     * attaches the adapter and listener to mViewPager.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mission_exam);
        SystemBarUtils.getInstance().setFullScreenMode(this);
        initIntent();
        // The screen needs a set ID or a homework ID, plus nonzero exam and jump types; if any of
        // these is missing it closes at once.
        if ((StringUtils.strEmpty(mSetId) && StringUtils.strEmpty(mHomeworkId)) || mExamType == 0 || mJumpFromType == 0) {
            finish();
            return;
        }
        // Exam types that carry their questions in the intent close the screen when that list is
        // null or empty, since no server sync is attempted for them.
        if (MissionUtils.getInstance().hasDataType(mExamType)) {
            if (mIntentQuestionData == null || mIntentQuestionData.size() == 0) {
                FileLogUtils.i(LOG_TAG, "intentQuestionData == null");
                finish();
                return;
            }
        }
        initView();
        initData();
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            mSetId = intent.getStringExtra("key_mission_set_id");
            mHomeworkId = intent.getStringExtra("key_homework_id");
            mCurrentUseTime = intent.getIntExtra("key_mission_use_time", 0);
            mExamType = intent.getIntExtra("key_mission_exam_type", 0);
            mJumpFromType = intent.getIntExtra("key_mission_jump_from", 0);
            isLastOne = intent.getBooleanExtra("key_mission_last_one", false);
            mIntentQuestionData = (List<QuestionBean>) intent.getSerializableExtra("key_question_data_list");
        }
        // The displayed counter and the server-valid time both start from the use time passed in,
        // so a resumed mission continues from where it stopped.
        mValidUseTime = mCurrentUseTime;
        mResourceId = EtsUtils.getResourceId();
        isCanSendScore = MissionUtils.getInstance().canSendScore(mExamType);
        // A fresh sequence ID is taken from the current time for each launch.
        mSequenceId = System.currentTimeMillis();

        FileLogUtils.i(LOG_TAG, "initIntent mSetId = " + mSetId + " mHomeworkId = " + mHomeworkId + " , mExamType = " + mExamType
                + " , mJumpFromType = " + mJumpFromType + " , mCurrentUseTime = " + mCurrentUseTime + " , mSequenceId = " + mSequenceId);
    }

    private void initView() {
        this.initDuckFailView();
        this.initDuckLoadView();
        mViewPager = (ViewPager) this.findViewById(R.id.view_pager);
        mLineProgress = (LineProgressAnim) this.findViewById(R.id.line_progress);
        mIvFeedBack = (ImageView) this.findViewById(R.id.iv_feedback);
        ImageView mIvBack = (ImageView) this.findViewById(R.id.iv_back);
        mTvTime = (TextView) this.findViewById(R.id.tv_use_time);

        // Tapping the load-failure layout calls reLoading to retry the server sync.
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                reLoading();
            }
        });
        mIvBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                back();
            }
        });
    }

    /**
     * 初始化Activity的数据
     */
    private void initData() {
        isStartTime = false;
        wasBackStopRecord = false;
        isRevise = MissionUtils.getInstance().isReviseType(mExamType);
        EtsUtils.setCheckAudioVolume(0);
        mAudioPlayHelper = AudioPlayHelper.getInstance();
        // A PointPriUtils built from the set, homework and resource IDs carries out every server
        // call on this screen.
        mPointUtils = new PointPriUtils(this, mSetId, mHomeworkId, mResourceId);

        mQuestionData = new ArrayList<>();

        //修改显示的状态
        mCurrentPageIndex = 0;
        showTitleProgress(mCurrentPageIndex + 1);

        // The audio stream manager is started here, before any recording can stream data into it,
        // and is stopped in onDestroy.
        AudioStreamPointManager.start(mPointUtils);
        mBreakThroughMissionAdapter = new MissionExamAdapter(getSupportFragmentManager(), mQuestionData);
        mViewPager.setAdapter(mBreakThroughMissionAdapter);
        // On a page change, playback and recording on the old page stop, the index and progress
        // bar update, and the new page's audio is queued 200 ms later. stopPlay also clears every
        // pending mMainHandler message, including the recording countdown.
        mViewPager.addOnPageChangeListener(new OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                stopPlay();
                stopRecord();
                mCurrentPageIndex = position;
                showTitleProgress(position + 1);
                mMainHandler.sendEmptyMessageDelayed(FLAG_PLAY_CURRENT_AUDIO, 200);
            }
        });

        // The use-time ticker gets its own handler, so the removeCallbacksAndMessages(null) calls
        // on mMainHandler in stopPlay and onStop do not remove its ticks.
        mTimeHandler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                handleTimerMessage(msg);
                return true;
            }
        });

        // With intent data, only non-homework types are reset through resetQuestionData, and the
        // timer starts right away. Otherwise a loading view is shown and the timer starts only
        // when the sync succeeds.
        if (MissionUtils.getInstance().hasDataType(mExamType)) {
            if (mExamType != EtsConstant.KEY_MISSION_EXAM_HOMEWORK) {
                MissionUtils.getInstance().resetQuestionData(mIntentQuestionData);
            }
            flushView(mIntentQuestionData);
            startTimeout();
        } else {
            showDuckLoadView();
            hideDuckLoadFialView();
            mPointUtils.syncSetServerStruct(mSetId, syncStructListener);
        }
    }

    /**
     * 重新拉取评估材料
     */
    private void reLoading() {
        // The reload goes ahead only when UIUtils.showNetErrorToast() returns false; otherwise the
        // failure view stays.
        if (!UIUtils.showNetErrorToast()) {
            showDuckLoadView();
            hideDuckLoadFialView();
            mPointUtils.syncSetServerStruct(mSetId, syncStructListener);
        }
    }

    /**
     * Shared by initData and reLoading. An error swaps the loading view for the failure view, and
     * a success fills the pager on the UI thread.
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
                    // Clearing isStartTime first makes startTimeout remove any pending tick and
                    // schedule a new one, so a repeated sync never runs two tickers at once.
                    isStartTime = false;
                    startTimeout();
                    flushView(questionData);
                    hideDelayDuckLoadView(0, 0, null);
                }
            });
        }
    };

    private void flushView(List<QuestionBean> questionData) {
        // A null list is treated as empty, which leaves the pager with no pages and the progress
        // bar showing a total of 0.
        if (questionData == null) {
            questionData = new ArrayList<>();
        }
        mQuestionData.clear();
        mQuestionData.addAll(questionData);
        showTitleProgress(mCurrentPageIndex + 1);
        mBreakThroughMissionAdapter.notifyDataSetChanged();
        // The pager opens at the index MissionUtils picks from the data, and that page's audio is
        // queued 200 ms later through FLAG_PLAY_CURRENT_AUDIO.
        int selectIndex = MissionUtils.getInstance().getStartIndex(mQuestionData);
        mViewPager.setCurrentItem(selectIndex);
        mMainHandler.sendEmptyMessageDelayed(FLAG_PLAY_CURRENT_AUDIO, 200);
    }

    /**
     * Progress is 1-based against the question count. For example, page index 2 of 5 questions
     * calls setProg(5, 3).
     */
    private void showTitleProgress(final int progress) {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (null != mLineProgress) {
                    int i = mQuestionData == null ? 0 : mQuestionData.size();
                    mLineProgress.setProg(i, progress);
                }
            }
        });
    }

    public AudioPlayHelper getAudioPlayHelper() {
        if (mAudioPlayHelper == null) {
            mAudioPlayHelper = AudioPlayHelper.getInstance();
        }
        return mAudioPlayHelper;
    }

    public void scrollToNextPage() {
        mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
    }

    /**
     * Only three jump sources are handled. From the map, the answer screen opens for a result and
     * gets the valid use time. From word detail, the screen finishes with the homework-finished
     * result. From the answer screen, it returns there, adding the use time only if it was synced.
     * Any other source does nothing.
     */
    public void jumpMissionAnswerAct() {
        FileLogUtils.i(LOG_TAG, "jumpMissionAnswerAct = " + mJumpFromType + " , mCurrentUseTime = " + mCurrentUseTime + " , mValidUseTime = " + mValidUseTime);
        if (mJumpFromType == EtsConstant.KEY_MISSION_FROM_MAP) {
            Intent intent = new Intent(MissionExamAct.this, MissionAnswerAct.class);
            intent.putExtra("key_mission_set_id", mSetId);
            intent.putExtra("key_mission_use_time", mValidUseTime);
            intent.putExtra("key_mission_jump_from", EtsConstant.KEY_MISSION_FROM_EXAM);
            intent.putExtra("key_mission_last_one", isLastOne);
            startActivityForResult(intent, 0);
        } else if (mJumpFromType == EtsConstant.KEY_MISSION_FROM_WORDDETAIL) {
            setResult(EtsConstant.RESULT_MISSION_FINISH_HOMEWORK);
            finish();
        } else if (mJumpFromType == EtsConstant.KEY_MISSION_FROM_ANSWER) {
            Intent intent = new Intent();
            if (isSyncUseTime) {
                intent.putExtra("key_mission_use_time", mValidUseTime);
            }
            setResult(EtsConstant.RESULT_MISSION_BACK_EXAM, intent);
            finish();
        }
    }

    /**
     * 处理计时器的显示
     *
     * @param msg
     */
    private void handleTimerMessage(Message msg) {
        switch (msg.what) {
            case FLAG_TIME_OUT_MSG:
                // Each tick adds one second and schedules the next tick. For scoring exams the
                // total is uploaded when it is a multiple of 30, so at 30, 60, 90 and so on.
                mCurrentUseTime++;
                mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
                mTvTime.setText(DateUtils.getTimeCountFormat(mCurrentUseTime));
                if (mPointUtils != null && isCanSendScore) {
                    if (mCurrentUseTime % 30 == 0) {
                        isSyncUseTime = true;
                        mPointUtils.sendUseTimeToServer(mCurrentUseTime);
                    }
                }
                break;
        }
    }

    @Override
    public void dispatcherMsg(Message msg) {
        switch (msg.what) {
            // The countdown re-posts itself once a second while mStartTime is above 0. Starting
            // from 20, the message sent at 0 s lowers it to 19, the one at 19 s lowers it to 0,
            // and the one at 20 s calls stopRecord. A value of -1 ends it on the next message.
            case RECORD_TIMER_WHAT:
                String entityOrder = (String) msg.obj;
                if (mStartTime > 0) {
                    mStartTime--;
                    Message message = Message.obtain();
                    message.what = RECORD_TIMER_WHAT;
                    message.obj = entityOrder;
                    mMainHandler.sendMessageDelayed(message, 1000);
                } else {
                    stopRecord();
                    mStartTime = 0;
                }
                break;
            case FLAG_PLAY_CURRENT_AUDIO:
                if (mViewPager != null) {
                    playSelectPageAudio(mViewPager.getCurrentItem());
                }
                break;
        }
    }

    /**
     * 开始进行录音
     */
    public void startRecord(final QuestionBean.InfoBean infoBean) {
        FileLogUtils.i(LOG_TAG, "startRecord");
        if (infoBean == null) {
            return;
        }
        // The item is marked as recording and a refresh event is posted for its entityOrder, so
        // its view shows the recording state before the recorder starts.
        infoBean.setStatusRecord(true);
        final String entityOrder = infoBean.getEntityOrder();
        EventBus.getDefault().post(new RecordStatusBean(entityOrder, RecordStatusBean.STATUS_FLUSH_VIEW));

        // The recording file is named from the question set ID and entityOrder, for example set
        // "s1" and order "3" give "s1_3". Its parent directory is created if missing.
        String recordFileName = infoBean.getQuestionSetId() + "_" + entityOrder;
        File recordFile = new File(FileDirUtils.getRecordFilePath(recordFileName));
        File recordDirFile = recordFile.getParentFile();
        if (!recordDirFile.exists()) {
            boolean mkdirs = recordDirFile.mkdirs();
            FileLogUtils.i(LOG_TAG, "startRecord mkdirs = " + mkdirs);
        }
        final String engineArea = infoBean.getEngineArea();
        // The stream manager receives the score pack and the resource and engine area before the
        // recorder starts, so the streamed audio is scored against this item's material.
        AudioStreamScorePack audioStreamScorePack = getAudioStreamScorePack(infoBean.getMaterialId(), infoBean.getMarkType(), engineArea);
        AudioStreamPointManager.setResId(mResourceId, engineArea);
        AudioStreamPointManager.sendAudioStreamScorePack(audioStreamScorePack);
        RecorderHelper.getInstance().startRecord(recordFile, new RecordUtils.RecordListener() {
            @Override
            public void startRecord(File destFile) {
                FileLogUtils.i(LOG_TAG, "startRecord startRecord");
                // mStartTime is set here and again on the UI thread, just before the first
                // countdown message is sent with the entityOrder attached.
                mStartTime = 20;
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mStartTime = 20;
                        Message message = Message.obtain();
                        message.what = RECORD_TIMER_WHAT;
                        message.obj = entityOrder;
                        mMainHandler.sendMessage(message);
                    }
                });
            }

            @Override
            public void finshRecord(File destFile, String oggFilePath, PointTimeInfo pointTimeInfo) {//录音完成
                FileLogUtils.i(LOG_TAG, "startRecord finishRecord  start point");
                infoBean.setStatusPoint(true);
                EventBus.getDefault().post(new RecordStatusBean(entityOrder, RecordStatusBean.STATUS_FLUSH_VIEW));
                commitRecordGetScore(destFile, infoBean, oggFilePath != null, pointTimeInfo);

            }

            @Override
            public void stopRecord(File destFile) {
                FileLogUtils.i(LOG_TAG, "startRecord stopRecord");
                AudioStreamPointManager.addEndAudioStreamData();
                // The end-of-stream marker is always added. The item shows the scoring state only
                // if it is still marked as recording, belongs to the current page and was not
                // stopped by onStop.
                if (infoBean.isStatusRecord() && isCurrentInfoQuestion(entityOrder) && !wasBackStopRecord) {//录音开始了
                    FileLogUtils.i(LOG_TAG, "stopRecord showRecordPointView entityOrder = " + entityOrder);
                    infoBean.setStatusPoint(true);
                    EventBus.getDefault().post(new RecordStatusBean(entityOrder, RecordStatusBean.STATUS_FLUSH_VIEW));
                }
            }

            @Override
            public void recording(long millisecond, int mVolume) {

            }

            @Override
            public void recordError() {
                FileLogUtils.i(LOG_TAG, "startRecord recordError");
                DataMarkReportRequest dataMarkReportRequest = new DataMarkReportRequest();
                dataMarkReportRequest.init();
                dataMarkReportRequest.setResArea(mResourceId, engineArea);
                dataMarkReportRequest.sendPostRequest();
            }

            @Override
            public void recordPermissionForbidden() {
                FileLogUtils.i(LOG_TAG, "startRecord recordPermissionForbidden");
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mStartTime = -1;
                        infoBean.setStatusAndPoint(false, false);
                        EventBus.getDefault().post(new RecordStatusBean(entityOrder, RecordStatusBean.STATUS_FLUSH_VIEW));
                    }
                });
                LogCollectorReportRequest.init().setRecordPermissionForbidden();
                DialogUtils.showOkNotCancelDialog(MissionExamAct.this, getString(R.string.str_dialog_record_permission_forbidden_title),
                        getString(R.string.str_know), null);
            }

            @Override
            public void recordEmpty() {
                FileLogUtils.i(LOG_TAG, "startRecord recordEmpty");
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mStartTime = -1;
                        infoBean.setStatusAndPoint(false, false);
                        EventBus.getDefault().post(new RecordStatusBean(entityOrder, RecordStatusBean.STATUS_FLUSH_VIEW));
                    }
                });
            }

            @Override
            public void streamData(byte[] data, int len) {
                AudioStreamPointManager.addAudioStreamData(data, len);
            }
        });
    }

    /**
     * 停止录音
     */
    public void stopRecord() {
        // Calling this when nothing is recording does nothing, so page changes can call it freely.
        if (!RecorderHelper.getInstance().isRecord()) {
            FileLogUtils.i(LOG_TAG, "return stopRecord not record");
            return;
        }
        // A value of -1 makes the next countdown message end the countdown; the recorder itself is
        // stopped on the UI thread.
        mStartTime = -1;
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                RecorderHelper.getInstance().stopRecord();
            }
        });
    }

    /**
     * This also drops every pending mMainHandler message and runnable, such as the recording
     * countdown, queued page audio and delayed page-advance runnables.
     */
    public void stopPlay() {
        if (AudioPlayHelper.getInstance() != null) {
            AudioPlayHelper.getInstance().stop();
        }
        mMainHandler.removeCallbacksAndMessages(null);
    }

    /**
     * 提交考试数据到服务器评分
     *
     * @param recordFile
     * @param useOggFile
     */
    private void commitRecordGetScore(File recordFile, final QuestionBean.InfoBean infoBean, boolean useOggFile, final PointTimeInfo pointTimeInfo) {
        // The use time is captured when the answer is submitted, so a later success sets
        // mValidUseTime to the submit time and not the response time.
        final int commitUseTime = mCurrentUseTime;
        mPointUtils.commitRecordGetScore(recordFile, infoBean, useOggFile, commitUseTime, mSequenceId, isCanSendScore, isRevise, pointTimeInfo, new PointStatusListener() {
            @Override
            public void pointError(QuestionBean.InfoBean infoBean, int type, String msg) {
                FileLogUtils.i(LOG_TAG, "commitRecordGetScore pointError [setId = " + infoBean.getQuestionSetId() + " , entityOrder = " + infoBean.getEntityOrder() + " , type = " + type + ", msg = " + msg + "]");
                // Types 2 and 1 each show their own toast, while other types only reset the item.
                // In every case the item returns to idle and its view is refreshed.
                if (2 == type) {
                    UIUtils.showShortToast("\u8bf7\u6b63\u5e38\u6717\u8bfb");
                } else if (1 == type) {
                    UIUtils.showShortToast("\u8bc4\u5206\u8d85\u65f6");
                }
                infoBean.setStatusAndPoint(false, false);
                EventBus.getDefault().post(new RecordStatusBean(infoBean.getEntityOrder(), RecordStatusBean.STATUS_FLUSH_VIEW));
            }

            @Override
            public void syncScoreError(String errorCode, String errorMessage, List<SyncScoreBean> syncScoreData) {
                UIUtils.showShortToast(errorMessage);
                // With no score data the toast is shown and the item returns to idle.
                if (syncScoreData == null || syncScoreData.size() == 0) {
                    infoBean.setStatusAndPoint(false, false);
                    EventBus.getDefault().post(new RecordStatusBean(infoBean.getEntityOrder(), RecordStatusBean.STATUS_FLUSH_VIEW));
                    return;
                }
                // The refresh event is keyed by the first returned entry's entityOrder rather than
                // the submitted item's order.
                SyncScoreBean tempBean = syncScoreData.get(0);
                FileLogUtils.i(LOG_TAG, "commitRecordGetScore syncScoreError " + tempBean.toString());
                infoBean.setStatusAndPoint(false, false);
                EventBus.getDefault().post(new RecordStatusBean(tempBean.getEntityOrder(), RecordStatusBean.STATUS_FLUSH_VIEW));
            }

            @Override
            public void syncScoreSuccess(List<SyncScoreBean> syncScoreData) {
                if (syncScoreData == null || syncScoreData.size() == 0) {
                    return;
                }
                SyncScoreBean tempBean = syncScoreData.get(0);
                FileLogUtils.i(LOG_TAG, "commitRecordGetScore syncScoreSuccess " + tempBean.toString() + " isCanSendScore = " + isCanSendScore);
                // For a non-scoring exam, scoring the last item of the last question leads to a
                // final answer commit, which then does the local merge and feedback itself.
                if (!isCanSendScore && isLastOneInfo(tempBean)) {
                    commitRestartAnswerToServer(mQuestionData, tempBean, infoBean, mCurrentUseTime, true, null);
                } else {
                    if (isCanSendScore) {
                        mValidUseTime = commitUseTime;
                        isSyncUseTime = true;
                    }
                    MissionUtils.getInstance().putSyncData2Local(syncScoreData, mQuestionData);
                    infoBean.setStatusAndPoint(false, false);
                    EventBus.getDefault().post(new RecordStatusBean(tempBean.getEntityOrder(), RecordStatusBean.STATUS_FLUSH_VIEW));
                    // Feedback and the result sound both come from the first entry's average
                    // point.
                    MissionUtils.getInstance().showFeedBackProgress(mIvFeedBack, tempBean.getAvgPoint());
                    MissionUtils.getInstance().playExamAudio(true, tempBean.getAvgPoint());
                    FileLogUtils.i(LOG_TAG, "commitRecordGetScore syncScoreSuccess end");
                }
            }
        });
    }

    /**
     * 提交选择题结果到服务器
     *
     * @param infoBean
     * @param isCorrect
     */
    public void commitChooseToServer(final QuestionBean.InfoBean infoBean, final boolean isCorrect, int realScore, String userChoose, final PointStatusListener pointStatusListener) {
        // As with recordings, the use time is captured at submit time.
        final int commitUseTime = mCurrentUseTime;
        mPointUtils.commitChooseToServer(infoBean, realScore, userChoose, commitUseTime, mSequenceId, isCanSendScore, isRevise, new PointStatusListener() {
            @Override
            public void syncScoreError(String errorCode, String errorMessage, List<SyncScoreBean> syncScoreData) {
                UIUtils.showShortToast(errorMessage);
                // When the error carries no score data, only the toast appears and the caller's
                // listener is not told the sync finished.
                if (syncScoreData == null || syncScoreData.size() == 0) {
                    return;
                }
                SyncScoreBean tempBean = syncScoreData.get(0);
                FileLogUtils.i(LOG_TAG, "commitChooseToServer syncScoreError " + tempBean.toString());
                if (pointStatusListener != null) {
                    pointStatusListener.syncFinish(false);
                }
            }

            @Override
            public void syncScoreSuccess(List<SyncScoreBean> syncScoreData) {
                if (syncScoreData == null || syncScoreData.size() == 0) {
                    return;
                }
                final SyncScoreBean tempBean = syncScoreData.get(0);
                FileLogUtils.i(LOG_TAG, "commitChooseToServer syncScoreSuccess " + tempBean.toString() + " isCanSendScore = " + isCanSendScore);
                // The same last-item rule as for recordings applies; fromRecord is false so that
                // the final commit reports back through pointStatusListener.
                if (!isCanSendScore && isLastOneInfo(tempBean)) {
                    commitRestartAnswerToServer(mQuestionData, tempBean, infoBean, mCurrentUseTime, false, pointStatusListener);
                } else {
                    if (isCanSendScore) {
                        mValidUseTime = commitUseTime;
                        isSyncUseTime = true;
                    }
                    MissionUtils.getInstance().putSyncData2Local(syncScoreData, mQuestionData);
                    if (pointStatusListener != null) {
                        pointStatusListener.syncFinish(true);
                    }

                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MissionUtils.getInstance().showFeedBackCorrect(mIvFeedBack, isCorrect);
                            MissionUtils.getInstance().playExamAudio(false, isCorrect ? 100 : 0);
                        }
                    });
                    // Only a correct choice moves on, 1800 ms later. The last item leaves through
                    // jumpMissionAnswerAct and any other item scrolls to the next page. A wrong
                    // choice stays on the page.
                    if (isCorrect) {
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isLastOneInfo(tempBean)) {
                                    jumpMissionAnswerAct();
                                } else {
                                    scrollToNextPage();
                                }
                            }
                        }, 1800);
                    }
                    FileLogUtils.i(LOG_TAG, "commitChooseToServer syncScoreSuccess end");
                }
            }
        });
    }

    /**
     * 开始进行评分答案
     *
     * @param recordSyncScore
     */
    private void commitRestartAnswerToServer(List<QuestionBean> questionData, final SyncScoreBean recordSyncScore, final QuestionBean.InfoBean infoBean, final int useTime, final boolean fromRecord, final PointStatusListener pointStatusListener) {
        FileLogUtils.i(LOG_TAG, "commitRestartAnswerToServer");
        // The call ends early when there is no PointPriUtils or no score entry to commit.
        if (mPointUtils == null || recordSyncScore == null) {
            return;
        }
        mPointUtils.commitAnswerToServer(questionData, recordSyncScore, useTime, mSequenceId, isRevise, new PointStatusListener() {
            @Override
            public void syncScoreError(String errorCode, String errorMessage, List<SyncScoreBean> syncScoreData) {
                // An error that carries no score data is ignored: no toast appears and no listener
                // is called.
                if (syncScoreData == null || syncScoreData.size() == 0) {
                    return;
                }
                FileLogUtils.i(LOG_TAG, "commitRecordGetScore syncScoreError " + recordSyncScore.toString());
                if (fromRecord) {
                    UIUtils.showShortToast(errorMessage);
                    infoBean.setStatusAndPoint(false, false);
                    EventBus.getDefault().post(new RecordStatusBean(recordSyncScore.getEntityOrder(), RecordStatusBean.STATUS_FLUSH_VIEW));
                } else {
                    if (pointStatusListener != null) {
                        pointStatusListener.syncFinish(false);
                    }
                }
            }

            @Override
            public void syncScoreSuccess(List<SyncScoreBean> syncScoreData) {
                // Success always marks time as synced and stores the use time passed in, which is
                // mCurrentUseTime as it was when the item's score arrived.
                isSyncUseTime = true;
                mValidUseTime = useTime;

                if (fromRecord) {
                    MissionUtils.getInstance().putSyncData2Local(syncScoreData, mQuestionData);
                    infoBean.setStatusAndPoint(false, false);
                    EventBus.getDefault().post(new RecordStatusBean(recordSyncScore.getEntityOrder(), RecordStatusBean.STATUS_FLUSH_VIEW));
                    MissionUtils.getInstance().showFeedBackProgress(mIvFeedBack, recordSyncScore.getAvgPoint());
                    MissionUtils.getInstance().playExamAudio(true, recordSyncScore.getAvgPoint());
                } else {
                    // A choice counts as correct only with an average point of exactly 100. Since
                    // this path handles only the last item, a correct choice leaves the screen
                    // after 1600 ms.
                    final boolean isCorrect = recordSyncScore.getAvgPoint() == 100;
                    MissionUtils.getInstance().putSyncData2Local(syncScoreData, mQuestionData);

                    if (pointStatusListener != null) {
                        pointStatusListener.syncFinish(true);
                    }

                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            MissionUtils.getInstance().showFeedBackCorrect(mIvFeedBack, isCorrect);
                            MissionUtils.getInstance().playExamAudio(false, isCorrect ? 100 : 0);
                        }
                    });
                    if (isCorrect) {
                        mMainHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                jumpMissionAnswerAct();
                            }
                        }, 1600);
                    }
                }
                FileLogUtils.i(LOG_TAG, "commitRestartAnswerToServer syncScoreSuccess end");
            }
        });

    }

    private void playSelectPageAudio(int position) {
        // An index outside the question list, such as a queued message arriving after data
        // changed, plays nothing.
        if (mQuestionData == null || position < 0 || position > mQuestionData.size() - 1) {
            return;
        }
        List<QuestionBean> list = mQuestionData;
        QuestionBean questionBean = list.get(position);
        String audioPath = "";
        String entityOrder = "";
        int type = questionBean.getType();
        List<QuestionBean.InfoBean> info = questionBean.getInfo();
        if (MissionUtils.getInstance().needPlayAudio(type) && info.size() > 0) {
            // Repeat and recite questions play the first sub-item that has no score yet. Other
            // audio types play their first sub-item, so a page whose sub-items are all scored
            // plays nothing.
            if (type == EtsConstant.QUESTION_BOOK_REPEAT || type == EtsConstant.QUESTION_BOOK_RECITE) {
                // 播放第一个还没有评分的小题
                for (QuestionBean.InfoBean infoBean : info) {
                    if (!infoBean.hasScore()) {
                        entityOrder = infoBean.getEntityOrder();
                        audioPath = infoBean.getAudioUrl();
                        break;
                    }
                }
            } else {
                entityOrder = info.get(0).getEntityOrder();
                audioPath = info.get(0).getAudioUrl();
            }
        }
        // Pages with no audio URL end here without playing anything.
        if (StringUtils.strEmpty(audioPath)) {
            return;
        }
        final String finalEntityOrder = entityOrder;
        MissionUtils.getInstance().checkAudioVolume();
        FileLogUtils.i(LOG_TAG, "audioPlay1 playSelectPageAudio " + finalEntityOrder);
        AudioPlayHelper.getInstance().play(Uri.parse(audioPath), new OnAudioPlayStateChanageListener() {
            @Override
            public void onMediaPlayStart() {
                FileLogUtils.i(LOG_TAG, "audioPlay2 playSelectPageAudio " + finalEntityOrder);
                // If any item is recording or being scored when playback starts, the playback is
                // stopped at once so it does not overlap the recording.
                if (isHasRecordOrPoint()) {
                    AudioPlayHelper.getInstance().stop();
                } else {
                    // An AutoPlayAudioEvent with false marks playback as started. An error and
                    // normal completion both post true for the same entityOrder.
                    EventBus.getDefault().post(new AutoPlayAudioEvent(finalEntityOrder, false));
                }
            }

            @Override
            public void onMediaPlayError(int what, int extra) {
                EventBus.getDefault().post(new AutoPlayAudioEvent(finalEntityOrder, true));
            }

            @Override
            public void onCompleteListener() {
                EventBus.getDefault().post(new AutoPlayAudioEvent(finalEntityOrder, true));
            }
        });
    }

    /**
     * Every sub-item of every question is checked, not only those on the current page; the method
     * returns true as soon as one is not in the idle state.
     */
    public boolean isHasRecordOrPoint() {
        if (mQuestionData == null) {
            return false;
        }
        for (QuestionBean mQuestionDatum : mQuestionData) {
            List<QuestionBean.InfoBean> infoList = mQuestionDatum.getInfo();
            for (QuestionBean.InfoBean infoBean : infoList) {
                if (!infoBean.isNotRecordPoint()) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Compares the scored entityOrder with the last sub-item of the last question. For example,
     * with 3 questions whose last has 4 sub-items, only the 4th sub-item of question 3 matches.
     * Empty lists throw and give false.
     */
    private boolean isLastOneInfo(SyncScoreBean syncScoreBean) {
        boolean isLastOneInfo = false;
        try {
            QuestionBean questionBean = mQuestionData.get(mQuestionData.size() - 1);
            QuestionBean.InfoBean infoBean = questionBean.getInfo().get(questionBean.getInfo().size() - 1);
            isLastOneInfo = TextUtils.equals(syncScoreBean.getEntityOrder(), infoBean.getEntityOrder());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isLastOneInfo;
    }

    /**
     * An index outside the list or missing info is caught and gives false.
     */
    public boolean isCurrentInfoQuestion(String entityOrder) {
        try {
            QuestionBean questionBean = mQuestionData.get(mCurrentPageIndex);
            for (QuestionBean.InfoBean infoBean : questionBean.getInfo()) {
                if (TextUtils.equals(entityOrder, infoBean.getEntityOrder())) {
                    return true;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Returns the current page's first sub-item order, or "" when the page or its info is missing;
     * onStop refreshes the view only for a non-empty order.
     */
    public String getCurrentEntityOrder() {
        String entityOrder = "";
        try {
            QuestionBean questionBean = mQuestionData.get(mCurrentPageIndex);
            entityOrder = questionBean.getInfo().get(0).getEntityOrder();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entityOrder;
    }

    /**
     * questId is the material ID with "_0" appended, for example "m12" gives "m12_0"; paperId and
     * markText are fixed values.
     */
    public AudioStreamScorePack getAudioStreamScorePack(String materialid, String markType, String engineType) {
        AudioStreamScorePack audioStreamScorePack = new AudioStreamScorePack();
        audioStreamScorePack.markText = "";
        audioStreamScorePack.paperId = "-1";
        audioStreamScorePack.questId = materialid + "_0";
        audioStreamScorePack.category = markType;
        audioStreamScorePack.region = engineType;
        return audioStreamScorePack;
    }

    /**
     * This handler only logs the download event.
     */
    public void onEventMainThread(DownloadXmlEvent event) {
        if (event == null) {
            return;
        }
        FileLogUtils.i(LOG_TAG, "onEventMainThread DownloadXmlEvent " + event.getEntityOrder());
    }

    /**
     * Events for another set or homework are ignored. A locked or not-practicable state shows a
     * dialog whose button opens the main tab screen.
     */
    public void onEventMainThread(PointSyncEvent event) {
        FileLogUtils.i(LOG_TAG, "onEventMainThread PointSyncEvent " + event.toString());
        if (!event.isCurrentPaper(mSetId, mHomeworkId)) {
            return;
        }
        if (event.isPointLock()) {
            DialogUtils.showOkNotCancelDialog(this, getString(R.string.str_dialog_lock_title),
                    getString(R.string.str_know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpMainAct();
                        }
                    });
        } else if (event.isPointUnPractice()) {
            DialogUtils.showOkNotCancelDialog(this, getString(R.string.str_dialog_not_work),
                    getString(R.string.str_know), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            jumpMainAct();
                        }
                    });
        }
    }

    /**
     * A matching homework ID is checked first, and the set ID is used only when the homework check
     * fails. The server's use time then becomes the valid time.
     */
    public void onEventMainThread(SendUseTimeEvent event) {
        if (!TextUtils.isEmpty(mHomeworkId) && TextUtils.equals(mHomeworkId, event.getHomeworkId())) {
            mValidUseTime = event.getUseTime();
        } else if (!TextUtils.isEmpty(mSetId) && TextUtils.equals(mSetId, event.getSetId())) {
            mValidUseTime = event.getUseTime();
        }
    }

    private void jumpMainAct() {
        startActivity(new Intent(this, MainTabAct.class));
    }

    public List<QuestionBean> getQuestionData() {
        return mQuestionData;
    }

    /**
     * The isStartTime guard keeps repeated calls from adding extra ticks. The current time is
     * shown at once and the first increment comes one second later.
     */
    private void startTimeout() {
        if (!isStartTime) {
            isStartTime = true;
            mTvTime.setText(DateUtils.getTimeCountFormat(mCurrentUseTime));
            mTimeHandler.removeMessages(FLAG_TIME_OUT_MSG);
            mTimeHandler.sendEmptyMessageDelayed(FLAG_TIME_OUT_MSG, 1000);
        }
    }

    /**
     * Stopping the timer also sends the current total for scoring exams, so time up to the moment
     * of leaving is recorded.
     */
    private void stopTimeout() {
        if (isStartTime) {
            isStartTime = false;
            mTimeHandler.removeMessages(FLAG_TIME_OUT_MSG);
            if (mPointUtils != null && isCanSendScore) {
                isSyncUseTime = true;
                mPointUtils.sendUseTimeToServer(mCurrentUseTime);
            }
        }
    }

    /**
     * MissionUtils returns a pair. A first value of 0 means plain back; otherwise it is a string
     * resource for a confirm dialog, and the second value is the result code set when the user
     * confirms.
     */
    @Override
    public void back() {
        int totalSize = mQuestionData == null ? 0 : mQuestionData.size();
        FileLogUtils.i(LOG_TAG, " back mExamType = " + mExamType + " , mJumpFromType = " + mJumpFromType + " , totalSize = " + totalSize
                + " , mCurrentPageIndex = " + mCurrentPageIndex + " , mCurrentUseTime = " + mCurrentUseTime + " , mValidUseTime = " + mValidUseTime);
        final int[] result = MissionUtils.getInstance().getMissionBackResult(mQuestionData, mCurrentPageIndex, mExamType);
        if (result[0] == 0) {
            super.back();
        } else {
            DialogUtils.showOkCancelDlg(MissionExamAct.this, "", getString(result[0]),
                    getString(R.string.str_btn_comfirm), getString(R.string.str_cancle), true,
                    new OnViolentClickListener() {
                        @Override
                        public void onClick(View v, String tag) {
                            Intent intent = new Intent();
                            if (isSyncUseTime) {
                                // Unlike jumpMissionAnswerAct, this passes the running local
                                // counter and not mValidUseTime.
                                intent.putExtra("key_mission_use_time", mCurrentUseTime);
                            }
                            setResult(result[1], intent);
                            MissionExamAct.super.back();
                        }
                    });
        }
    }

    /**
     * Restarts the timer that onStop paused; the first start happens through initData or the sync
     * callback instead.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        FileLogUtils.i(LOG_TAG, "onRestart");
        startTimeout();
    }

    @Override
    protected void onResume() {
        super.onResume();
        FileLogUtils.i(LOG_TAG, "onResume");
        // Clearing the flag lets later stop callbacks move items into the scoring state again;
        // learn-time tracking starts for this visit.
        wasBackStopRecord = false;
        DataUserReportRequest.getInstance(this).initLearnTime();
    }

    @Override
    protected void onStop() {
        super.onStop();
        FileLogUtils.i(LOG_TAG, "onStop");
        // The flag is set before the recorder is stopped, so the resulting stop callback does not
        // put the item into the scoring state.
        wasBackStopRecord = true;
        DataUserReportRequest.getInstance(this).setLearn_time();
        DataUserReportRequest.getInstance(this).sendPostRequest();
        // Pending messages are cleared, audio and recording stop and the timer pauses, then the
        // current page is refreshed so its view leaves any recording state.
        mMainHandler.removeCallbacksAndMessages(null);
        AudioPlayHelper.getInstance().stop();
        RecorderHelper.getInstance().stopRecord();
        stopTimeout();
        String entityOrder = getCurrentEntityOrder();
        if (!StringUtils.strEmpty(entityOrder)) {
            EventBus.getDefault().post(new RecordStatusBean(entityOrder, RecordStatusBean.STATUS_FLUSH_VIEW));
        }
    }

    @Override
    protected void onDestroy() {
        FileLogUtils.i(LOG_TAG, "onDestroy");
        // The stream manager is stopped and the shared audio and recorder helpers are released
        // before the superclass tears the activity down.
        AudioStreamPointManager.stop();
        AudioPlayHelper.getInstance().release();
        RecorderHelper.getInstance().release();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These result codes close this screen too and pass the same code on to the activity that
        // opened it.
        if (resultCode == EtsConstant.RESULT_MISSION_BACK_ANSWER
                || resultCode == EtsConstant.RESULT_MISSION_BACK_TO_MAP
                || resultCode == EtsConstant.RESULT_MISSION_FLUSH_MAP) {
            setResult(resultCode);
            finish();
        } else if (resultCode == EtsConstant.RESULT_REVISE_MISSION
                || resultCode == EtsConstant.RESULT_RESTART_MISSION) {
            // Revise and restart need returned question data; when it is missing or empty the
            // screen closes.
            if (data == null) {
                finish();
                return;
            } else {
                EtsUtils.setCheckAudioVolume(0);
                List<QuestionBean> tempData = (List<QuestionBean>) data.getSerializableExtra("key_question_data_list");
                int tempUseTime = data.getIntExtra("key_mission_use_time", 0);
                if (tempData == null || tempData.size() == 0) {
                    finish();
                    return;
                }
                // A new attempt takes a new sequence ID and reset data. Restart starts the time
                // from 0, while revise continues from the time the answer screen returned.
                mSequenceId = System.currentTimeMillis();
                MissionUtils.getInstance().resetQuestionData(tempData);
                if (resultCode == EtsConstant.RESULT_RESTART_MISSION) {
                    mExamType = EtsConstant.KEY_MISSION_EXAM_BACK_RESTART;
                    mCurrentUseTime = 0;
                } else {
                    mExamType = EtsConstant.KEY_MISSION_EXAM_BACK_REVISE;
                    mCurrentUseTime = tempUseTime;
                }
                isRevise = MissionUtils.getInstance().isReviseType(mExamType);
                isCanSendScore = MissionUtils.getInstance().canSendScore(mExamType);
                // isSyncUseTime starts equal to isCanSendScore, and isStartTime is cleared so
                // startTimeout reschedules the ticker before the pager is refilled.
                isSyncUseTime = isCanSendScore;
                isStartTime = false;
                startTimeout();
                flushView(tempData);
            }
        }
    }

}
