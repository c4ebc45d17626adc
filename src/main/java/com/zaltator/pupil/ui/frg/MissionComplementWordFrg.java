/*
 * Shows one fill-in-the-blank word question and takes it from filling in through grading. initData
 * takes the question's first info entry, works out which stem positions are blanks and which
 * characters belong in them, and hands these to the ComplementWordView. When the view reports a
 * finished answer, the submit bar appears. commitAnswer rebuilds the stem with the user's
 * characters and sends it with a score of 100 or 0. After a successful sync the view marks the
 * answer, and a wrong answer also brings up the check-answer and next buttons, where check-answer
 * toggles a panel that colours each typed character against the expected one.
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
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.listener.PointStatusListener;
import com.zaltator.pupil.model.event.AutoPlayAudioEvent;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.main.BaseMissionFragment;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.CircleImageView;
import com.zaltator.pupil.widget.ComplementWordView;

import java.util.ArrayList;

public class MissionComplementWordFrg extends BaseMissionFragment {

    /**当前题目*/
    private QuestionBean mQuestionBean;
    /**小题目*/
    private QuestionBean.InfoBean mInfoBean;

    //--------------------------------------------视图-----------------------------------------------------------

    /**题目*/
    private TextView mTvQuestionBean;
    /**问题*/
    private TextView mTvQuestionTitle;
    /**提交答案布局*/
    private RelativeLayout mLayoutCommitAnswer;
    /**展示答案*/
    private TextView mTvShowAnswer;
    /**展示下一题*/
    private TextView mTvShowNext;
    /**题目文本*/
    private TextView mTvQuestionText;
    /**问题图片*/
    private CircleImageView mCivQuestionImage;
    /**问题语音*/
    private ImageView mIvQuestionAudio;
    /**鸭子图标*/
    private ImageView mIvAnswerDuck;
    /**我的答案*/
    private TextView mTvMyAnswer;
    /**正确答案*/
    private TextView mTvRightAnswer;
    /**解析答案*/
    private TextView mTvAnalysisAnswer;
    /**底部布局*/
    private LinearLayout mLayoutBottom;
    /**包含答案的容器*/
    private LinearLayout mLayoutAnswer;
    /**加载进度*/
    private ProgressBar mProgressBar;


    /**填词视图*/
    private ComplementWordView mComplementWordView;

    /**题目类型*/
    private int mQuestionType;

    /**用户答案*/
    private String mUserAnswer;
    /**正确答案*/
    private String mCorrectAnswer;



    @Override
    public View getFrgView() {
        return UIUtils.getViewByLayoutId(R.layout.layout_mission_complement_word);
    }

    @Override
    public void initView() {
        mTvQuestionText = (TextView)mRootView.findViewById(R.id.tv_question_text);
        mCivQuestionImage = (CircleImageView)mRootView.findViewById(R.id.civ_question_image);
        mIvQuestionAudio = (ImageView)mRootView.findViewById(R.id.iv_question_audio);
        mIvAnswerDuck = (ImageView)mRootView.findViewById(R.id.iv_answer_duck);
        mComplementWordView = (ComplementWordView)mRootView.findViewById(R.id.complement_word_view);
        mTvQuestionBean = (TextView)mRootView.findViewById(R.id.tv_question_type);
        mTvQuestionTitle = (TextView)mRootView.findViewById(R.id.tv_question_title);
        mLayoutCommitAnswer = (RelativeLayout)mRootView.findViewById(R.id.layout_commit_answer);
        mTvShowAnswer = (TextView)mRootView.findViewById(R.id.tv_show_answer);
        mTvShowNext = (TextView)mRootView.findViewById(R.id.tv_show_next);
        mTvMyAnswer = (TextView)mRootView.findViewById(R.id.tv_my_answer);
        mTvRightAnswer = (TextView) mRootView.findViewById(R.id.tv_right_answer);
        mTvAnalysisAnswer = (TextView)mRootView.findViewById(R.id.tv_analysis_answer);
        mLayoutBottom = (LinearLayout)mRootView.findViewById(R.id.layout_bottom);
        mLayoutAnswer = (LinearLayout)mRootView.findViewById(R.id.layout_answer);
        mProgressBar = (ProgressBar)mRootView.findViewById(R.id.progress_bar);

        // The view reports the characters the user placed; commitAnswer uses that string one
        // character per blank, and both commitAnswer and showAnswerView compare it with
        // mCorrectAnswer.
        mComplementWordView.setOnComplementViewListener(new ComplementWordView.OnComplementViewListener() {
            @Override
            public void onFinishAnswer(String userAnswer) {
                //完成填词
                mUserAnswer = userAnswer;
                showCommitAnswer();
            }

            @Override
            public void onHideCommitAnswer() {
                // This hides the whole bottom bar, so submit, check-answer and next all disappear
                // until showCommitAnswer makes the bar visible again.
                mLayoutBottom.setVisibility(View.GONE);
            }
        });

        // mInfoBean is only set in initData, so this click relies on initData having run with a
        // question.
        mIvQuestionAudio.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String msg) {
                //播放原声
                playAudio(mIvQuestionAudio,mInfoBean.getEntityOrder(),mInfoBean.getAudioUrl());
            }
        });
        mLayoutCommitAnswer.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String msg) {
                //提交答案
                commitAnswer(mInfoBean);
            }
        });
        // The same button both opens and closes the answer panel, and isShowAnswer tracks which
        // state is current.
        mTvShowAnswer.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String msg) {
                //查看答案
                if(isShowAnswer){
                    hideAnswerView();
                }else {
                    showAnswerView();
                }
            }
        });
        mTvShowNext.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View view, String msg) {
                //下一题
                showNextQuestion();
            }
        });
    }

    @Override
    public void initData() {
        // With no question nothing is filled in and mInfoBean stays null, which makes commitAnswer
        // return early.
        mQuestionBean = getQuestionBean();
        if(mQuestionBean != null){
            // Only the first info entry is read; it supplies the full answer content, the option
            // string, the audio URL and the entity order.
            mInfoBean = mQuestionBean.getInfo().get(0);
            mTvQuestionBean.setText(mQuestionBean.getTypeName());
            mTvQuestionTitle.setText(mQuestionBean.getDescription());
            // Text, image and audio are hidden by default; only the two listening types below
            // bring back the audio button.
            mTvQuestionText.setVisibility(View.GONE);
            mCivQuestionImage.setVisibility(View.GONE);
            mIvQuestionAudio.setVisibility(View.GONE);
            setNextText(mTvShowNext);

            mQuestionType = mQuestionBean.getType();
            //这两种题型显示原声按钮
            switch (mQuestionType){
                case EtsConstant.QUESTION_WORD_SORT_LISTEN:
                case EtsConstant.QUESTION_WORK_SPELL_LISTEN:
                    mIvQuestionAudio.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }

            String correctAnswer = mInfoBean.getContent();
            String wrong = mInfoBean.getOption();
            String stem = mQuestionBean.getStem();
            // Each {blank} placeholder becomes a single asterisk, so positions in tempStem line up
            // with the characters of the full answer in content. For example, stem "c{blank}t"
            // becomes "c*t", and with content "cat" the loop picks 'a' at index 1, giving
            // mCorrectAnswer "a" and indexs [1].
            String tempStem = stem.replace("{blank}","*");
            StringBuffer answer = new StringBuffer();
            ArrayList<Integer> indexs = new ArrayList<>();

            // If content is shorter than tempStem, charAt throws; the exception is only logged,
            // and the answer keeps the characters collected before it.
            try {
                for(int index = 0; index < tempStem.length(); index++){
                    if(TextUtils.equals(tempStem.charAt(index)+"","*")){
                        //记录空位上的正确字符
                        answer.append(correctAnswer.charAt(index));
                        indexs.add(index);
                    }
                }
            }catch (Exception e){
                FileLogUtils.i(LOG_TAG,"initData,Exception: tempStem = "+ tempStem+",content = "+correctAnswer);
            }

            mCorrectAnswer = answer.toString();
            FileLogUtils.i(LOG_TAG,"initData: tempStem = "+ tempStem+",mCorrectAnswer = "+mCorrectAnswer);
            // The view receives the blank positions, the full answer, only the blank characters,
            // and the option string.
            mComplementWordView.setIndexList(indexs);
            mComplementWordView.setSource(correctAnswer,mCorrectAnswer,wrong);
        }
    }


    /**
     * 显示提交按钮
     */
    private void showCommitAnswer() {
        // Submit is shown while check-answer and next are hidden, each time the view reports a
        // finished answer.
        mLayoutBottom.setVisibility(View.VISIBLE);
        mLayoutCommitAnswer.setVisibility(View.VISIBLE);
        mTvShowAnswer.setVisibility(View.GONE);
        mTvShowNext.setVisibility(View.GONE);
    }

    /**
     * 提交答案
     */
    private void commitAnswer(QuestionBean.InfoBean infoBean) {

        FileLogUtils.i(LOG_TAG,"commitAnswer: userAnswer = "+mUserAnswer+",correctAnswer = "+mCorrectAnswer);
        // Nothing is sent without an info entry, and in that case the progress bar is not shown.
        if(infoBean == null){
            FileLogUtils.i(LOG_TAG,"commitAnswer infoBean == null");
            return;
        }
        mProgressBar.setVisibility(View.VISIBLE);
        // Correctness is an exact match of the whole blank string, so one wrong character makes
        // the score 0.
        final boolean isCorrect = TextUtils.equals(mUserAnswer,mCorrectAnswer);

        String stem = mQuestionBean.getStem();
        String tempStem = stem.replace("{blank}","*");

        // The user's characters replace the asterisks in order, one per blank. Since each
        // replacement swaps one character for one, later indices stay valid. With tempStem "c*t"
        // and mUserAnswer "o", the submitted text is "cot".
        StringBuffer answer = new StringBuffer(tempStem);


        int userIndex = 0;//用户答案位置
        try {
            for(int index = 0; index < tempStem.length(); index++){
                if(TextUtils.equals(tempStem.charAt(index)+"","*")){
                    //完成填词
                    answer.replace(index,index + 1,mUserAnswer.substring(userIndex,userIndex+1));
                    userIndex++;
                }
            }
        }catch (Exception e){
            // A user answer that is null or shorter than the number of blanks makes substring
            // throw. This is logged, and the remaining asterisks are sent as they are.
            FileLogUtils.i(LOG_TAG,"commitAnswer,Exception: commitAnswer = "+ tempStem+",mUserAnswer = "+mUserAnswer);
        }


        String userAnswerTemp = answer.toString();

        // View changes in the callback are posted through UIUtils.runUiThread, so they run on the
        // UI thread whichever thread reports the sync.
        commitChooseToServer(infoBean,isCorrect,isCorrect?100:0,userAnswerTemp, new PointStatusListener() {
            @Override
            public void syncFinish(final boolean success) {

                FileLogUtils.i(LOG_TAG,"commitAnswer syncFinish "+success);
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if(success){
                            //同步成功
                            mProgressBar.setVisibility(View.GONE);
                            mLayoutCommitAnswer.setVisibility(View.GONE);
                            // The view marks the result itself; a correct answer gets no review or
                            // next buttons here.
                            mComplementWordView.checkAnswer(isCorrect,mCorrectAnswer);
                            //根据对错显示提示
                            if(!isCorrect){
                                mTvShowAnswer.setVisibility(View.VISIBLE);
                                mTvShowNext.setVisibility(View.VISIBLE);
                            }
                        }else {
                            // On a failed sync the submit bar stays visible, so the user can
                            // submit again.
                            mProgressBar.setVisibility(View.GONE);
                        }
                    }
                });

            }
        });
    }

    /**
     * 展示答案
     */
    private void showAnswerView() {
        isShowAnswer = true;
        mTvShowAnswer.setText(getString(R.string.str_hide_answer));
        MissionUtils.getInstance().showAnswerView(getContext(),mLayoutAnswer);

        // The duck icon shows right only for a non-empty answer equal to the expected one.
        boolean isCorrect = !TextUtils.isEmpty(mUserAnswer)
                && TextUtils.equals(mUserAnswer,mCorrectAnswer);
        mIvAnswerDuck.setBackgroundResource(isCorrect? R.mipmap.ic_answer_right:R.mipmap.ic_answer_wrong);
        //设置颜色
        SpannableStringBuilder colorAnswer = new SpannableStringBuilder();
        colorAnswer.append(mUserAnswer);

        // Each typed character is compared with the expected character at the same position and
        // coloured good or bad. This indexes mCorrectAnswer by mUserAnswer's positions, so both
        // are expected to have the same length. For user "ot" against correct "at", index 0 gets
        // the bad colour and index 1 the excellent one.
        for(int index = 0; index < mUserAnswer.length(); index++){
            boolean correct  = TextUtils.equals(mUserAnswer.substring(index,index+1),
                    mCorrectAnswer.substring(index,index+1));
            if(correct){
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.color_score_excellent));
                colorAnswer.setSpan(colorSpan,index,index + 1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }else {
                ForegroundColorSpan badColorSpan = new ForegroundColorSpan(ContextCompat.getColor(getContext(),R.color.color_score_bad));
                colorAnswer.setSpan(badColorSpan,index,index + 1,Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            }
        }

        mTvMyAnswer.setMovementMethod(LinkMovementMethod.getInstance());
        mTvMyAnswer.setText(colorAnswer);
        mTvRightAnswer.setText(mCorrectAnswer);


    }

    /**
     * 隐藏答案
     */
    private void hideAnswerView() {
        // Only the toggle, the button label and the panel are changed; the coloured answer text is
        // rebuilt on the next show.
        isShowAnswer = false;
        mTvShowAnswer.setText(getString(R.string.str_check_answer));
        MissionUtils.getInstance().hideAnswerView(getContext(),mLayoutAnswer);


    }

    /**
     * True while the answer panel is open; the check-answer click reads it to choose between
     * showing and hiding.
     */
    private boolean isShowAnswer;

    @Override
    protected void getAutoPlayAudioEvent(AutoPlayAudioEvent event) {
        // Events for other entity orders are ignored, as are any that arrive before the views and
        // the info entry are set up. A reset event restores the audio icon, and any other event
        // starts its playing animation.
        if(mIvQuestionAudio != null && mInfoBean != null
                && StringUtils.equals2Str(event.getEntityOrder(),mInfoBean.getEntityOrder())){
            if(event.isReset()){
                resetOriginalAudio(mIvQuestionAudio);
            }else {
                startPlayAnimation(mIvQuestionAudio);
            }
        }
    }
}
