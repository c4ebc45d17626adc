/*
 * Shows the review of an answered choice question, with the user's pick and the correct option
 * marked. initData takes the first info entry of the question, shows the stem as audio, image or
 * text according to the question type, and builds one row per option parsed from JSON. A toggle
 * shows or hides a panel with the user's answer and the correct one, and isShowAnswer records
 * which state the panel is in. The click handlers do nothing until initData has loaded mInfoBean.
 */
package com.zaltator.pupil.ui.frg;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.request.resource.QuestionChoiceBean;
import com.zaltator.pupil.ui.main.BaseMissionAnswerFragment;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.JsonUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CircleImageView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * 题目答案页碎片
 */
public class MissionChoiceAnswerFrg extends BaseMissionAnswerFragment {

    /**
     * False until the first toggle, so the first click shows the answer panel.
     */
    private boolean isShowAnswer;
    private TextView mTvQuestionText, mTvQuestionBean, mTvQuestionTitle, mTvMyAnswer, mTvRightAnswer, mTvShowAnswer;
    private LinearLayout mLayoutAnswer, mLayoutChoice;
    private CircleImageView mCivQuestionImage;
    private ImageView mIvQuestionAudio,mIvAnswerDuck;
    private QuestionBean.InfoBean mInfoBean;
    /**
     * Starts empty and is replaced by the stored choice in initData; the same value colours both
     * the option rows and the answer panel.
     */
    private String mUserAnswer = "";

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_mission_choice_answer);
    }

    @Override
    public void initView() {
        mTvQuestionText = mRootView.findViewById(R.id.tv_question_text);
        mCivQuestionImage = mRootView.findViewById(R.id.civ_question_image);
        mIvQuestionAudio = mRootView.findViewById(R.id.iv_question_audio);
        mTvQuestionBean = mRootView.findViewById(R.id.tv_question_type);
        mTvQuestionTitle = mRootView.findViewById(R.id.tv_question_title);

        mTvShowAnswer = mRootView.findViewById(R.id.tv_show_answer);
        mTvMyAnswer = mRootView.findViewById(R.id.tv_my_answer);
        mTvRightAnswer = mRootView.findViewById(R.id.tv_right_answer);
        mLayoutAnswer = mRootView.findViewById(R.id.layout_answer);
        mLayoutChoice = mRootView.findViewById(R.id.layout_choice);
        mIvAnswerDuck = mRootView.findViewById(R.id.iv_answer_duck);

        mIvQuestionAudio.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (mInfoBean != null) {
                    playAudio(mIvQuestionAudio, mInfoBean.getAudioUrl());
                }
            }
        });

        mTvShowAnswer.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                if (mInfoBean != null) {
                    if (isShowAnswer) {
                        hideAnswerView();
                    } else {
                        showAnswerView();
                    }
                }
            }
        });
    }

    @Override
    public void initData() {
        QuestionBean mQuestionBean = getQuestionBean();
        if (mQuestionBean != null) {
            // Only the first entry of the info list is shown, even if more are present.
            mInfoBean = mQuestionBean.getInfo().get(0);
            mUserAnswer = mInfoBean.getUserChoose();
            mTvQuestionBean.setText(mQuestionBean.getTypeName());
            mTvQuestionTitle.setText(mQuestionBean.getDescription());

            // All three stem views are hidden first, and then at most one is shown by type; any
            // other type shows no stem.
            mTvQuestionText.setVisibility(View.GONE);
            mCivQuestionImage.setVisibility(View.GONE);
            mIvQuestionAudio.setVisibility(View.GONE);
            int mQuestionType = mQuestionBean.getType();

            switch (mQuestionType) {
                case EtsConstant.QUESTION_LISTEN_CHOICE://音频
                    mIvQuestionAudio.setVisibility(View.VISIBLE);
                    break;
                case EtsConstant.QUESTION_PICTURE_CHOICE://图片
                    mCivQuestionImage.setVisibility(View.VISIBLE);
                    mCivQuestionImage.setAvatarUrl(mInfoBean.getImageUrl(), R.mipmap.ic_civ_default);
                    break;
                case EtsConstant.QUESTION_TRANSLATE_CHOICE://文本
                    mTvQuestionText.setVisibility(View.VISIBLE);
                    mTvQuestionText.setText(mInfoBean.getContent());
                    break;
            }

            addChoiceItem(mInfoBean.getAnswer(), mUserAnswer);

        }
    }

    private void addChoiceItem(String rightAnswer, String myAnswer) {
        boolean answerRight;
        // Answers are option names, so the check compares the user's option name with the correct
        // one.
        if (TextUtils.equals(rightAnswer, myAnswer)) {
            answerRight = true;
        } else {
            answerRight = false;
        }

        Type type = new TypeToken<List<QuestionChoiceBean>>() {
        }.getType();
        // A null parse result adds no rows, which leaves the choice layout empty.
        List<QuestionChoiceBean> mChoiceData = JsonUtils.fromListJson(mInfoBean.getOption(), type);
        if (mChoiceData != null) {
            for (QuestionChoiceBean choiceBean : mChoiceData) {
                View view = UIUtils.getViewByLayoutId(R.layout.layout_mission_choice_item);
                TextView tvOption = view.findViewById(R.id.tv_option);
                TextView tvContent = view.findViewById(R.id.tv_content);
                tvOption.setText(choiceBean.getOptionName());
                tvContent.setText(choiceBean.getOptionValue());

                // Example: the correct answer is "B". If the user chose "B", only row B turns
                // green. If the user chose "A", row A turns red and the next check turns row B
                // green.
                if (TextUtils.equals(choiceBean.getOptionName(), myAnswer)) {
                    tvOption.setTextColor(Color.WHITE);
                    if (answerRight) {
                        tvOption.setBackgroundResource(R.drawable.shape_solid_3ad56f_12_left);
                        tvContent.setBackgroundResource(R.drawable.shape_solid_d8f7e2_12_right);
                    } else {
                        tvOption.setBackgroundResource(R.drawable.shape_solid_ff6268_12_left);
                        tvContent.setBackgroundResource(R.drawable.shape_solid_ffe0e1_12_right);
                    }
                }

                // Marks the correct row only when the user was wrong, because a right pick was
                // already painted green above.
                if (!answerRight && TextUtils.equals(choiceBean.getOptionName(), rightAnswer)) {
                    tvOption.setTextColor(Color.WHITE);
                    tvOption.setBackgroundResource(R.drawable.shape_solid_3ad56f_12_left);
                    tvContent.setBackgroundResource(R.drawable.shape_solid_d8f7e2_12_right);
                }

                // Rows are added in the order of the parsed option list.
                mLayoutChoice.addView(view);
            }
        }
    }


    private void showAnswerView() {
        isShowAnswer = true;
        mTvShowAnswer.setText(getString(R.string.str_hide_answer));
        MissionUtils.getInstance().showAnswerView(getContext(), mLayoutAnswer);
        mTvMyAnswer.setText(mUserAnswer);
        // Uses the same comparison as addChoiceItem, so the panel's icon and text colour agree
        // with the highlighted rows.
        if (TextUtils.equals(mUserAnswer, mInfoBean.getAnswer())) {
            mIvAnswerDuck.setBackgroundResource(R.mipmap.ic_answer_right);
            mTvMyAnswer.setTextColor(ContextCompat.getColor(getContext(), R.color.color_score_excellent));
        } else {
            mIvAnswerDuck.setBackgroundResource(R.mipmap.ic_answer_wrong);
            mTvMyAnswer.setTextColor(ContextCompat.getColor(getContext(), R.color.color_score_bad));
        }

        mTvRightAnswer.setText(mInfoBean.getAnswer());
    }

    /**
     * Resets the flag and the button label so the next click shows the panel again.
     */
    private void hideAnswerView() {
        isShowAnswer = false;
        mTvShowAnswer.setText(getString(R.string.str_check_answer));
        MissionUtils.getInstance().hideAnswerView(getContext(), mLayoutAnswer);
    }

}
