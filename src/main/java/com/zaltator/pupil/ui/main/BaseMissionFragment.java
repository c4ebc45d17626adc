/*
 * Base fragment for question pages hosted by MissionExamAct, adding recording, answer submission
 * and paging to the answer-page pattern. getQuestionBean resolves the page's question from the
 * host list and also sets currentPage and lastOne, which isLastOne, setNextText and
 * showNextQuestion read later, so it must run before them. Playback goes through the host's audio
 * helper, and when sound starts while the host reports a recording or point in progress it is
 * stopped at once. RecordStatusBean and AutoPlayAudioEvent arriving over EventBus are forwarded to
 * overridable hooks, with registration lasting from onCreateView to onDestroyView.
 */
package com.zaltator.pupil.ui.main;

import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnAudioPlayStateChanageListener;
import com.zaltator.pupil.listener.PointStatusListener;
import com.zaltator.pupil.logic.AudioPlayHelper;
import com.zaltator.pupil.model.event.AutoPlayAudioEvent;
import com.zaltator.pupil.model.event.RecordStatusBean;
import com.zaltator.pupil.model.event.TestEvent;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.learn.mission.MissionExamAct;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.MissionUtils;
import com.zaltator.pupil.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public abstract class BaseMissionFragment extends Fragment {

    /**
     * Runtime simple class name set by initLogTag before super.onCreate, so lifecycle and playback
     * logs carry the subclass name.
     */
    protected String LOG_TAG = "";
    protected View mRootView;
    /**
     * Index accepted by the last successful bounds check in getQuestionBean; 0 until then.
     */
    private int currentPage = 0;
    /**
     * True when currentPage is the final index of the host's question list; false until
     * getQuestionBean has run.
     */
    private boolean lastOne = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initLogTag();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so the handlers below receive events only
        // while the view exists.
        EventBus.getDefault().register(this);

        // getFrgView receives neither inflater nor container and must build the view on its own.
        mRootView = getFrgView();

        return mRootView;
    }

    /**
     * 设置framgent布局
     */
    public abstract View getFrgView();

    /**
     * 初始化初图和控件
     */
    public void initView() {

    }

    /**
     * 初始化数据
     */
    public void initData() {

    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView precedes initData, and both run only after the host activity exists, so host
        // lookups can succeed here.
        initView();
        initData();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);

        super.onDestroyView();
    }

    /**
     * Logs the key string of a TestEvent and does nothing else.
     */
    public void onEventMainThread(TestEvent event) {
        FileLogUtils.i(LOG_TAG, "onEventMainThread TestEvent " + event.getKeyStr());
    }

    /**
     * These main-thread handlers forward events to protected hooks that are empty here, so only
     * subclasses overriding them react.
     */
    public void onEventMainThread(RecordStatusBean event) {

        getRecordStatusEvent(event);
    }

    public void onEventMainThread(AutoPlayAudioEvent event) {
        getAutoPlayAudioEvent(event);
    }

    /**
     * Keeps the text after the last dot of the class name, e.g. "a.b.ReadFragment" gives
     * "ReadFragment"; without a dot lastIndexOf returns -1 and the full name is kept. The fixed
     * fallback is used only if the result is empty.
     */
    public void initLogTag() {
        String logtagStr = "";
        try {
            logtagStr = getClass().getName();
            logtagStr = logtagStr.substring(logtagStr.lastIndexOf(".") + 1);
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtils.strEmpty(logtagStr)) {
            LOG_TAG = "BaseMissionFragment";
        } else {
            LOG_TAG = logtagStr;
        }
    }

    /**
     * 获取当前问题实体
     */
    public QuestionBean getQuestionBean() {

        // Stops at the first failure, logs the reason and returns null: no arguments, no
        // MissionExamAct host, no question list, index out of range, a null entry, or an empty
        // info list.
        Bundle arguments = getArguments();
        if (arguments == null) {

            FileLogUtils.i(LOG_TAG, "getQuestionBean arguments == null");

            return null;
        }

        //获取问题索引
        int position = arguments.getInt("key_question_index");

        //题目详情页
        MissionExamAct missionAct = getMissionExamAct();
        if (missionAct == null) {

            FileLogUtils.i(LOG_TAG, "getQuestionBean missionAct == null");

            return null;
        }

        List<QuestionBean> questionData = missionAct.getQuestionData();
        if (questionData == null) {

            FileLogUtils.i(LOG_TAG, "getQuestionBean questionData == null");

            return null;
        }
        // An absent "key_question_index" reads as 0 through Bundle.getInt; an index equal to the
        // list size, e.g. 5 of 5, fails here and leaves currentPage and lastOne untouched.
        if (position < 0 || position >= questionData.size()) {

            FileLogUtils.i(LOG_TAG, "getQuestionBean position = " + position + ", size = " + questionData.size());

            return null;
        }

        //设置当前页
        currentPage = position;
        //最后一页
        lastOne = currentPage + 1 == questionData.size();

        // currentPage and lastOne are already updated, so a null or empty entry still moves them.
        // Example: with 5 questions and index 4, lastOne becomes true because 4 + 1 equals 5.
        QuestionBean questionBean = questionData.get(position);
        if (questionBean == null) {

            FileLogUtils.i(LOG_TAG, "getQuestionBean questionBean == null");

            return null;
        }
        // An entry with an empty info list counts as unusable and yields null.
        if (questionBean.getInfo().size() == 0) {

            FileLogUtils.i(LOG_TAG, "getQuestionBean info == null");

            return null;
        }

        return questionBean;
    }

    /**
     * Yellow style with a mipmap resting image; entityOrder, here and in the other play methods,
     * only appears in log lines.
     */
    protected void playAudioYellow(ImageView imageView, String entityOrder, String audioUrl) {

        int selectorId = R.mipmap.ic_play_audio_yellow_2;
        int animationId = R.drawable.animation_play_audio_yellow;

        playAudio(imageView, entityOrder, audioUrl, selectorId, animationId);
    }

    /**
     * White style; startPlayAnimationWhite and resetOriginalAudioWhite use the same white pair.
     */
    protected void playAudioWhite(ImageView imageView, String entityOrder, String audioUrl) {

        int selectorId = R.drawable.selector_play_audio_white;
        int animationId = R.drawable.animation_play_audio_white;

        playAudio(imageView, entityOrder, audioUrl, selectorId, animationId);
    }

    /**
     * Default style matching startPlayAnimation(ImageView) and resetOriginalAudio(ImageView).
     */
    protected void playAudio(ImageView imageView, String entityOrder, String audioUrl) {

        int selectorId = R.drawable.selector_play_audio;
        int animationId = R.drawable.animation_play_audio;

        playAudio(imageView, entityOrder, audioUrl, selectorId, animationId);
    }

    /**
     * 播放原音音频
     */
    protected void playAudio(final ImageView imageView,
                             final String entityOrder, String audioUrl,
                             final int selectorId, final int animationId) {

        // Only URLs accepted by StringUtils.isNetRecord are played; other values return before any
        // icon change.
        if (!StringUtils.isNetRecord(audioUrl)) {
            return;
        }

        try {

            //题目详情页
            final MissionExamAct activity = (MissionExamAct) getActivity();
            // A host of another type makes the cast throw, caught below, and a detached fragment
            // gets null; in both cases nothing plays.
            if (activity != null) {

                // The volume check runs before the animation starts and before play is requested.
                MissionUtils.getInstance().checkAudioVolume();

                imageView.setImageResource(animationId);
                final AnimationDrawable audioDrawable = (AnimationDrawable) imageView.getDrawable();
                // Stopping first lets start replay from the first frame, because start is ignored
                // on an animation that is already running.
                if (audioDrawable.isRunning()) {
                    audioDrawable.stop();
                }
                audioDrawable.start();

                Uri uri = Uri.parse(audioUrl);

                // "audioPlay1" marks the request and "audioPlay2" the start callback, both tagged
                // with entityOrder, so the two can be matched in the log.
                FileLogUtils.i(LOG_TAG, "audioPlay1 playAudio " + entityOrder);

                activity.getAudioPlayHelper().play(uri, new OnAudioPlayStateChanageListener() {

                    @Override
                    public void onMediaPlayStart() {

                        FileLogUtils.i(LOG_TAG, "audioPlay2 playAudio " + entityOrder);

                        try {

                            // If the host reports a recording or point in progress when sound
                            // begins, playback is halted through AudioPlayHelper.getInstance() and
                            // the icon returns to rest, so this audio does not keep playing
                            // alongside it.
                            if (isHasRecordOrPoint()) {

                                //停止当前播放
                                AudioPlayHelper.getInstance().stop();

                                //停止动图
                                audioDrawable.stop();

                                //设置播放状态
                                imageView.setImageResource(selectorId);
                            }
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onMediaPlayError(int what, int extra) {

                        try {

                            // Error and completion both stop the frames and restore selectorId.
                            audioDrawable.stop();
                            imageView.setImageResource(selectorId);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleteListener() {

                        try {

                            audioDrawable.stop();
                            imageView.setImageResource(selectorId);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void playUserAudio(ImageView imageView, String entityOrder, String audioUrl) {

        // Default pair: the stop selector shows while the recording plays, the play selector once
        // it ends or fails.
        int startId = R.drawable.selector_record_user_stop;
        int stopId = R.drawable.selector_record_user_play;
        playUserAudio(imageView, entityOrder, audioUrl, startId, stopId);
    }

    /**
     * 播放磁盘中的录音
     */
    protected void playUserAudio(final ImageView imageView,
                                 final String entityOrder, String audioUrl,
                                 final int startId, final int stopId) {

        try {

            Uri uri = null;
            // Lookup order: a network record URL as is, then audioUrl as a file path, then
            // audioUrl as a name under FileDirUtils.getCacheRecordDir(); if none matches, uri
            // stays null and nothing happens.
            if (StringUtils.isNetRecord(audioUrl)) {
                uri = Uri.parse(audioUrl);
            } else {
                //检测录音文件是否存在
                File file = new File(audioUrl);
                if (file.exists()) {
                    uri = Uri.fromFile(file);
                } else {
                    //录音缓存目录下的地址
                    file = new File(FileDirUtils.getCacheRecordDir(), audioUrl);
                    if (file.exists()) {
                        uri = Uri.fromFile(file);
                    }
                }
            }

            if (uri != null) {

                //题目详情页
                final MissionExamAct activity = (MissionExamAct) getActivity();
                if (activity != null) {

                    // Same volume check as playAudio, made only once a URI and a MissionExamAct
                    // host have been found.
                    MissionUtils.getInstance().checkAudioVolume();

                    FileLogUtils.i(LOG_TAG, "audioPlay1 playUserAudio " + entityOrder);

                    activity.getAudioPlayHelper().play(uri, new OnAudioPlayStateChanageListener() {

                        @Override
                        public void onMediaPlayStart() {

                            FileLogUtils.i(LOG_TAG, "audioPlay2 playUserAudio " + entityOrder);

                            try {

                                // When a recording or point is active as playback begins, playback
                                // is stopped and stopId is shown; otherwise startId marks the
                                // recording as playing.
                                if (isHasRecordOrPoint()) {

                                    //停止当前播放
                                    AudioPlayHelper.getInstance().stop();

                                    imageView.setImageResource(stopId);
                                } else {
                                    imageView.setImageResource(startId);
                                }
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMediaPlayError(int what, int extra) {

                            try {

                                // Error and completion both return the icon to stopId.
                                imageView.setImageResource(stopId);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onCompleteListener() {

                            try {

                                imageView.setImageResource(stopId);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Recording is handled by the host; without a MissionExamAct host this and stopRecord do
     * nothing.
     */
    public void startRecord(QuestionBean.InfoBean infoBean) {

        MissionExamAct missionAct = getMissionExamAct();
        if (missionAct != null) {
            missionAct.startRecord(infoBean);
        }
    }

    public void stopRecord() {

        MissionExamAct missionAct = getMissionExamAct();
        if (missionAct != null) {
            missionAct.stopRecord();
        }
    }

    /**
     * Delegates to the host and is skipped when no host is found.
     */
    public void stopPlay() {

        MissionExamAct missionAct = getMissionExamAct();
        if (missionAct != null) {
            missionAct.stopPlay();
        }
    }

    /**
     * 获取题目详情页
     */
    public MissionExamAct getMissionExamAct() {

        // getContext is null once detached, and a host of another type makes the cast throw; both
        // give null, which each caller in this class checks.
        MissionExamAct missionExamAct = null;
        try {
            missionExamAct = (MissionExamAct) getContext();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return missionExamAct;
    }

    /**
     * Hook for RecordStatusBean events; empty by default.
     */
    protected void getRecordStatusEvent(RecordStatusBean event) {

    }

    /**
     * Hook for AutoPlayAudioEvent events; empty by default.
     */
    protected void getAutoPlayAudioEvent(AutoPlayAudioEvent event) {

    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void commitChooseToServer(QuestionBean.InfoBean infoBean, boolean isCorrect, int realScore, String userChoose, PointStatusListener pointStatusListener) {

        // Without a host the listener is still told syncFinish(false), so the caller gets a failed
        // result instead of none; a null listener is skipped.
        MissionExamAct missionAct = getMissionExamAct();
        if (missionAct != null) {
            missionAct.commitChooseToServer(infoBean, isCorrect, realScore, userChoose, pointStatusListener);
        }
        else if (pointStatusListener != null) {
            pointStatusListener.syncFinish(false);
        }
    }

    public void showNextQuestion() {

        // Relies on lastOne from getQuestionBean; if that has not run, lastOne is false and the
        // host is asked to scroll.
        FileLogUtils.i(LOG_TAG, "showNextQuestion " + getCurrentPage() + " isLastOne = " + isLastOne());

        MissionExamAct missionAct = getMissionExamAct();
        if (missionAct != null) {

            //最后一页
            if (isLastOne()) {
                // On the final question jumpMissionAnswerAct is called instead of
                // scrollToNextPage; nothing happens without a host.
                missionAct.jumpMissionAnswerAct();
            }
            else {
                missionAct.scrollToNextPage();
            }
        }
    }

    /**
     * The label is "完成" (finish) on the last question and "下一题" (next question) otherwise, based
     * on lastOne as set by getQuestionBean.
     */
    public void setNextText(TextView tvNext) {

        //设置下一页按钮文字
        tvNext.setText(isLastOne() ? "完成" : "下一题");
    }

    public boolean isLastOne() {
        return lastOne;
    }

    /**
     * Animation-only helpers show the playing state without starting any audio; the matching
     * resetOriginalAudio calls restore the resting image.
     */
    public void startPlayAnimationWhite(ImageView imageView) {

        startPlayAnimation(imageView, R.drawable.animation_play_audio_white);
    }

    public void resetOriginalAudioWhite(ImageView imageView) {

        resetOriginalAudio(imageView, R.drawable.selector_play_audio_white);
    }

    public void startPlayAnimation(ImageView imageView) {

        startPlayAnimation(imageView, R.drawable.animation_play_audio);
    }

    public void resetOriginalAudio(ImageView imageView) {

        resetOriginalAudio(imageView, R.drawable.selector_play_audio);
    }

    /**
     * Same restart rule as playAudio: stop if running, then start from the first frame; a drawable
     * that is not an animation-list throws and is only printed.
     */
    public void startPlayAnimation(ImageView imageView, int animationId) {

        try {

            imageView.setImageResource(animationId);
            AnimationDrawable audioDrawable = (AnimationDrawable) imageView.getDrawable();
            if (audioDrawable.isRunning()) {
                audioDrawable.stop();
            }
            audioDrawable.start();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions, for example from a null ImageView, are caught and printed so callers continue.
     */
    public void resetOriginalAudio(ImageView imageView, int selectorId) {

        try {

            imageView.setImageResource(selectorId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the image that the default playUserAudio shows once playback ends.
     */
    public void resetRecordUserAudio(ImageView imageView) {

        try {

            imageView.setImageResource(R.drawable.selector_record_user_play);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when no MissionExamAct host is found, so the start callbacks then never
     * interrupt playback.
     */
    private boolean isHasRecordOrPoint() {

        boolean isHasRecordOrPoint = false;

        MissionExamAct missionExamAct = getMissionExamAct();
        if (missionExamAct != null) {
            isHasRecordOrPoint = missionExamAct.isHasRecordOrPoint();
        }

        return isHasRecordOrPoint;
    }
}
