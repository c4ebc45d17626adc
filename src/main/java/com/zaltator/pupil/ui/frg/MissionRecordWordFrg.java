/*
 * Runs a word-recording question: the word with translation and phonics, a reference-audio button,
 * a record button and, once scored, stars, colour-marked text, user playback and a next button.
 * initData takes the question's first info entry into mInfoBean, and flushView maps its flags to
 * what is visible. recordBtnClick toggles recording. Record-status events with a matching entry
 * order re-run flushView. Auto-play events with a matching order switch the reference icon between
 * animating and reset.
 */
package com.zaltator.pupil.ui.frg;

import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.logic.AudioPlayHelper;
import com.zaltator.pupil.model.event.AutoPlayAudioEvent;
import com.zaltator.pupil.model.event.RecordStatusBean;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.main.BaseMissionFragment;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.RatingStarView;
import com.zaltator.pupil.widget.RecordStatusView;
import com.zaltator.pupil.widget.text.RecordTextView;

/**
 * @Description: 单词录音类
 */
public class MissionRecordWordFrg extends BaseMissionFragment {

    //题干
    private TextView mQuestionType;
    private TextView mQuestionTitle;

    private RatingStarView mRsvProgress;
    private RecordTextView mRtvText;
    private RecordStatusView mRsvRecord;
    private ImageView mIvUserRecord,mIvAudioPlay;
    private TextView mTvShowNext;

