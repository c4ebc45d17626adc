/*
 * Shows a finished fill-in-the-letters question for review, setting the pupil's letters against
 * the correct ones. initData takes the first info entry and reveals the audio icon for the two
 * listen types. It then walks the stem to collect the letters at blank positions from both the
 * content and the pupil's choice, and hands the positions and both strings to ComplementWordView.
 * The show-answer button toggles a panel in which showAnswerView colours each of the pupil's
 * letters by whether it matches the correct letter at the same index.
 */
package com.zaltator.pupil.ui.frg;

import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.main.BaseMissionAnswerFragment;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CircleImageView;
import com.zaltator.pupil.widget.ComplementWordView;

import java.util.ArrayList;
import java.util.List;

public class MissionComplementWordAnswerFrg extends BaseMissionAnswerFragment {
    private QuestionBean.InfoBean mInfoBean;
    private TextView mTvQuestionText;
    private ImageView mIvQuestionAudio;
    private TextView mTvQuestionBean;
    private TextView mTvQuestionTitle;
    private CircleImageView mCivQuestionImage;
    private ComplementWordView mComplementWordView;
    private TextView mTvShowAnswer;
    private TextView mTvMyAnswer;
    private TextView mTvRightAnswer;
    private ImageView mIvAnswerDuck;
    private LinearLayout mLayoutAnswer;
    private boolean isShowAnswer;

