/*
 * Shows one choice question and records the pupil's pick. initView binds the views and click
 * handlers, and initData then reads the question and takes its first info entry. It reveals the
 * text, picture or audio stimulus for the question type and builds one row per option parsed from
 * that entry's option JSON. Tapping a row stores the option label in mUserAnswer and shows the
 * commit bar. commitAnswer scores the pick, sends it through commitChooseToServer and, on the UI
 * thread, colours the rows green or red; isCommitAnswer locks selection from the start of a submit
 * until a failed sync clears it.
 */
package com.zaltator.pupil.ui.frg;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.listener.PointStatusListener;
import com.zaltator.pupil.model.event.AutoPlayAudioEvent;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.request.resource.QuestionChoiceBean;
import com.zaltator.pupil.ui.main.BaseMissionFragment;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.JsonUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CircleImageView;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class MissionChoiceFrg extends BaseMissionFragment {
    /**
     * First entry of the question's info list, set in initData; the audio handler, the commit
     * scoring and the answer panel all read it, so they assume initData has already run.
     */
    private QuestionBean.InfoBean mInfoBean;
    private TextView mTvQuestionText;
    private ImageView mIvQuestionAudio;
    private TextView mTvQuestionBean;
    private TextView mTvQuestionTitle;
    private CircleImageView mCivQuestionImage;
    private LinearLayout mLayoutChoice;
    private RelativeLayout mLayoutCommitAnswer;
    /**
     * Option label views in the order their rows were added; index i here and index i in
     * mTvContentList belong to the same row, which the reveal loop in commitAnswer relies on.
     */
    private ArrayList<TextView> mTvOptionList;
    private ArrayList<TextView> mTvContentList;
    private TextView mTvShowAnswer;
    private TextView mTvShowNext;
    private TextView mTvMyAnswer;
    private TextView mTvRightAnswer;
    private TextView mTvAnalysisAnswer;
    private ImageView mIvAnswerDuck;
    private LinearLayout mLayoutBottom;
    private LinearLayout mLayoutAnswer;
    private ProgressBar mProgressBar;
    /**
     * Whether the answer panel is open; the show-answer button flips it and swaps its own label to
     * match.
     */
    private boolean isShowAnswer;
    private QuestionBean mQuestionBean;
    //用户答案
    private String mUserAnswer;
    //做题类型
    private int mQuestionType;
    //是否已经提交答案
    private boolean isCommitAnswer;

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.layout_mission_choice);
    }

    @Override
    public void initView() {
        mTvQuestionText = (TextView) mRootView.findViewById(R.id.tv_question_text);
        mCivQuestionImage = (CircleImageView) mRootView.findViewById(R.id.civ_question_image);
        mIvQuestionAudio = (ImageView) mRootView.findViewById(R.id.iv_question_audio);
        mTvQuestionBean = (TextView) mRootView.findViewById(R.id.tv_question_type);
        mTvQuestionTitle = (TextView) mRootView.findViewById(R.id.tv_question_title);
        mLayoutCommitAnswer = (RelativeLayout) mRootView.findViewById(R.id.layout_commit_answer);
        mTvShowAnswer = (TextView) mRootView.findViewById(R.id.tv_show_answer);
        mTvShowNext = (TextView) mRootView.findViewById(R.id.tv_show_next);
        mTvMyAnswer = (TextView) mRootView.findViewById(R.id.tv_my_answer);
        mTvRightAnswer = (TextView) mRootView.findViewById(R.id.tv_right_answer);
        mTvAnalysisAnswer = (TextView) mRootView.findViewById(R.id.tv_analysis_answer);
        mLayoutBottom = (LinearLayout) mRootView.findViewById(R.id.layout_bottom);
        mLayoutAnswer = (LinearLayout) mRootView.findViewById(R.id.layout_answer);
        mLayoutChoice = (LinearLayout) mRootView.findViewById(R.id.layout_choice);
        mIvAnswerDuck = (ImageView) mRootView.findViewById(R.id.iv_answer_duck);
        mProgressBar = (ProgressBar) mRootView.findViewById(R.id.progress_bar);
        // mInfoBean is read here without a null check; initData makes this icon visible only for
        // listen-choice questions, and only after it has set mInfoBean.
        mIvQuestionAudio.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                playAudio(mIvQuestionAudio, mInfoBean.getEntityOrder(), mInfoBean.getAudioUrl());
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

        mTvShowNext.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                showNextQuestion();
            }
        });
    }

    @Override
    public void initData() {
        mQuestionBean = getQuestionBean();
        if (mQuestionBean != null) {
            List<QuestionBean.InfoBean> infoList = mQuestionBean.getInfo();
            // Only the first info entry is used; an empty list throws IndexOutOfBoundsException
            // here.
            mInfoBean = infoList.get(0);
            mTvQuestionBean.setText(mQuestionBean.getTypeName());
            mTvQuestionTitle.setText(mQuestionBean.getDescription());
            mTvOptionList = new ArrayList<>();
            mTvContentList = new ArrayList<>();
            // All three stimulus views start hidden so the switch below reveals at most one of
            // them; a type with no case shows none.
            mTvQuestionText.setVisibility(View.GONE);
            mCivQuestionImage.setVisibility(View.GONE);
            mIvQuestionAudio.setVisibility(View.GONE);
            mQuestionType = mQuestionBean.getType();
            setNextText(mTvShowNext);
            switch (mQuestionType) {
                case EtsConstant.QUESTION_TRANSLATE_CHOICE:
                    mTvQuestionText.setVisibility(View.VISIBLE);
                    mTvQuestionText.setText(mInfoBean.getContent());
                    break;
                case EtsConstant.QUESTION_PICTURE_CHOICE:
                    mCivQuestionImage.setVisibility(View.VISIBLE);
                    mCivQuestionImage.setAvatarUrl(mInfoBean.getImageUrl(), R.mipmap.ic_civ_default);
                    break;
                case EtsConstant.QUESTION_LISTEN_CHOICE:
                    mIvQuestionAudio.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
            //添加选项
            addChoiceItem();
        }
    }


    /**
     * 添加Item
     */
    private void addChoiceItem() {
        // The anonymous TypeToken subclass captures the generic List<QuestionChoiceBean> type so
        // the JSON helper can build typed elements.
        Type jsonType = new TypeToken<List<QuestionChoiceBean>>() {
        }.getType();
        final List<QuestionChoiceBean> choiceList = JsonUtils.fromListJson(mInfoBean.getOption(), jsonType);
        // When parsing yields null, no rows are added and there is nothing to select.
        if (choiceList != null) {
            for (final QuestionChoiceBean choiceBean : choiceList) {
                View view = UIUtils.getViewByLayoutId(R.layout.layout_mission_choice_item);
                final TextView tvOption = (TextView) view.findViewById(R.id.tv_option);
                final TextView tvContent = (TextView) view.findViewById(R.id.tv_content);
                tvOption.setText(choiceBean.getOptionName());
                tvContent.setText(choiceBean.getOptionValue());
                // Both views are appended in the same iteration, which keeps the two lists
                // index-aligned.
                mTvOptionList.add(tvOption);
                mTvContentList.add(tvContent);
                view.setOnClickListener(new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String tag) {
                        // Once a submit starts, taps are ignored until a failed sync resets
                        // isCommitAnswer.
                        if (!isCommitAnswer) {
                            // Every row is first reset to the unselected look, so only the tapped
                            // row stays highlighted even if the pupil changes the pick several
                            // times.
                            for (TextView tvTempOption : mTvOptionList) {
                                tvTempOption.setBackgroundResource(R.drawable.shape_solid_f5f7fb_12_left);
                                tvTempOption.setTextColor(0xFF51B0E6);
                            }

                            for (TextView tvTempContent : mTvContentList) {
                                tvTempContent.setBackgroundResource(R.drawable.shape_solid_ffffff_12_right);
                            }

                            // The stored answer is the option label such as "B", not the option
                            // text; commitAnswer compares it with the info entry's answer.
                            mUserAnswer = choiceBean.getOptionName();
                            tvOption.setTextColor(Color.WHITE);
                            tvOption.setBackgroundResource(R.drawable.shape_solid_3cb0f1_12_left);
                            tvContent.setBackgroundResource(R.drawable.shape_solid_d1f2ff_12_right);
                            // Each pick registers a fresh listener on the commit bar that captures
                            // this row's views, so the row tapped last is the one coloured after
                            // submit.
                            showCommitAnswer(tvOption, tvContent);
                        }
                    }
                });
                mLayoutChoice.addView(view);
            }
        }
    }

    /**
     * 提交答案
     */
    public void commitAnswer(final TextView tvOption, final TextView tvContent) {
        // The flag is set before the server call, so further taps on the commit bar while a
        // request is pending send nothing.
        if (isCommitAnswer) {
            return;
        }
        //开始上传
        isCommitAnswer = true;
        mProgressBar.setVisibility(View.VISIBLE);
        // Scoring is all or nothing: with answer "B", pick "B" sends 100 and pick "C" sends 0.
        // TextUtils.equals also treats two nulls as equal.
        final boolean isCorrect = TextUtils.equals(mInfoBean.getAnswer(), mUserAnswer);
        commitChooseToServer(mInfoBean, isCorrect, isCorrect ? 100 : 0, mUserAnswer, new PointStatusListener() {

            @Override
            public void syncFinish(final boolean success) {
                FileLogUtils.i(LOG_TAG, "commitAnswer syncFinish " + success);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressBar.setVisibility(View.GONE);
                        // On success the commit bar goes away; a correct pick turns green and the
                        // bottom bar is hidden, so no show-answer or next button is offered.
                        if (success) {
                            mLayoutCommitAnswer.setVisibility(View.GONE);
                            if (isCorrect) {
                                tvOption.setBackgroundResource(R.drawable.shape_solid_3ad56f_12_left);
                                tvContent.setBackgroundResource(R.drawable.shape_solid_d8f7e2_12_right);
                                mLayoutBottom.setVisibility(View.GONE);
                            } else {
                                //将正确答案显示出来
                                for (int i = 0; i < mTvOptionList.size(); i++) {
                                    // The correct row is found by matching each option label with
                                    // the answer: with answer "B" and pick "C", row B turns green
                                    // here and row C turns red below. Because the lists share
                                    // indexes, i also selects the matching content view.
                                    TextView tvRightOption = mTvOptionList.get(i);
                                    if (TextUtils.equals(mInfoBean.getAnswer(), tvRightOption.getText())) {
                                        TextView tvRightContent = mTvContentList.get(i);
                                        tvRightOption.setTextColor(Color.WHITE);
                                        tvRightOption.setBackgroundResource(R.drawable.shape_solid_3ad56f_12_left);
                                        tvRightContent.setBackgroundResource(R.drawable.shape_solid_d8f7e2_12_right);
                                    }
                                }

                                // The wrong pick never matches the answer, so the loop leaves it
                                // alone and it is coloured red here.
                                tvOption.setBackgroundResource(R.drawable.shape_solid_ff6268_12_left);
                                tvContent.setBackgroundResource(R.drawable.shape_solid_ffe0e1_12_right);
                                mLayoutBottom.setVisibility(View.VISIBLE);
                                mTvShowAnswer.setVisibility(View.VISIBLE);
                                mTvShowNext.setVisibility(View.VISIBLE);
                            }
                        } else {
                            // A failed sync clears the flag but leaves the selection and commit
                            // bar in place, so the pupil can pick again or resubmit.
                            isCommitAnswer = false;
                        }
                    }
                });
            }
        });
    }

    /**
     * Opens the bottom bar with only the commit control showing; show-answer and next reappear
     * only after a wrong answer is synced.
     */
    private void showCommitAnswer(final TextView tvOption, final TextView tvContent) {
        mLayoutBottom.setVisibility(View.VISIBLE);
        mLayoutCommitAnswer.setVisibility(View.VISIBLE);
        mTvShowAnswer.setVisibility(View.GONE);
        mTvShowNext.setVisibility(View.GONE);
        mLayoutCommitAnswer.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                commitAnswer(tvOption, tvContent);
            }
        });
    }

    /**
     * 显示答案
     */
    private void showAnswerView() {
        // The panel shows the pupil's label in green with the right icon when it equals the
        // answer, otherwise in red with the wrong icon, followed by the correct label.
        isShowAnswer = true;
        mTvShowAnswer.setText(getString(R.string.str_hide_answer));
        MissionUtils.getInstance().showAnswerView(getContext(), mLayoutAnswer);
        mTvMyAnswer.setText(mUserAnswer);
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
     * 隐藏答案
     */
    private void hideAnswerView() {
        isShowAnswer = false;
        mTvShowAnswer.setText(getString(R.string.str_check_answer));
        MissionUtils.getInstance().hideAnswerView(getContext(), mLayoutAnswer);
    }

    @Override
    protected void getAutoPlayAudioEvent(AutoPlayAudioEvent event) {
        // Audio events carry an entity order, and only the one matching this question's entry is
        // handled; the null checks skip events that arrive before initView or initData.
        if (mIvQuestionAudio != null && mInfoBean != null && StringUtils.equals2Str(event.getEntityOrder(), mInfoBean.getEntityOrder())) {
            // A reset event returns the icon to its resting image; any other event starts the
            // playing animation.
            if (event.isReset()) {
                resetOriginalAudio(mIvQuestionAudio);
            } else {
                startPlayAnimation(mIvQuestionAudio);
            }
        }
    }
}