    /**
     * First info entry, shared by the click handlers and both event handlers; null until initData
     * gets a non-null question.
     */
    private QuestionBean.InfoBean mInfoBean;

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_mission_record_word);
    }


    @Override
    public void initView() {

        //类型标题
        mQuestionType = (TextView) mRootView.findViewById(R.id.tv_question_type);
        //题目
        mQuestionTitle = (TextView) mRootView.findViewById(R.id.tv_question_title);

        mRsvProgress = (RatingStarView) mRootView.findViewById(R.id.rsv_progress);
        mRtvText = (RecordTextView) mRootView.findViewById(R.id.rtv_text);
        mRsvRecord = (RecordStatusView) mRootView.findViewById(R.id.rsv_record);
        mIvUserRecord = (ImageView) mRootView.findViewById(R.id.iv_user_record_play);
        mIvAudioPlay = (ImageView) mRootView.findViewById(R.id.iv_audio_play);
        mTvShowNext = (TextView) mRootView.findViewById(R.id.tv_show_next);

        mIvAudioPlay.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String msg) {
                playOriginalAudio(mInfoBean);
            }
        });

        mIvUserRecord.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String msg) {
                playUserAudio(mInfoBean);
            }
        });


        mRsvRecord.setOnRecordClickListener(new RecordStatusView.OnRecordClickListener() {
            @Override
            public void onClick() {
                recordBtnClick(mInfoBean);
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
            // get(0) throws on an empty info list; a null first entry makes flushView do nothing.
            mInfoBean = questionBean.getInfo().get(0);
            mQuestionType.setText(questionBean.getTypeName());
            mQuestionTitle.setText(questionBean.getDescription());
            setNextText(mTvShowNext);
            flushView(mInfoBean);

        }

    }

    public void flushView(QuestionBean.InfoBean infoBean){
        if (infoBean != null){

            //还有可能录音没有结束，全部是白色
            boolean hasScore = infoBean.hasScore();
            // Stars appear only when isNotRecordPoint() and hasScore() both hold; in every other
            // case the bar is hidden.
            if (infoBean.isNotRecordPoint() && hasScore) {
                mRsvProgress.setVisibility(View.VISIBLE);
                mRsvProgress.setProg(100.0F,infoBean.getUserScore());
            }else{
                mRsvProgress.setVisibility(View.GONE);
            }
            mRtvText.setReadTextOriginal(infoBean.getContent());
            //翻译
            mRtvText.setReadTextTranslate(infoBean.getTranslate());
            mRtvText.setReadTextPhonics(infoBean.getQuestionPhonics());//音标
            //内容、颜色
            String str = "";
            if (infoBean.isNotRecordPoint() && hasScore){
                str = MissionUtils.getInstance().getWordColorText(infoBean);
            }
            mRtvText.setReadTextColor(str);
            //设置统一的大小
            mRtvText.setOriginalSize(36);
            mRtvText.setModeRepeat();

            // In the point and recording states, user playback and next are hidden and the play
            // icon is set back to its white selector.
            if (infoBean.isStatusPoint()){
                //录音点击状态
                mRsvRecord.setRecordPointStatus();
                mIvUserRecord.setVisibility(View.GONE);
                mTvShowNext.setVisibility(View.GONE);
                mIvAudioPlay.setImageResource(R.drawable.selector_play_audio_white);
            }else if (infoBean.isStatusRecord()){
                //录音中
                mRsvRecord.setRecordIngStatus();
                mIvUserRecord.setVisibility(View.GONE);
                mTvShowNext.setVisibility(View.GONE);
                mIvAudioPlay.setImageResource(R.drawable.selector_play_audio_white);
            }else {
                // In the remaining state the record button shows the entry's current count; next
                // and user playback appear only if a score exists.
                mRsvRecord.setRecordCount(infoBean.getCurrentCount());
                //录音
                if (hasScore){
                    mTvShowNext.setVisibility(View.VISIBLE);
                    mIvUserRecord.setVisibility(View.VISIBLE);
                    mIvUserRecord.setImageResource(R.drawable.selector_record_user_play);
                }else{
                    mTvShowNext.setVisibility(View.GONE);
                    mIvUserRecord.setVisibility(View.GONE);
                }
            }
        }
    }


    public void playOriginalAudio(QuestionBean.InfoBean infoBean){

        // Reference audio is blocked while recording or in the point state; the log reports only
        // null-ness.
        if (infoBean == null || infoBean.isStatusRecord() || infoBean.isStatusPoint()){
            FileLogUtils.i(LOG_TAG,"playOriginalAudio infoBean == null is "+(infoBean == null));
            return;
        }

        //重置用户录音按钮的操作
        resetRecordUserAudio(mIvUserRecord);

        playAudioWhite(mIvAudioPlay, infoBean.getEntityOrder(),infoBean.getAudioUrl());
    }

    public void playUserAudio(QuestionBean.InfoBean infoBean){

        if (infoBean == null){
            FileLogUtils.i(LOG_TAG,"playUserAudio infoBean == null");
            return;
        }

        //重置原音播放按钮
        resetOriginalAudioWhite(mIvAudioPlay);
        // Resolves to the base class's three-argument overload, not back to this method.
        playUserAudio(mIvUserRecord, infoBean.getEntityOrder(),infoBean.getUserAudio());
    }


    /**
     * Same toggle as the picture screen. Playback is stopped, and then either stopRecord runs or
     * the entry is flagged as recording before startRecord. The flag makes flushView and
     * playOriginalAudio treat the entry as recording from that point.
     */
    public void recordBtnClick(QuestionBean.InfoBean infoBean){

        FileLogUtils.i(LOG_TAG,"recordBtnClick start");
        if (infoBean == null) {
            FileLogUtils.i(LOG_TAG, "recordBtnClick bean == null");
            return;
        }

        if (AudioPlayHelper.getInstance() != null) {
            AudioPlayHelper.getInstance().stop();
        }

        if (infoBean.isStatusRecord()) {

            FileLogUtils.i(LOG_TAG, "recordBtnClick stopRecord");
            stopRecord();

        } else {

            FileLogUtils.i(LOG_TAG, "recordBtnClick startRecord");

            infoBean.setStatusRecord(true);
            // Blocks the calling thread for 200 ms; from the click listener this is the UI thread.
            SystemClock.sleep(200);

            stopPlay();

            startRecord(infoBean);

        }
    }

    @Override
    protected void getRecordStatusEvent(RecordStatusBean event) {
        // Skips events that arrive before initView or initData has run.
        if (mInfoBean == null || mRsvRecord == null) return;

        if (TextUtils.equals(event.getEntityOrder(),mInfoBean.getEntityOrder()) && event.isFlushView()){
            FileLogUtils.i(LOG_TAG,"getRecordStatusEvent entityOrder= "+event.getEntityOrder());
            flushView(mInfoBean);
        }
    }

    @Override
    protected void getAutoPlayAudioEvent(AutoPlayAudioEvent event) {
        // mIvAudioPlay is null before initView. Only events whose order matches this entry, as
        // compared by StringUtils.equals2Str, change the icon.
        if (mIvAudioPlay != null && mInfoBean != null && StringUtils.equals2Str(event.getEntityOrder(),mInfoBean.getEntityOrder())){
            //自动播放结束
            if (event.isReset()){
                resetOriginalAudioWhite(mIvAudioPlay);
            }else{
                //开始播放
                startPlayAnimationWhite(mIvAudioPlay);
            }
        }
    }

}
