/*
 * Shows the answer view of a word-recording question: the word with translation, phonics and
 * colour-marked text, the star score, and buttons to replay the reference audio and the learner's
 * recording. initData takes the question's first info entry, and flushView fills the views from it
 * once; nothing here records. Each play handler resets the other button before playing, so only
 * one button shows as active.
 */
package com.zaltator.pupil.ui.frg;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.main.BaseMissionAnswerFragment;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.RatingStarView;
import com.zaltator.pupil.widget.text.RecordTextView;

/**
 * @Description: 单词录音类的答案界面
 */
public class MissionRecordWordAnswerFrg extends BaseMissionAnswerFragment {

    //题干
    private TextView mQuestionType;
    private TextView mQuestionTitle;

    private RatingStarView mRsvProgress;
    private RecordTextView mRtvText;
    private ImageView mIvUserRecord,mIvAudioPlay;

    /**
     * First info entry of the question; stays null until initData gets a non-null question, and
     * both play handlers log and return in that case.
     */
    private QuestionBean.InfoBean mInfoBean;

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_mission_record_word_answer);
    }


    @Override
    public void initView() {

        //类型标题
        mQuestionType = (TextView) mRootView.findViewById(R.id.tv_question_type);
        //题目
        mQuestionTitle = (TextView) mRootView.findViewById(R.id.tv_question_title);

        mRsvProgress = (RatingStarView) mRootView.findViewById(R.id.rsv_progress);
        mRtvText = (RecordTextView) mRootView.findViewById(R.id.rtv_text);

        mIvUserRecord = (ImageView) mRootView.findViewById(R.id.iv_user_record_play);
        mIvAudioPlay = (ImageView) mRootView.findViewById(R.id.iv_audio_play);
        //答案界面需要显示播放标识,这里自己处理按钮的点击事件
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
    }



    @Override
    public void initData() {
        //初始化题干信息
        final QuestionBean questionBean = getQuestionBean();
        if (questionBean != null) {
            // get(0) throws if the info list is empty; a null first entry makes flushView do
            // nothing.
            mInfoBean = questionBean.getInfo().get(0);
            mQuestionType.setText(questionBean.getTypeName());
            mQuestionTitle.setText(questionBean.getDescription());
            flushView(mInfoBean);

        }

    }

    public void flushView(QuestionBean.InfoBean infoBean){
        if (infoBean != null){

            // Defaults to 0, so an unscored entry still shows the star bar, drawn with a score of
            // 0, instead of hiding it.
            int contentProgress = 0;
            //还有可能录音没有结束，全部是白色
            boolean hasScore = infoBean.hasScore();
            if (hasScore) {
                contentProgress = infoBean.getUserScore();
            }
            mRsvProgress.setProg(100.0F,contentProgress);
            mRtvText.setReadTextOriginal(infoBean.getContent());
            //翻译
            mRtvText.setReadTextTranslate(infoBean.getTranslate());
            mRtvText.setReadTextPhonics(infoBean.getQuestionPhonics());//音标
            // The colour text is fetched for every entry, scored or not.
            mRtvText.setReadTextColor(MissionUtils.getInstance().getWordColorText(infoBean));//内容,颜色

            //设置统一的大小
            mRtvText.setOriginalSize(36);
            mRtvText.setModeRepeat();
        }
    }


    /**
     * There is no recording-state guard here, and this two-argument playAudioWhite overload
     * receives no entry order.
     */
    public void playOriginalAudio(QuestionBean.InfoBean infoBean){

        if (infoBean == null){
            FileLogUtils.i(LOG_TAG,"playOriginalAudio infoBean == null");
            return;
        }


        //重置用户录音按钮的操作
        resetRecordUserAudio(mIvUserRecord);

        playAudioWhite(mIvAudioPlay, infoBean.getAudioUrl());
    }

    /**
     * The call below resolves to the base class's two-argument overload (icon, audio), not back to
     * this method.
     */
    public void playUserAudio(QuestionBean.InfoBean infoBean){

        if (infoBean == null){
            FileLogUtils.i(LOG_TAG,"playUserAudio infoBean == null");
            return;
        }

        //重置原音播放按钮
        resetOriginalAudioWhite(mIvAudioPlay);
        playUserAudio(mIvUserRecord, infoBean.getUserAudio());
    }




}
