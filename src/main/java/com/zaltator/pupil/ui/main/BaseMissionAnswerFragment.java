/*
 * Base fragment for question pages hosted by MissionAnswerDetailAct. Subclasses supply the view
 * through getFrgView, and initView then initData run once the host activity exists.
 * getQuestionBean reads the page index from the arguments, looks it up in the host's question list
 * and records it as currentPage. The play methods hand a URI to the host's audio helper and switch
 * an ImageView between an animated drawable and a resting image through the helper's callbacks.
 * The fragment is registered on the default EventBus only between onCreateView and onDestroyView.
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

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnAudioPlayStateChanageListener;
import com.zaltator.pupil.model.event.TestEvent;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.ui.learn.mission.MissionAnswerDetailAct;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.List;

public abstract class BaseMissionAnswerFragment extends Fragment {

    /**
     * Simple class name of the concrete subclass, set by initLogTag before super.onCreate so every
     * later lifecycle and playback log line carries it.
     */
    protected String LOG_TAG = "";
    protected View mRootView;
    /**
     * Index of the question last accepted by the bounds check in getQuestionBean; stays 0 until
     * that method runs.
     */
    private int currentPage = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        initLogTag();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        // Paired with the unregister in onDestroyView, so event handlers here receive events only
        // while the fragment's view exists.
        EventBus.getDefault().register(this);

        // getFrgView receives neither the inflater nor the container, so the subclass must build
        // the view on its own.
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
        // initView runs before initData, so data code can use views the subclass has set up; both
        // run after the host activity exists, so host lookups can succeed here.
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
     * Main-thread EventBus handler that only logs the event's key string.
     */
    public void onEventMainThread(TestEvent event) {
        FileLogUtils.i(LOG_TAG, "onEventMainThread TestEvent " + event.getKeyStr());
    }

    /**
     * Keeps the text after the last dot of the runtime class name, e.g. "a.b.QuizFragment" becomes
     * "QuizFragment"; with no dot lastIndexOf gives -1, so the whole name is kept. The fixed
     * fallback name is used only if the result comes out empty.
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
            LOG_TAG = "BaseMissionAnswerFragment";
        } else {
            LOG_TAG = logtagStr;
        }
    }

    /**
     * 获取当前问题实体
     */
    public QuestionBean getQuestionBean() {

        // Stops at the first failure, logs the reason and returns null: no arguments, no
        // MissionAnswerDetailAct host, no question list, index out of range, a null entry, or an
        // entry with an empty info list.
        Bundle arguments = getArguments();
        if (arguments == null) {

            FileLogUtils.i(LOG_TAG, "getQuestionBean arguments == null");

            return null;
        }

        //获取问题索引
        int position = arguments.getInt("key_question_index");

        //题目详情页
        MissionAnswerDetailAct missionAct = getMissionAct();
        if (missionAct == null) {

            FileLogUtils.i(LOG_TAG, "getQuestionBean missionAct == null");

            return null;
        }

        List<QuestionBean> questionData = missionAct.getQuestionData();
        if (questionData == null) {

            FileLogUtils.i(LOG_TAG, "getQuestionBean questionData == null");

            return null;
        }
        // Bundle.getInt yields 0 when the key is absent, so a fragment without an index resolves
        // the first question; an index equal to the size, e.g. 3 with three questions, is rejected
        // here and currentPage is left unchanged.
        if (position < 0 || position >= questionData.size()) {

            FileLogUtils.i(LOG_TAG, "getQuestionBean position = " + position + ", size = " + questionData.size());

            return null;
        }

        //设置当前页
        currentPage = position;

        // currentPage is already updated at this point, so it points at this index even when the
        // entry below turns out null or empty.
        QuestionBean questionBean = questionData.get(position);
        if (questionBean == null) {

            FileLogUtils.i(LOG_TAG, "getQuestionBean questionBean == null");

            return null;
        }
        // An entry whose info list is empty is treated the same as a missing one and yields null.
        if (questionBean.getInfo().size() == 0) {

            FileLogUtils.i(LOG_TAG, "getQuestionBean info == null");

            return null;
        }

        return questionBean;
    }

    /**
     * Yellow style: a mipmap icon is the resting image and a yellow animation plays during
     * playback.
     */
    protected void playAudioYellow(ImageView imageView, String audioUrl) {

        int selectorId = R.mipmap.ic_play_audio_yellow_2;
        int animationId = R.drawable.animation_play_audio_yellow;

        playAudio(imageView, audioUrl, selectorId, animationId);
    }

    /**
     * White style; resetOriginalAudioWhite restores the same white selector.
     */
    protected void playAudioWhite(ImageView imageView, String audioUrl) {

        int selectorId = R.drawable.selector_play_audio_white;
        int animationId = R.drawable.animation_play_audio_white;

        playAudio(imageView, audioUrl, selectorId, animationId);
    }

    /**
     * Default style; resetOriginalAudio(ImageView) restores the same selector.
     */
    protected void playAudio(ImageView imageView, String audioUrl) {

        int selectorId = R.drawable.selector_play_audio;
        int animationId = R.drawable.animation_play_audio;

        playAudio(imageView, audioUrl, selectorId, animationId);
    }


    /**
     * 播放原音音频
     */
    protected void playAudio(final ImageView imageView, String audioUrl, final int selectorId, final int animationId) {

        // Only URLs accepted by StringUtils.isNetRecord are played; any other value returns before
        // the icon changes.
        if (!StringUtils.isNetRecord(audioUrl)) {
            return;
        }

        try {

            //题目详情页
            final MissionAnswerDetailAct activity = (MissionAnswerDetailAct) getActivity();
            // A host of another type makes the cast throw, which the outer catch prints, and a
            // detached fragment gets null; in both cases nothing plays.
            if (activity != null) {

                imageView.setImageResource(animationId);
                // animationId must name an animation-list drawable, otherwise this cast throws and
                // the outer catch ends the method before playback is requested.
                final AnimationDrawable audioDrawable = (AnimationDrawable) imageView.getDrawable();
                // Stopping a running animation first lets start replay it from the first frame,
                // because start has no effect on an animation that is already running.
                if (audioDrawable.isRunning()) {
                    audioDrawable.stop();
                }
                audioDrawable.start();

                Uri uri = Uri.parse(audioUrl);
                activity.getAudioPlayHelper().play(uri, new OnAudioPlayStateChanageListener() {

                    @Override
                    public void onMediaPlayStart() {

                    }

                    @Override
                    public void onMediaPlayError(int what, int extra) {

                        try {

                            // On error the frames stop but the icon keeps the animation drawable;
                            // only completion swaps in selectorId.
                            audioDrawable.stop();
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCompleteListener() {

                        try {

                            // Completion stops the frames and restores the resting image passed in
                            // as selectorId.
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

    protected void playUserAudio(ImageView imageView, String audioUrl) {

        // Default pair: the stop selector shows while the recording plays and the play selector
        // once it ends or fails.
        int startId = R.drawable.selector_record_user_stop;
        int stopId = R.drawable.selector_record_user_play;
        playUserAudio(imageView, audioUrl, startId, stopId);
    }

    /**
     * 播放磁盘中的录音
     */
    protected void playUserAudio(final ImageView imageView, String audioUrl, final int startId, final int stopId) {

        try {

            Uri uri = null;
            // The URI is resolved in order: a network record URL as is, then audioUrl as a file
            // path, then audioUrl as a name inside FileDirUtils.getCacheRecordDir(); e.g. "r1.amr"
            // not found as a path is looked up as that cache directory plus "r1.amr".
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

            // If none of the three lookups matched, uri stays null and nothing plays or changes on
            // screen.
            if (uri != null) {

                //题目详情页
                MissionAnswerDetailAct activity = (MissionAnswerDetailAct) getActivity();
                if (activity != null) {

                    activity.getAudioPlayHelper().play(uri, new OnAudioPlayStateChanageListener() {

                        @Override
                        public void onMediaPlayStart() {

                            try {

                                // The icon switches to startId only once the helper reports that
                                // playback has begun, not when play is called.
                                imageView.setImageResource(startId);
                            }
                            catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onMediaPlayError(int what, int extra) {

                            try {

                                // Error and completion both restore stopId, so the button returns
                                // to its idle look either way.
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
     * Delegates to the host; does nothing when no MissionAnswerDetailAct host is found.
     */
    public void stopPlay() {

        MissionAnswerDetailAct missionAct = getMissionAct();
        if (missionAct != null) {
            missionAct.stopPlay();
        }
    }

    /**
     * 获取题目详情页
     */
    public MissionAnswerDetailAct getMissionAct() {

        // getContext is null once detached, and a host of another type makes the cast throw; both
        // cases return null, which each caller in this class checks.
        MissionAnswerDetailAct missionExamAct = null;
        try {
            missionExamAct = (MissionAnswerDetailAct) getContext();
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return missionExamAct;
    }

    /**
     * Reflects only the last successful bounds check in getQuestionBean; 0 before any call.
     */
    public int getCurrentPage() {
        return currentPage;
    }

    public void resetOriginalAudioWhite(ImageView imageView) {

        resetOriginalAudio(imageView, R.drawable.selector_play_audio_white);
    }

    public void resetOriginalAudio(ImageView imageView) {

        resetOriginalAudio(imageView, R.drawable.selector_play_audio);
    }

    /**
     * Shared reset behind both overloads above; exceptions, for example from a null ImageView, are
     * caught and printed so callers continue.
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
     * Restores the same image that the two-argument playUserAudio shows after playback ends.
     */
    public void resetRecordUserAudio(ImageView imageView) {

        try {

            imageView.setImageResource(R.drawable.selector_record_user_play);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