    /**
     * Both start as the full strings from the info entry, and initData replaces them with only the
     * letters at blank positions; the empty defaults remain if no question bean is present.
     */
    private String mUserAnswer = "";
    private String mCorrectAnswer = "";

    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.frg_mission_complement_word_answer);
    }

    @Override
    public void initView() {
        mTvQuestionText = (TextView) mRootView.findViewById(R.id.tv_question_text);
        mCivQuestionImage = (CircleImageView) mRootView.findViewById(R.id.civ_question_image);
        mIvQuestionAudio = (ImageView) mRootView.findViewById(R.id.iv_question_audio);
        mIvAnswerDuck = (ImageView) mRootView.findViewById(R.id.iv_answer_duck);

        mComplementWordView = (ComplementWordView) mRootView.findViewById(R.id.complement_word_view);
        mTvQuestionBean = (TextView) mRootView.findViewById(R.id.tv_question_type);
        mTvQuestionTitle = (TextView) mRootView.findViewById(R.id.tv_question_title);

        mTvShowAnswer = (TextView) mRootView.findViewById(R.id.tv_show_answer);
        mTvMyAnswer = (TextView) mRootView.findViewById(R.id.tv_my_answer);
        mTvRightAnswer = (TextView) mRootView.findViewById(R.id.tv_right_answer);
        mLayoutAnswer = (LinearLayout) mRootView.findViewById(R.id.layout_answer);


        mIvQuestionAudio.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // The check keeps a tap before initData from reading a null entry.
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
        QuestionBean questionBean = getQuestionBean();
        if (questionBean != null) {
            List<QuestionBean.InfoBean> infoList = questionBean.getInfo();
            // Only the first info entry is used; an empty list throws IndexOutOfBoundsException
            // here.
            mInfoBean = infoList.get(0);
            mUserAnswer = mInfoBean.getUserChoose();
            mCorrectAnswer = mInfoBean.getAnswer();

            mTvQuestionBean.setText(questionBean.getTypeName());
            mTvQuestionTitle.setText(questionBean.getDescription());
            // All three stimulus views start hidden, and only the audio icon is revealed, for the
            // two listen types; the text and image views stay hidden for every type.
            mTvQuestionText.setVisibility(View.GONE);
            mCivQuestionImage.setVisibility(View.GONE);
            mIvQuestionAudio.setVisibility(View.GONE);
            int questionType = questionBean.getType();
            switch (questionType) {
                case EtsConstant.QUESTION_WORD_SORT_LISTEN:
                case EtsConstant.QUESTION_WORK_SPELL_LISTEN:
                    mIvQuestionAudio.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }


            String content = mInfoBean.getContent();
            String option = mInfoBean.getOption();
            // Each {blank} marker collapses to a single '*', so a stem position lines up with the
            // same position in content. Stem "c{blank}t" becomes "c*t"; with content "cat" and
            // choice "cut", index 1 yields correct "a", user "u" and index list [1].
            String tempStem = questionBean.getStem().replace("{blank}", "*");

            StringBuffer correctBuffer = new StringBuffer();
            StringBuffer userBuffer = new StringBuffer();
            ArrayList<Integer> indexList = new ArrayList<>();
            // If content or the user's choice is null or shorter than the stem, blanks past its end
            // are left out of that buffer. Any other exception is only logged.
            try {
                for (int i = 0; i < tempStem.length(); i++) {
                    if (TextUtils.equals("" + tempStem.charAt(i), "*")) {
                        if (content != null && i < content.length()) {
                            correctBuffer.append(content.charAt(i));
                            // A user letter is appended only right after a correct letter at the
                            // same index, so the user string is never longer than the correct
                            // string. showAnswerView relies on this when it indexes the correct
                            // answer by the user's positions.
                            if (mUserAnswer != null && i < mUserAnswer.length()) {
                                userBuffer.append(mUserAnswer.charAt(i));
                            }
                            indexList.add(i);
                        }
                    }
                }
            } catch (Exception e) {
                FileLogUtils.i(LOG_TAG, "initData,Exception: tempStem = " + tempStem + ",content = " + content + ",mUserAnswer = " + mUserAnswer);
            }
            mCorrectAnswer = correctBuffer.toString();
            mUserAnswer = userBuffer.toString();
            FileLogUtils.i(LOG_TAG, "initData: tempStem = " + tempStem + ",mCorrectAnswer = " + mCorrectAnswer);

            mComplementWordView.setIndexList(indexList);
            mComplementWordView.setSource(content, mCorrectAnswer, option);
            // Here two empty strings count as right, while showAnswerView also requires a
            // non-empty answer; a stem with no collected blanks can therefore be marked right here
            // but get the wrong icon in the panel.
            boolean isRight = TextUtils.equals(mUserAnswer, mCorrectAnswer);
            mComplementWordView.checkAnswer(isRight, mUserAnswer, mCorrectAnswer);
        }
    }

    private void showAnswerView() {
        // The nulls are replaced so the length loop and the span building below work on real
        // strings.
        if (mUserAnswer == null) {
            mUserAnswer = "";
        }
        if (mCorrectAnswer == null) {
            mCorrectAnswer = "";
        }
        isShowAnswer = true;
        mTvShowAnswer.setText(getString(R.string.str_hide_answer));
        MissionUtils.getInstance().showAnswerView(getContext(), mLayoutAnswer);
        boolean isRight = !TextUtils.isEmpty(mUserAnswer) && TextUtils.equals(mUserAnswer, mCorrectAnswer);
        mIvAnswerDuck.setBackgroundResource(isRight ? R.mipmap.ic_answer_right : R.mipmap.ic_answer_wrong);

        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(mUserAnswer);
        ForegroundColorSpan mSpan;
        // Letters are compared position by position: correct "ae" against user "ay" colours 'a'
        // green and 'y' red.
        for (int i = 0; i < mUserAnswer.length(); i++) {
            if (TextUtils.equals(mUserAnswer.substring(i, i + 1), mCorrectAnswer.substring(i, i + 1))) {
                mSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_score_excellent));
                style.setSpan(mSpan, i, i + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            } else {
                mSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(), R.color.color_score_bad));
                style.setSpan(mSpan, i, i + 1, Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        mTvMyAnswer.setMovementMethod(LinkMovementMethod.getInstance());
        mTvMyAnswer.setText(style);

        // The correct answer shown here holds only the blank letters collected in initData, not
        // the whole word.
        mTvRightAnswer.setText(mCorrectAnswer);
    }

    private void hideAnswerView() {
        // Reverses showAnswerView: it restores the button label and collapses the panel through
        // MissionUtils.
        isShowAnswer = false;
        mTvShowAnswer.setText(getString(R.string.str_check_answer));
        MissionUtils.getInstance().hideAnswerView(getContext(), mLayoutAnswer);
    }
}
