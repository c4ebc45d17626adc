/*
 * Provides helpers for the mission (exercise) screens. They map a 0–100 average score onto
 * feedback images, sounds and star counts, and the 20/40/60/80/90 band cut-offs recur in several
 * of those methods. They also color question text from a scoring XML file, slide an answer panel
 * in and out, and turn a set list into the JSON that drives the mission map. The same question
 * list objects are edited in place by resetQuestionData and putSyncData2Local, and then read
 * through isQuestionComplete by getStartIndex and getMissionBackResult. The exam-type flags decide
 * the back-navigation tip and which sessions send or preload scores.
 */
package com.zaltator.pupil.utils;

import android.content.Context;
import android.media.AudioManager;
import android.net.Uri;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.CustomAnimationListener;
import com.zaltator.pupil.logic.AudioPlayHelper;
import com.zaltator.pupil.logic.ScoreTextManager;
import com.zaltator.pupil.model.bean.MissionMapBean;
import com.zaltator.pupil.model.bean.SyncPraciticeScoreBean;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.request.resource.SetListRes;
import com.zaltator.pupil.request.sync.SyncScoreBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MissionUtils {

    private final static String TAG = "LocationUtils";

    /**
     * Shared instance, created on the first getInstance call; it is public and non-final, so it
     * can also be assigned directly.
     */
    public static MissionUtils instance;

    /**
     * Creates the instance lazily on the first call and returns that same object on later calls;
     * there is no synchronization around the null check.
     */
    public static MissionUtils getInstance() {
        if (null == instance) {
            instance = new MissionUtils();
        }
        return instance;
    }

    /**
     * Moves the work onto the UI thread through UIUtils.runUiThread, because showFeedBackProgress1
     * changes the view's image, visibility and animation.
     */
    public void showFeedBackProgress(final ImageView mIvFeedBack, final int avgPoint) {
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                showFeedBackProgress1(mIvFeedBack, avgPoint);
            }
        });
    }

    /**
     * Picks a feedback image from the score bands: 20–39 poor, 40–59 fair, 60–79 good, 80–89
     * excellent, 90 and above amazing; for example, 75 shows the good image. The image then rises
     * and fades in, holds, and drops and fades out again. A null view does nothing.
     */
    private void showFeedBackProgress1(final ImageView mIvFeedBack, int avgPoint) {
        if (mIvFeedBack != null) {
            // Scores under 20 show only a toast and return before the visibility change, so the
            // view keeps whatever state it had before.
            if (avgPoint < 20) {
                UIUtils.showShortToast("大声朗读哦");
                return;
            }
            mIvFeedBack.setVisibility(View.VISIBLE);
            if (avgPoint < 40) {
                mIvFeedBack.setImageResource(R.mipmap.ic_mission_feedback_poor);
            } else if (avgPoint < 60) {
                mIvFeedBack.setImageResource(R.mipmap.ic_mission_feedback_fair);
            } else if (avgPoint < 80) {
                mIvFeedBack.setImageResource(R.mipmap.ic_mission_feedback_good);
            } else if (avgPoint < 90) {
                mIvFeedBack.setImageResource(R.mipmap.ic_mission_feedback_excellent);
            } else {
                mIvFeedBack.setImageResource(R.mipmap.ic_mission_feedback_amazing);
            }
            // fillAfter keeps the final transform, so the image stays raised and opaque after the
            // 200 ms run instead of snapping back to its layout position.
            AnimationSet animationSet1 = new AnimationSet(true);
            animationSet1.setFillAfter(true);
            // The arguments are fromX, toX, fromY and toY in pixels; dp2Px converts them, so the
            // image travels from 2dp below its spot to 102dp above it, 104dp in all.
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, DisplayUtils.dp2Px(2), -DisplayUtils.dp2Px(102));
            translateAnimation.setDuration(200);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            animationSet1.addAnimation(translateAnimation);
            animationSet1.addAnimation(alphaAnimation);
            mIvFeedBack.startAnimation(animationSet1);
            // The 1200 ms delay is counted from the start of the entry animation, so the image
            // rests at the top for about 1000 ms before it leaves.
            mIvFeedBack.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AnimationSet animationSet1 = new AnimationSet(true);
                        animationSet1.setFillAfter(true);
                        // Reverses the entry path. Because of fillAfter with alpha 0, the view
                        // ends up transparent while its visibility is still VISIBLE.
                        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, -DisplayUtils.dp2Px(102), DisplayUtils.dp2Px(2));
                        translateAnimation.setDuration(200);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
                        alphaAnimation.setDuration(200);
                        animationSet1.addAnimation(translateAnimation);
                        animationSet1.addAnimation(alphaAnimation);
                        mIvFeedBack.startAnimation(animationSet1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1200);

        }
    }

    /**
     * Uses the same enter, hold and leave pattern as the progress feedback, with a right or wrong
     * image: it slides up from 220dp below into place and returns there after 1200 ms. Unlike
     * showFeedBackProgress, it does not switch threads, so callers must already be on the UI
     * thread.
     */
    public void showFeedBackCorrect(final ImageView mIvFeedBack, boolean correct) {
        if (mIvFeedBack != null) {
            mIvFeedBack.setVisibility(View.VISIBLE);
            mIvFeedBack.setImageResource(correct ? R.mipmap.ic_mission_feedback_right : R.mipmap.ic_mission_feedback_wrong);
            AnimationSet animationSet1 = new AnimationSet(true);
            animationSet1.setFillAfter(true);
            TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, DisplayUtils.dp2Px(220), 0);
            translateAnimation.setDuration(200);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(200);
            animationSet1.addAnimation(translateAnimation);
            animationSet1.addAnimation(alphaAnimation);
            mIvFeedBack.startAnimation(animationSet1);
            mIvFeedBack.postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AnimationSet animationSet1 = new AnimationSet(true);
                        animationSet1.setFillAfter(true);
                        TranslateAnimation translateAnimation = new TranslateAnimation(0, 0, 0, DisplayUtils.dp2Px(220));
                        translateAnimation.setDuration(200);
                        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0f);
                        alphaAnimation.setDuration(200);
                        animationSet1.addAnimation(translateAnimation);
                        animationSet1.addAnimation(alphaAnimation);
                        mIvFeedBack.startAnimation(animationSet1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }, 1200);

        }
    }

    /**
     * When isRecord is true, chooses a sound with the same bands as the image feedback, and stays
     * silent below 20. Otherwise only a score of 100 or more counts as correct; for example, 99
     * plays wrong.mp3.
     */
    public void playExamAudio(boolean isRecord, int avgPoint) {
        String name = "";
        if (isRecord) {
            if (avgPoint < 20) {
                return;
            } else if (avgPoint < 40) {
                name = "poor.mp3";
            } else if (avgPoint < 60) {
                name = "fair.mp3";
            } else if (avgPoint < 80) {
                name = "good.mp3";
            } else if (avgPoint < 90) {
                name = "excellent.mp3";
            } else {
                name = "amzing.mp3";
            }
        } else {
            name = avgPoint >= 100 ? "correct.mp3" : "wrong.mp3";
        }
        // Sounds are looked up by name in the common material directory, and a missing file is
        // skipped silently rather than handed to the player.
        File audioFile = new File(FileDirUtils.getCommonMaterialDir(), name);
        if (audioFile.exists()) {
            AudioPlayHelper.getInstance().play(Uri.fromFile(audioFile));
        }
    }

    /**
     * Returns an empty string unless the item has a local scoring XML path that exists on disk.
     * bean is dereferenced without a null check, so it must be non-null.
     */
    public String getWordColorText(QuestionBean.InfoBean bean) {
        String content = "";
        String localXml = bean.getUserLocalXml();
        if (!StringUtils.strEmpty(localXml)) {
            File resXmlLocalFile = new File(localXml);
            if (resXmlLocalFile.exists()) {
                SyncPraciticeScoreBean scoreBean = new SyncPraciticeScoreBean();
                String questionText = bean.getContent();
                // dealResXmlFile fills scoreBean as an output parameter and returns the
                // random-type flag, which ScoreUtils needs to line the scored words up with the
                // question text.
                boolean isRandomType = ScoreTextManager.getInstance().dealResXmlFile(bean.getUserLocalXml(), bean.getMarkType(), scoreBean);
                content = ScoreUtils.getSimpleReadWordColorText(questionText, scoreBean, isRandomType);
            }
        }
        return content;
    }

    /**
     * Same flow as getWordColorText, but the result is colored per sentence, and a null bean
     * yields an empty string.
     */
    public String getSentenceColorText(QuestionBean.InfoBean bean) {
        String content = "";
        if (bean != null) {
            String localXml = bean.getUserLocalXml();
            if (!StringUtils.strEmpty(localXml)) {
                File resXmlLocalFile = new File(localXml);
                if (resXmlLocalFile.exists()) {
                    SyncPraciticeScoreBean scoreBean = new SyncPraciticeScoreBean();
                    String questionText = bean.getContent();
                    boolean isRandomType = ScoreTextManager.getInstance().dealResXmlFile(bean.getUserLocalXml(), bean.getMarkType(), scoreBean);
                    content = ScoreUtils.getSimpleReadSentenceColorText(questionText, scoreBean, isRandomType);
                }
            }
        }
        return content;
    }

    /**
     * The view is made visible before the bottom-to-top animation starts, so it is drawn while it
     * slides in; the 500 ms duration overrides whatever the animation resource sets.
     */
    public void showAnswerView(Context context, View view) {
        view.setVisibility(View.VISIBLE);
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_selecteitem_bottom2top_anim);
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    /**
     * GONE is set only in onAnimationEnd, so the panel stays visible while it slides down; setting
     * it earlier would hide it before the exit animation could be seen.
     */
    public void hideAnswerView(Context context, final View view) {
        Animation animation = AnimationUtils.loadAnimation(context, R.anim.pop_selecteitem_top2bottom_anim);
        animation.setAnimationListener(new CustomAnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                try {
                    view.setVisibility(View.GONE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        animation.setDuration(500);
        view.startAnimation(animation);
    }

    /**
     * Builds one map entry per set, in list order, with position i+1, and returns them as JSON; a
     * null or empty list gives "[]". Worked example: A passed with a complete score of 85, B not
     * passed and incomplete, C complete. A gets status 2 and 4 stars, B gets status 4 and then
     * clears lastUnPass, and C gets status 2. Had C been incomplete, it would get status 1 and be
     * disabled.
     */
    public String getMissionMapData(int currentUnitTag, List<SetListRes.SetBean> mSetBeans) {
        String data = "[]";
        if (mSetBeans == null || mSetBeans.size() == 0) {
            return data;
        }
        List<MissionMapBean> mapBeans = new ArrayList<>();
        // Stays true until a set with isPass false has been processed, so that set still goes
        // through the else branch and only the sets after it take the !lastUnPass branch.
        boolean lastUnPass = true;
        for (int i = 0; i < mSetBeans.size(); i++) {
            SetListRes.SetBean setBean = mSetBeans.get(i);
            // This starting value is always replaced: every branch of the if/else chain below
            // assigns missionStatusTemp.
            int missionStatusTemp = 5;
            int starNum = 0;
            int contentStatusTemp = 0;
            SetListRes.SetBean.ScoreBean scoreBean = setBean.getScore();
            if (scoreBean != null) {
                // A set counts as done (contentStatusTemp 1) and earns stars only when its
                // completion rate reaches EtsConstant.MAX_COMPLETE_PROG; otherwise it gets 0 stars
                // whatever its score.
                if (scoreBean.getCompleteRate() >= EtsConstant.MAX_COMPLETE_PROG) {
                    contentStatusTemp = 1;
                    starNum = getStarNum(scoreBean.getAvgPoint());
                }
            }
            int mId = StringUtils.parseInt(setBean.getId());
            if (setBean.isLock()) {
                missionStatusTemp = 3;
            } else if (!lastUnPass) {
                if (contentStatusTemp == 1 && !setBean.isEmptyQuestion()) {
                    missionStatusTemp = 2;
                } else {
                    missionStatusTemp = 1;
                }
            } else {
                if (setBean.isEmptyQuestion()) {
                    missionStatusTemp = 5;
                } else {
                    if (contentStatusTemp == 1) {
                        missionStatusTemp = 2;
                    } else {
                        missionStatusTemp = 4;
                    }
                }
            }
            if (!setBean.isPass()) {
                lastUnPass = false;
            }

            // Statuses 1, 3 and 5 produce disabled entries, and statuses 2 and 4 produce enabled
            // ones.
            int disableTemp;
            if (missionStatusTemp == 1
                    || missionStatusTemp == 3
                    || missionStatusTemp == 5) {
                disableTemp = 1;
            } else {
                disableTemp = 0;
            }
            int mUnitOrder = currentUnitTag;
            // The background tag depends only on currentUnitTag, so every entry in one call shares
            // it. It falls in 1..3 for non-negative tags, but Java's remainder makes -1 give 0.
            int countOrder = mUnitOrder % 3;
            int bgTag = countOrder + 1;
            MissionMapBean mapBean = new MissionMapBean(mId, (i + 1), disableTemp, missionStatusTemp, starNum, contentStatusTemp, bgTag);
            mapBeans.add(mapBean);
        }
        data = JsonUtils.toJson(mapBeans);
        return data;
    }

    /**
     * Maps the score bands to 0–5 stars; for example, 59 gives 2 and 90 gives 5. The starting
     * value of 1 is always overwritten.
     */
    private int getStarNum(int avgPoint) {
        int starNum = 1;
        if (avgPoint < 20) {
            starNum = 0;
        } else if (avgPoint < 40) {
            starNum = 1;
        } else if (avgPoint < 60) {
            starNum = 2;
        } else if (avgPoint < 80) {
            starNum = 3;
        } else if (avgPoint < 90) {
            starNum = 4;
        } else {
            starNum = 5;
        }
        return starNum;
    }

    // Returns {tip string resource id, entrance id}
    public int[] getMissionBackResult(List<QuestionBean> questionData, int currentPageIndex, int examType) {
        // Without questions, both the tip and the entrance stay 0.
        int[] backResult = new int[]{0, 0};
        if (questionData == null || questionData.size() == 0) {
            return backResult;
        }
        int titleId = 0;
        int entranceId = 0;
        if (examType == EtsConstant.KEY_MISSION_EXAM_PRACTICE_START
                || examType == EtsConstant.KEY_MISSION_EXAM_HOMEWORK) {
            // The page index is compared with the last index before get is called, so get only
            // ever receives a valid index; any other page falls to tip1.
            if (currentPageIndex == (questionData.size() - 1) && isQuestionComplete(questionData.get(currentPageIndex))) {
                titleId = R.string.str_mission_back_tip2;
            } else {
                titleId = R.string.str_mission_back_tip1;
            }
        } else if (examType == EtsConstant.KEY_MISSION_EXAM_PRACTICE_RESTART
                || examType == EtsConstant.KEY_MISSION_EXAM_BACK_RESTART) {
            if (currentPageIndex == (questionData.size() - 1) && isQuestionComplete(questionData.get(currentPageIndex))) {
                titleId = R.string.str_mission_back_tip2;
            } else {
                titleId = R.string.str_mission_back_tip3;
            }
        } else if (examType == EtsConstant.KEY_MISSION_EXAM_PRACTICE_REVISE
                || examType == EtsConstant.KEY_MISSION_EXAM_BACK_REVISE) {
            // Revise sessions get tip4 whatever the page; exam types outside the listed groups
            // leave titleId at 0 but still get an entrance id.
            titleId = R.string.str_mission_back_tip4;
        }
        // Only homework returns to the homework entrance; every other type, including unrecognised
        // ones, returns to the map.
        if (examType == EtsConstant.KEY_MISSION_EXAM_HOMEWORK) {
            entranceId = EtsConstant.RESULT_MISSION_BACK_HOMEWORK;
        } else {
            entranceId = EtsConstant.RESULT_MISSION_BACK_TO_MAP;
        }
        backResult[0] = titleId;
        backResult[1] = entranceId;
        return backResult;
    }

    /**
     * Puts every info item back into its unanswered state: score -1, counts zero, answer and file
     * fields empty, and both status flags false. The list is edited in place, and each question's
     * getInfo must be non-null.
     */
    public void resetQuestionData(List<QuestionBean> questionData) {
        if (questionData == null || questionData.size() == 0) {
            return;
        }
        for (QuestionBean bean : questionData) {
            List<QuestionBean.InfoBean> infoBeans = bean.getInfo();
            for (QuestionBean.InfoBean infoBean : infoBeans) {
                infoBean.setCurrentCount(0);
                infoBean.setDirtyReadCount(0);
                infoBean.setUserScore(-1);
                infoBean.setUserAudio("");
                infoBean.setUserLocalXml("");
                infoBean.setUserNetXml("");
                infoBean.setUserChoose("");
                infoBean.setUploadFileUrl("");
                infoBean.setUploadFileId("");
                infoBean.setDetailFileUrl("");
                infoBean.setDetailFileId("");
                infoBean.setStatusAndPoint(false, false);

            }
        }
    }

    /**
     * Counts the leading complete questions and stops at the first incomplete one. For complete,
     * complete, incomplete, complete it returns 2; when all questions are complete it returns the
     * list size, one past the last index.
     */
    public int getStartIndex(List<QuestionBean> questionData) {
        int startIndex = 0;
        if (questionData == null || questionData.size() == 0) {
            return startIndex;
        }
        for (QuestionBean bean : questionData) {
            boolean isQuestionComplete = isQuestionComplete(bean);
            if (isQuestionComplete) {
                startIndex++;
            } else {
                break;
            }
        }
        return startIndex;
    }

    /**
     * A question is complete only when every info item reports hasScore. An empty info list
     * therefore counts as complete, and a null question does not.
     */
    private boolean isQuestionComplete(QuestionBean bean) {
        if (bean != null) {
            boolean allComplete = true;
            List<QuestionBean.InfoBean> infoBeans = bean.getInfo();
            for (QuestionBean.InfoBean infoBean : infoBeans) {
                if (!infoBean.hasScore()) {
                    allComplete = false;
                    break;
                }
            }
            return allComplete;
        }
        return false;
    }

    /**
     * Of the exam types named here, the two restart types are the only ones that return false.
     */
    public boolean canSendScore(int exmaType) {
        return exmaType == EtsConstant.KEY_MISSION_EXAM_HOMEWORK || exmaType == EtsConstant.KEY_MISSION_EXAM_PRACTICE_START
                || exmaType == EtsConstant.KEY_MISSION_EXAM_BACK_REVISE || exmaType == EtsConstant.KEY_MISSION_EXAM_PRACTICE_REVISE;
    }

    /**
     * Practice-restart, back-restart, practice-revise and homework return true here, while
     * back-revise does not, even though canSendScore accepts it.
     */
    public boolean hasDataType(int examType) {
        return examType == EtsConstant.KEY_MISSION_EXAM_PRACTICE_REVISE
                || examType == EtsConstant.KEY_MISSION_EXAM_PRACTICE_RESTART
                || examType == EtsConstant.KEY_MISSION_EXAM_BACK_RESTART
                || examType == EtsConstant.KEY_MISSION_EXAM_HOMEWORK;
    }

    /**
     * Copies each synced score onto the info item whose question id and order match, and
     * increments its attempt count. The status flags cleared by resetQuestionData are not touched
     * here. Entries that match nothing are ignored, and if both lists are non-empty the work grows
     * with synced × questions × items.
     */
    public void putSyncData2Local(List<SyncScoreBean> syncScoreData, List<QuestionBean> questionData) {
        if (syncScoreData == null || syncScoreData.size() == 0) {
            return;
        }
        if (questionData == null || questionData.size() == 0) {
            return;
        }
        // The label lets the inner match end the search for the current synced entry across all
        // loops at once.
        out:
        for (SyncScoreBean bean : syncScoreData) {
            for (QuestionBean questionBean : questionData) {
                if (StringUtils.equals2Str(bean.getQuestionId(), questionBean.getId())) {
                    List<QuestionBean.InfoBean> infoBeans = questionBean.getInfo();
                    for (QuestionBean.InfoBean infoBean : infoBeans) {
                        if (bean.getOrderId() == infoBean.getOrder()) {
                            infoBean.setUserScore(bean.getAvgPoint());
                            infoBean.setUserAudio(bean.getUserAnswer());
                            infoBean.setUserChoose(bean.getChoose());
                            infoBean.setCurrentCount(infoBean.getCurrentCount() + 1);
                            infoBean.setUserLocalXml(bean.getResLocalXmlPath());
                            infoBean.setUserNetXml(bean.getResNetXmlPath());
                            infoBean.setUploadFileUrl(bean.getUploadFileUrl());
                            infoBean.setUploadFileId(bean.getUploadFileId());
                            infoBean.setDetailFileUrl(bean.getDetailFileUrl());
                            infoBean.setDetailFileId(bean.getDetailFileId());
                            // Each synced entry updates at most one item. Two synced entries for
                            // the same item still both apply: the later one overwrites the fields,
                            // and the count goes up twice.
                            continue out;
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true for exactly six question types, the ones whose screens need audio playback.
     */
    public boolean needPlayAudio(int questionType) {
        return questionType == EtsConstant.QUESTION_WORD_REPEAT || questionType == EtsConstant.QUESTION_BOOK_REPEAT
                || questionType == EtsConstant.QUESTION_BOOK_RECITE || questionType == EtsConstant.QUESTION_LISTEN_CHOICE
                || questionType == EtsConstant.QUESTION_WORD_SORT_LISTEN || questionType == EtsConstant.QUESTION_WORK_SPELL_LISTEN;
    }

    /**
     * Uses the same bands as getStarNum to pick a star image from rotation_0 to rotation_5; for
     * example, 85 gives rotation_4.
     */
    public int getAnswerStarResId(int avgPoint) {
        int imageId = 0;
        if (avgPoint < 20) {
            imageId = R.mipmap.ic_star_answer_rotation_0;
        } else if (avgPoint < 40) {
            imageId = R.mipmap.ic_star_answer_rotation_1;
        } else if (avgPoint < 60) {
            imageId = R.mipmap.ic_star_answer_rotation_2;
        } else if (avgPoint < 80) {
            imageId = R.mipmap.ic_star_answer_rotation_3;
        } else if (avgPoint < 90) {
            imageId = R.mipmap.ic_star_answer_rotation_4;
        } else {
            imageId = R.mipmap.ic_star_answer_rotation_5;
        }
        return imageId;
    }

    public void checkAudioVolume() {
        // A failed volume lookup returns 0 and so also shows the tip; the flag is set to 1 before
        // the toast is shown.
        if (EtsUtils.isCheckAudioVolume() && getAudioCurrentVolume() <= 0) {
            EtsUtils.setCheckAudioVolume(1);
            UIUtils.showShortToast(R.string.str_audio_volume_tip);
        }
    }

    /**
     * Falls back to 0 when the audio service is missing or the lookup throws, so callers always
     * get a number.
     */
    private int getAudioCurrentVolume() {
        int currentVolume = 0;
        try {
            AudioManager audioManager = (AudioManager) UIUtils.getContext().getSystemService(Context.AUDIO_SERVICE);
            if (audioManager != null) {
                // STREAM_MUSIC: media playback volume
                currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentVolume;
    }

    /**
     * These are the same two types that getMissionBackResult answers with tip4.
     */
    public boolean isReviseType(int examType) {
        return examType == EtsConstant.KEY_MISSION_EXAM_BACK_REVISE || examType == EtsConstant.KEY_MISSION_EXAM_PRACTICE_REVISE;
    }

}
