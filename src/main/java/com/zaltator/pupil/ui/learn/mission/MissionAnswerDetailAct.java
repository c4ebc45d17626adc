/*
 * Pages through the questions handed over by the result screen, one adapter page per question,
 * opening at the passed index. A line progress bar shows the current page against the total, and
 * each page change stops the shared AudioPlayHelper so audio from the previous question stops.
 * Audio is also stopped in onStop and released in onDestroy. getAudioPlayHelper and
 * getQuestionData expose the helper and the list to other code.
 */
package com.zaltator.pupil.ui.learn.mission;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.MissionAnswerDetailAdapter;
import com.zaltator.pupil.listener.OnPageListener;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.logic.AudioPlayHelper;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.LineProgressAnim;

import java.util.List;

/**
 * 作业题目详解
 */
public class MissionAnswerDetailAct extends BaseActivity {

    private ViewPager mViewPager;
    private int mIndex;
    private AudioPlayHelper mAudioPlayHelper;
    private List<QuestionBean> mQuestionData;
    private LineProgressAnim mLineProgress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_mission_answer_detail);
        //设置全屏方式显示
        SystemBarUtils.getInstance().setFullScreenMode(this);
        initIntent();
        // Closes at once when no question list arrived.
        if (mQuestionData == null || mQuestionData.size() == 0) {
            FileLogUtils.i(LOG_TAG, "mQuestionData == null");
            finish();
        } else {
            initView();
            initData();
        }
    }

    private void initIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            // Defaults to 0 and is not range-checked here.
            mIndex = intent.getIntExtra("key_mission_question_index", 0);
            // Unchecked cast of the serialized list sent by MissionAnswerAct.
            mQuestionData = (List<QuestionBean>) intent.getSerializableExtra("key_question_data_list");
        }
        FileLogUtils.i(LOG_TAG, "mIndex = " + mIndex);
    }

    private void initView() {
        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mLineProgress = (LineProgressAnim) findViewById(R.id.line_progress);
        ImageView mIvBack = (ImageView) findViewById(R.id.iv_back);

        mIvBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                back();
            }
        });
    }

    private void initData() {
        mAudioPlayHelper = AudioPlayHelper.getInstance();

        MissionAnswerDetailAdapter mAdapter = new MissionAnswerDetailAdapter(getSupportFragmentManager(), mQuestionData);
        mViewPager.setAdapter(mAdapter);
        mViewPager.addOnPageChangeListener(new OnPageListener() {
            @Override
            public void onPageSelected(int position) {
                stopPlay();
                // Pager positions start at 0 and progress at 1, so page 0 of 5 shows 1 of 5.
                showTitleProgress(position + 1);
            }
        });

        // Progress is set by hand because selecting the page that is already current, such as
        // index 0, does not call onPageSelected.
        showTitleProgress(mIndex + 1);
        mViewPager.setCurrentItem(mIndex);
    }

    private void showTitleProgress(final int progress) {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                if (mLineProgress != null) {
                    int size = mQuestionData == null ? 0 : mQuestionData.size();
                    mLineProgress.setProg(size, progress);
                }
            }
        });
    }

    public void stopPlay() {
        if (AudioPlayHelper.getInstance() != null) {
            AudioPlayHelper.getInstance().stop();
        }
    }

    public AudioPlayHelper getAudioPlayHelper() {
        // Fetches the singleton lazily in case initData has not run.
        if (mAudioPlayHelper == null) {
            mAudioPlayHelper = AudioPlayHelper.getInstance();
        }
        return mAudioPlayHelper;
    }

    public List<QuestionBean> getQuestionData() {
        return mQuestionData;
    }

    @Override
    protected void onStop() {
        super.onStop();

        //暂停播放
        AudioPlayHelper.getInstance().stop();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared player before the base class tears down.
        AudioPlayHelper.getInstance().release();
        super.onDestroy();
    }
}
