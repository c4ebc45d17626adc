/*
 * Shows a one-item picture question: the image, a reference answer hidden behind a toggle, a star
 * progress bar driven by the item's score, and buttons to play the learner's recording or the
 * reference audio. initView wires the click handlers, which read mInfoBean. initData then fills
 * the views from the first item of the question. Clicks that come before initData find mInfoBean
 * null and only log.
 */
package com.zaltator.pupil.ui.frg;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.main.BaseMissionAnswerFragment;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CircleImageView;
import com.zaltator.pupil.widget.RatingStarView;

public class MissionRecordPictureAnswerFrg extends BaseMissionAnswerFragment {
    private TextView mQuestionType;//题型
    private TextView mQuestionTitle;//题目
    private CircleImageView mCivQuestionImage;//图片

    private RatingStarView mRsvProgress;//进度
    private ImageView mIvUserRecord;//用户跟读
    private TextView mTvShowAnswer;//查看答案
    private LinearLayout mLayoutAnswer;
    private ImageView mIvReferenceRecord;
    private TextView mTvReference;

    private QuestionBean.InfoBean mInfoBean;
    /**
     * Tracks the answer toggle. The same button both shows and hides the answer, and its label
     * switches between the check and hide strings.
     */
    private boolean isShowAnswer = false;

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_mission_record_picture_answer);
    }

    @Override
    public void initView() {
        mQuestionType = (TextView) mRootView.findViewById(R.id.tv_question_type);
        mQuestionTitle = (TextView) mRootView.findViewById(R.id.tv_question_title);
        mCivQuestionImage = (CircleImageView) mRootView.findViewById(R.id.civ_question_image);
        mRsvProgress = (RatingStarView) mRootView.findViewById(R.id.rsv_progress);
        mIvUserRecord = (ImageView) mRootView.findViewById(R.id.iv_user_record_play);
        mTvShowAnswer = (TextView) mRootView.findViewById(R.id.tv_show_answer);
        mLayoutAnswer = (LinearLayout) mRootView.findViewById(R.id.layout_record_answer);
        mIvReferenceRecord = (ImageView) mRootView.findViewById(R.id.tv_reference_record);
        mTvReference = (TextView) mRootView.findViewById(R.id.tv_reference_answer);

        mIvUserRecord.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                playUserRecord(mInfoBean);
            }
        });
        mIvReferenceRecord.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String tag) {
                playOriginalAudio(mInfoBean);
            }
        });
        mTvShowAnswer.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (isShowAnswer) {
                    hideAnswerView();
                } else {
                    showAnswerView();
                }
            }
        });
    }

    @Override
    public void initData() {
        QuestionBean bean = getQuestionBean();
        if (bean != null) {
            // Only the first item is used, so the question must carry at least one item or get(0)
            // throws.
            mInfoBean = bean.getInfo().get(0);
            mQuestionType.setText(bean.getTypeName());
            mQuestionTitle.setText(bean.getDescription());
            if (mInfoBean != null) {
                mCivQuestionImage.setAvatarUrl(mInfoBean.getImageUrl(), R.mipmap.ic_civ_default);
                mTvReference.setText(mInfoBean.getContent());
            }
            flushView(mInfoBean);
        }
    }

    public void flushView(QuestionBean.InfoBean bean) {
        if (bean != null) {
            // An item without a score shows 0 on the progress bar instead of whatever getUserScore
            // returns.
            int userScore = 0;
            if (bean.hasScore()) {
                userScore = bean.getUserScore();
            }
            mRsvProgress.setProg(100, userScore);
            // Hides the answer layout directly; isShowAnswer and the toggle label are not changed
            // here.
            mLayoutAnswer.setVisibility(View.GONE);
        }
    }


    public void playUserRecord(QuestionBean.InfoBean infoBean) {
        if (infoBean == null) {
            FileLogUtils.i(LOG_TAG, "playUserAudio infoBean == null");
        } else {
            // The learner's clip plays whatever the item's recording state, whereas reference
            // playback below checks that state first.
            playUserAudio(mIvUserRecord, infoBean.getUserAudio());
        }
    }

    public void playOriginalAudio(QuestionBean.InfoBean infoBean) {
        // Reference playback is refused while the item is recording or in point status, though the
        // log line only reports whether the item was null.
        if (infoBean == null || infoBean.isStatusRecord() || infoBean.isStatusPoint()) {
            FileLogUtils.i(LOG_TAG, "playOriginalAudio infoBean == null is " + (infoBean == null));
            return;
        }
        playAudioYellow(mIvReferenceRecord, infoBean.getAudioUrl());
    }

    /**
     * 显示答案View
     */
    private void showAnswerView() {
        isShowAnswer = true;
        mTvShowAnswer.setText(getString(R.string.str_hide_answer));
        MissionUtils.getInstance().showAnswerView(getContext(), mLayoutAnswer);
    }

    /**
     * 隐藏答案View
     */
    private void hideAnswerView() {
        isShowAnswer = false;
        mTvShowAnswer.setText(getString(R.string.str_check_answer));
        MissionUtils.getInstance().hideAnswerView(getContext(), mLayoutAnswer);
    }
}
