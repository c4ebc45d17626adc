/*
 * Shows a picture-description speaking question: a prompt and image, a record button and, once the
 * entry is scored, a star bar, playback of the learner's recording and a toggle that reveals a
 * reference answer. initView looks up the views and wires every click to a method that reads the
 * shared mInfoBean. initData fills that field from the question's first info entry. flushView maps
 * the entry's state flags to which views are visible. getRecordStatusEvent re-runs flushView when
 * a matching event asks for a refresh, and initData writes into the views that initView looks up,
 * so initView has to have run first.
 */
package com.zaltator.pupil.ui.frg;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.logic.AudioPlayHelper;
import com.zaltator.pupil.model.event.RecordStatusBean;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.main.BaseMissionFragment;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CircleImageView;
import com.zaltator.pupil.widget.RatingStarView;
import com.zaltator.pupil.widget.RecordStatusView;

/**
 * @Description: 看图说话类
 */
public class MissionRecordPictureFrg extends BaseMissionFragment {

    //题干
    private TextView mQuestionType;
    private TextView mQuestionTitle;
    private CircleImageView mCivQuestionImage;

    private RecordStatusView mRsvRecord;
    private RatingStarView mRsvProgress;

    private ImageView mIvUserRecord;
    private LinearLayout mLayoutBottom,mLayoutAnswer;
    private TextView mTvShowAnswer,mTvShowNext,mTvReference;
    private ImageView mIvReferenceRecord;


    /**
     * Whether the reference answer panel is expanded; only showAnswerView and hideAnswerView
     * change it, and the answer toggle reads it to choose between them.
     */
    private boolean isShowAnswer;

    /**
     * First info entry of the current question, shared by all click handlers and the record-status
     * handler; it stays null until initData gets a non-null question, and the handlers log and
     * return in that case.
     */
    private QuestionBean.InfoBean mInfoBean;

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_mission_record_picture);
    }


    @Override
    public void initView() {

        //类型标题
        mQuestionType = (TextView) mRootView.findViewById(R.id.tv_question_type);
        //题目
        mQuestionTitle = (TextView) mRootView.findViewById(R.id.tv_question_title);
        //图片
        mCivQuestionImage = (CircleImageView) mRootView.findViewById(R.id.civ_question_image);

        mRsvRecord =  (RecordStatusView) mRootView.findViewById(R.id.rsv_record);
        mRsvProgress = (RatingStarView) mRootView.findViewById(R.id.rsv_progress);

        mIvUserRecord = (ImageView) mRootView.findViewById(R.id.iv_user_record_play);
        mLayoutBottom = (LinearLayout) mRootView.findViewById(R.id.layout_bottom);
        mTvShowAnswer = (TextView) mRootView.findViewById(R.id.tv_show_answer);
        mTvShowNext = (TextView) mRootView.findViewById(R.id.tv_show_next);
        mLayoutAnswer = (LinearLayout) mRootView.findViewById(R.id.layout_record_answer);
        mIvReferenceRecord = (ImageView) mRootView.findViewById(R.id.tv_reference_record);
        mTvReference = (TextView) mRootView.findViewById(R.id.tv_reference_answer);

        // The listeners read mInfoBean when clicked, not when registered, so they see the entry
        // that initData assigns afterwards.
        mRsvRecord.setOnRecordClickListener(new RecordStatusView.OnRecordClickListener() {
            @Override
            public void onClick() {
                recordBtnClick(mInfoBean);
            }
        });
        mIvUserRecord.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String msg) {
                playUserRecord(mInfoBean);
            }
        });

        mIvReferenceRecord.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String msg) {
                playOriginalAudio(mInfoBean);
            }
        });


        mTvShowAnswer.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String msg) {
                if (isShowAnswer){
                    hideAnswerView();
                }else{
                    showAnswerView();
                }
            }
        });

        mTvShowNext.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String msg) {
                showNextQuestion();
            }
        });

    }



    @Override
    public void initData() {
        //初始化题干信息
        final QuestionBean questionBean = getQuestionBean();
        if (questionBean != null) {
            // get(0) needs a non-empty info list; an empty list throws here, while a null first
            // entry is tolerated by the checks below.
            mInfoBean = questionBean.getInfo().get(0);
            mQuestionType.setText(questionBean.getTypeName());
            mQuestionTitle.setText(questionBean.getDescription());
            setNextText(mTvShowNext);

            if (mInfoBean != null){
                mCivQuestionImage.setAvatarUrl(mInfoBean.getImageUrl(),R.mipmap.ic_civ_default);
                mTvReference.setText(mInfoBean.getContent());
            }
            // Called even when mInfoBean is null; flushView then does nothing and the layout keeps
            // its inflated visibility.
            flushView(mInfoBean);

        }

    }

    /**
     * Three states are checked in order: point state, then recording, then everything else, so
     * point wins if both flags are set. In the last state a scored entry shows stars, user
     * playback and the bottom bar, and an unscored one shows the record button in its count-limit
     * state. The answer layout is hidden in every branch.
     */
    public void flushView(QuestionBean.InfoBean infoBean){
        if (infoBean != null){
            if (infoBean.isStatusPoint()){
                //处理录音点击或者录音
                mRsvRecord.setVisibility(View.VISIBLE);
                mRsvRecord.setRecordPointStatus();//录音点击状态
                mRsvProgress.setVisibility(View.GONE);
                mIvUserRecord.setVisibility(View.GONE);
                mLayoutBottom.setVisibility(View.GONE);
                mLayoutAnswer.setVisibility(View.GONE);
            }else if (infoBean.isStatusRecord()){
                //显示正在录音
                mRsvRecord.setVisibility(View.VISIBLE);
                mRsvRecord.setRecordIngStatus();//正在录音状态
                mRsvProgress.setVisibility(View.GONE);
                mIvUserRecord.setVisibility(View.GONE);
                mLayoutBottom.setVisibility(View.GONE);
                mLayoutAnswer.setVisibility(View.GONE);
            }else {
                //录音结束者，还未录音
                boolean hasScore = infoBean.hasScore();
                if (hasScore) {
                    mRsvRecord.setVisibility(View.GONE);
                    mRsvProgress.setVisibility(View.VISIBLE);
                    // The first argument is a fixed 100.0F for every entry; only the user's score
                    // varies between refreshes.
                    mRsvProgress.setProg(100.0F, infoBean.getUserScore());
                    mIvUserRecord.setVisibility(View.VISIBLE);
                    mLayoutBottom.setVisibility(View.VISIBLE);
                    mLayoutAnswer.setVisibility(View.GONE);
                    // Resets the toggle label to match the answer layout that was just hidden.
                    mTvShowAnswer.setText(getString(R.string.str_check_answer));
                } else {
                    mRsvRecord.setVisibility(View.VISIBLE);
                    mRsvRecord.setRecordCountMaxStatus();//显示录音次数限制
                    mRsvProgress.setVisibility(View.GONE);
                    mIvUserRecord.setVisibility(View.GONE);
                    mLayoutBottom.setVisibility(View.GONE);
                    mLayoutAnswer.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Logs and returns on a null entry; otherwise hands the user-record icon, the entry order and
     * the recorded audio to the base class player.
     */
    public void playUserRecord(QuestionBean.InfoBean infoBean){
        if (infoBean == null){
            FileLogUtils.i(LOG_TAG,"playUserAudio infoBean == null");
            return;
        }

        playUserAudio(mIvUserRecord, infoBean.getEntityOrder(), infoBean.getUserAudio());
    }


    /**
     * Toggles recording for the entry. Any playback through the AudioPlayHelper singleton is
     * stopped first. If the entry is already recording, stopRecord is called; otherwise the entry
     * is flagged as recording before startRecord runs, so flushView and playOriginalAudio already
     * treat it as recording.
     */
    public void recordBtnClick(QuestionBean.InfoBean infoBean){

        FileLogUtils.i(LOG_TAG,"recordBtnClick start");
        if (infoBean == null){
            FileLogUtils.i(LOG_TAG,"recordBtnClick bean == null");
            return;
        }


        if (AudioPlayHelper.getInstance() != null){
            AudioPlayHelper.getInstance().stop();
        }

        if (infoBean.isStatusRecord()){

            FileLogUtils.i(LOG_TAG,"recordBtnClick stopRecord");
            stopRecord();

        }else{

            FileLogUtils.i(LOG_TAG,"recordBtnClick startRecord");

            infoBean.setStatusRecord(true);
            // Blocks the calling thread for 200 ms; this method is reached from a click listener,
            // so that is the UI thread.
            SystemClock.sleep(200);

            stopPlay();

            startRecord(infoBean);

        }



    }


    public void playOriginalAudio(QuestionBean.InfoBean infoBean){

        // Reference audio is refused while recording or in the point state, so it never plays
        // during a recording. The log reports only null-ness, so a refused non-null entry logs
        // false.
        if (infoBean == null || infoBean.isStatusRecord() || infoBean.isStatusPoint()){
            FileLogUtils.i(LOG_TAG,"playOriginalAudio infoBean == null is "+(infoBean == null));
            return;
        }

        playAudioYellow(mIvReferenceRecord, infoBean.getEntityOrder(),infoBean.getAudioUrl());
    }

    private void showAnswerView() {
        isShowAnswer = true;
        mTvShowAnswer.setText(getString(R.string.str_hide_answer));
        MissionUtils.getInstance().showAnswerView(getContext(), mLayoutAnswer);
    }

    private void hideAnswerView() {
        isShowAnswer = false;
        mTvShowAnswer.setText(getString(R.string.str_check_answer));
        MissionUtils.getInstance().hideAnswerView(getContext(), mLayoutAnswer);
    }

    @Override
    protected void getRecordStatusEvent(RecordStatusBean event) {
        // A null mRsvRecord means initView has not run yet; a null mInfoBean means no data has
        // been loaded.
        if (mInfoBean == null || mRsvRecord == null) return;

        // TextUtils.equals treats two null orders as equal. Example: event order "3", entry order
        // "3" and isFlushView true lead to flushView; any mismatch or a false flag is ignored.
        if (TextUtils.equals(event.getEntityOrder(),mInfoBean.getEntityOrder()) && event.isFlushView()){
            FileLogUtils.i(LOG_TAG,"getRecordStatusEvent entityOrder= "+event.getEntityOrder());
            flushView(mInfoBean);
        }
    }

}
