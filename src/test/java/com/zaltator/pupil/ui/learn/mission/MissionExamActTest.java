/*
 * Tests the set exam screen against the local server. It covers one pager page per question, the
 * audio event when a listening page shows, the used-time clock and its sync, and the leave dialog
 * that finishes with result 237. It also covers choice and missing-letter questions with red or
 * green feedback and stored scores, and redo and revise rounds started from the summary, which end
 * with result 236 or reopen the summary. start builds the exam from ExamTesting.setExam and waits
 * for the pager to get pages, and ExamTesting.stored reads back what was saved for an account, set
 * and question. drawableOf is shared with the answer-review test.
 */
package com.zaltator.pupil.ui.learn.mission;

import static com.zaltator.pupil.ui.learn.mission.ExamTesting.click;
import static com.zaltator.pupil.ui.learn.mission.ExamTesting.page;
import static com.zaltator.pupil.ui.learn.mission.ExamTesting.stored;
import static com.zaltator.pupil.ui.learn.mission.ExamTesting.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltator.pupil.R;
import com.zaltator.pupil.logic.AudioPlayHelper;
import com.zaltator.pupil.model.event.AutoPlayAudioEvent;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.BoundServices;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.widget.ComplementWordView;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.ExamApi;
import com.zaltator.standin.StandInServer;

import de.greenrobot.event.EventBus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** A set's exam, its choice and missing-letter questions, and its redo and revise rounds. */
@RunWith(RobolectricTestRunner.class)
public class MissionExamActTest {

    /**
     * The seeded pupil's account id, used to look up stored answers and synced time for that
     * account.
     */
    private String accountId;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        TestSession.logIn();
        accountId = Accounts.byPhone(TestSession.PHONE).id;
    }

    /**
     * Questions load asynchronously, so the pager's adapter is polled until it has at least one
     * page before any test touches it.
     */
    private MissionExamAct start(String setId) {
        MissionExamAct activity = Robolectric.buildActivity(MissionExamAct.class, ExamTesting.setExam(setId)).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        Await.until("the set's questions", () -> pager.getAdapter().getCount() > 0);
        return activity;
    }

    @Test
    public void setExamLoadsOnePagePerQuestionPlaysItsAudioSyncsTheTimeAndAsksBeforeLeaving() {
        // a player left bound by an earlier test in this JVM is let go; the exam binds the services anew
        AudioPlayHelper.getInstance().release();
        // Binds the services again after the release above, so the exam gets a fresh player.
        BoundServices.bind();
        // ShadowMediaPlayer needs media info registered for a data source before it can prepare
        // it; this gives the question audio a 500 ms length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(StandInServer.ensureStarted() + "/stand-in/media/ruler.wav"),
                new ShadowMediaPlayer.MediaInfo(500, 0));
        MissionExamAct activity = start("10111");
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // Set 10111 has four questions: two choices (pages 0 and 1) and two missing-letter words
        // (pages 2 and 3), as the later tests use them.
        assertEquals(4, pager.getAdapter().getCount());

        // the listening question's audio plays when its page is shown
        Played played = new Played();
        EventBus.getDefault().register(played);
        // Page 1 is the listening question; showing it should raise a start event for audio
        // "10111-2_1".
        pager.setCurrentItem(1);
        Await.idleFor(300);
        Await.until("the question's audio playing", () -> played.started.contains("10111-2_1"));
        // Unregisters the recorder so events from later steps and tests are not collected.
        EventBus.getDefault().unregister(played);

        // Thirty seconds of idling plus the earlier few hundred milliseconds put the clock between
        // "00:30" and "00:39". The server's synced use time must reach at least 30.
        Await.idleFor(30000);
        TextView time = activity.findViewById(R.id.tv_use_time);
        assertTrue(time.getText().toString(), time.getText().toString().matches("00:3\\d"));
        Await.until("the used time synced", () -> ExamApi.setScoresOf(accountId, "10111") != null
                && ExamApi.setScoresOf(accountId, "10111").useTime >= 30);

        // Back asks for confirmation with str_mission_back_tip1, and confirming finishes the exam
        // with result code 237.
        click(activity.findViewById(R.id.iv_back));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        TextView message = dialog.findViewById(R.id.message);
        assertEquals(activity.getString(R.string.str_mission_back_tip1), message.getText().toString());
        click(dialog.findViewById(R.id.btn_ok));
        assertTrue(activity.isFinishing());
        assertEquals(237, shadowOf(activity).getResultCode());
    }

    @Test
    public void aWrongChoiceTurnsRedAndShowsTheRightOneARightChoiceTurnsGreenAndMovesOn() {
        MissionExamAct activity = start("10111");
        ViewPager pager = activity.findViewById(R.id.view_pager);
        pager.setCurrentItem(0);

        // question 1: the answer is A; choose B
        View first = page(activity, 0);
        ViewGroup choices = first.findViewById(R.id.layout_choice);
        click(choices.getChildAt(1));
        click(first.findViewById(R.id.layout_commit_answer));
        // A wrong answer stays on its page and shows the next button, so waiting for that button
        // confirms the answer was handled.
        Await.until("the wrong choice synced", () -> first.findViewById(R.id.tv_show_next).getVisibility() == View.VISIBLE);
        assertEquals(R.drawable.shape_solid_ff6268_12_left, drawableOf(choices.getChildAt(1).findViewById(R.id.tv_option)));
        assertEquals(R.drawable.shape_solid_3ad56f_12_left, drawableOf(choices.getChildAt(0).findViewById(R.id.tv_option)));
        // The stored score is 0, and score_detail is a JSON string whose "choose" holds the picked
        // option letter.
        JsonObject wrong = stored(accountId, "10111", "10111-1");
        assertEquals(0, wrong.get("score").getAsInt());
        assertTrue(wrong.get("score_detail").getAsString().contains("\"choose\":\"B\""));

        // on to question 2: the answer is B; choose it
        click(first.findViewById(R.id.tv_show_next));
        assertEquals(1, pager.getCurrentItem());
        View second = page(activity, 1);
        ViewGroup options = second.findViewById(R.id.layout_choice);
        click(options.getChildAt(1));
        click(second.findViewById(R.id.layout_commit_answer));
        // A right answer hides the bottom bar, and after about 1.9 s the pager moves on to item 2
        // by itself, with no next tap.
        Await.until("the right choice synced", () -> second.findViewById(R.id.layout_bottom).getVisibility() == View.GONE);
        assertEquals(R.drawable.shape_solid_3ad56f_12_left, drawableOf(options.getChildAt(1).findViewById(R.id.tv_option)));
        assertEquals(100, stored(accountId, "10111", "10111-2").get("score").getAsInt());
        Await.idleFor(1900);
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void aPictureChoiceShowsItsImageViewAndTheRightChoiceScores100() {
        MissionExamAct activity = start("10121");
        // question 1 is a picture choice (type 7): its image view shows instead of a text or audio stem
        // (the picture itself does not load here: MemoryCache's heap budget overflows int under -Xmx3g)
        View picture = page(activity, 0);
        // The picture question shows its image view and hides the text stem.
        assertEquals(View.VISIBLE, picture.findViewById(R.id.civ_question_image).getVisibility());
        assertEquals(View.GONE, picture.findViewById(R.id.tv_question_text).getVisibility());
        ViewGroup options = picture.findViewById(R.id.layout_choice);
        // Three options, of which the first is right.
        assertEquals(3, options.getChildCount());
        click(options.getChildAt(0));
        click(picture.findViewById(R.id.layout_commit_answer));
        Await.until("the right choice synced", () -> picture.findViewById(R.id.layout_bottom).getVisibility() == View.GONE);
        assertEquals(R.drawable.shape_solid_3ad56f_12_left, drawableOf(options.getChildAt(0).findViewById(R.id.tv_option)));
        assertEquals(100, stored(accountId, "10121", "10121-1").get("score").getAsInt());
    }

    @Test
    public void lettersAreCheckedTheWordTurnsGreenOrRedAndTheAnswerCanBeShown() {
        MissionExamAct activity = start("10111");
        ViewPager pager = activity.findViewById(R.id.view_pager);

        // "b_g" with one blank: the text after the blank is there too
        pager.setCurrentItem(2);
        View third = page(activity, 2);
        ComplementWordView word = third.findViewById(R.id.complement_word_view);
        ViewGroup question = (ViewGroup) word.getChildAt(0);
        // "b_g" lays out as three children: "b", the blank and "g".
        assertEquals(3, question.getChildCount());
        assertEquals("g", ((TextView) question.getChildAt(2)).getText().toString());
        textView(word.getChildAt(2), "a").performClick();
        click(third.findViewById(R.id.layout_commit_answer));
        Await.until("the word synced", () -> third.findViewById(R.id.layout_commit_answer).getVisibility() == View.GONE);
        // The filled blank turns green once the word is right.
        assertEquals(R.drawable.shape_solid_3ad56f_4, drawableOf(question.getChildAt(1)));
        assertEquals(View.GONE, third.findViewById(R.id.progress_bar).getVisibility());
        JsonObject right = stored(accountId, "10111", "10111-3");
        assertEquals(100, right.get("score").getAsInt());
        // "choose" stores the whole filled word "bag", not just the typed letter.
        assertTrue(right.get("score_detail").getAsString().contains("\"choose\":\"bag\""));

        // "p__cil": fill in a and i, which is wrong
        pager.setCurrentItem(3);
        View fourth = page(activity, 3);
        ComplementWordView word2 = fourth.findViewById(R.id.complement_word_view);
        // Letters fill the blanks left to right, so tapping a then i gives "ai" against the right
        // "en".
        textView(word2.getChildAt(2), "a").performClick();
        textView(word2.getChildAt(2), "i").performClick();
        click(fourth.findViewById(R.id.layout_commit_answer));
        Await.until("the wrong word synced", () -> fourth.findViewById(R.id.tv_show_answer).getVisibility() == View.VISIBLE);
        ViewGroup question2 = (ViewGroup) word2.getChildAt(0);
        assertEquals(R.drawable.shape_solid_ff6268_4, drawableOf(question2.getChildAt(1)));
        assertEquals(0, stored(accountId, "10111", "10111-4").get("score").getAsInt());
        click(fourth.findViewById(R.id.tv_show_answer));
        assertEquals("ai", ((TextView) fourth.findViewById(R.id.tv_my_answer)).getText().toString());
        assertEquals("en", ((TextView) fourth.findViewById(R.id.tv_right_answer)).getText().toString());
    }

    @Test
    public void aRedoRoundFromTheSummaryStartsClearedAndSendsTheWholeAnswerAtTheEnd() throws Exception {
        String token = Accounts.byPhone(TestSession.PHONE).token;
        // Seeds 10112 with only question 3 wrong ("buuk"), so the summary offers a full redo.
        ExamTesting.syncSet(token, "10112", new Object[][]{{"10112-1", 100, "A"}, {"10112-2", 100, "B"}, {"10112-3", 0, "buuk"}});
        MissionAnswerAct summary = MissionAnswerActTest.summary("10112");
        click(summary.findViewById(R.id.tv_restart_mission));
        Intent redo = shadowOf(summary).getNextStartedActivity();
        MissionExamAct activity = Robolectric.buildActivity(MissionExamAct.class, redo).setup().get();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        // The redo round keeps all three pages and starts on the first.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());

        pager.setCurrentItem(2);
        View word = page(activity, 2);
        ComplementWordView view = word.findViewById(R.id.complement_word_view);
        textView(view.getChildAt(2), "o").performClick();
        textView(view.getChildAt(2), "o").performClick();
        click(word.findViewById(R.id.layout_commit_answer));
        Await.until("the whole answer synced", () -> word.findViewById(R.id.layout_commit_answer).getVisibility() == View.GONE);
        // Question 1 was seeded at 100 and now reads 0: the redo starts cleared and sends the
        // whole answer when it ends, so unanswered questions score 0.
        assertEquals(100, stored(accountId, "10112", "10112-3").get("score").getAsInt());
        assertEquals(0, stored(accountId, "10112", "10112-1").get("score").getAsInt());
        // About 1.7 s after the last answer, the exam finishes with result 236.
        Await.idleFor(1700);
        assertTrue(activity.isFinishing());
        assertEquals(236, shadowOf(activity).getResultCode());
    }

    @Test
    public void aReviseRoundFromTheSummaryPlaysTheFailedQuestionsAndSyncsEachAnswer() throws Exception {
        String token = Accounts.byPhone(TestSession.PHONE).token;
        ExamTesting.syncSet(token, "10112", new Object[][]{{"10112-1", 100, "A"}, {"10112-2", 0, "A"}, {"10112-3", 100, "book"}});
        MissionExamAct activity = start("10112");
        // at the end the summary opens (jump_from 4); it hands back the question below 60 and the time so far
        ArrayList<QuestionBean> revise = new ArrayList<>(activity.getQuestionData().subList(1, 2));
        Intent back = new Intent().putExtra("key_question_data_list", revise).putExtra("key_mission_use_time", 40);
        // Opens the summary, then hands back result 234 with that question and 40 s. The pager
        // then rebuilds with one page and the clock reads "00:40".
        activity.jumpMissionAnswerAct();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), 234, back);
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals("00:40", ((TextView) activity.findViewById(R.id.tv_use_time)).getText().toString());

        View only = page(activity, 0);
        ViewGroup options = only.findViewById(R.id.layout_choice);
        click(options.getChildAt(1));
        click(only.findViewById(R.id.layout_commit_answer));
        Await.until("the revised answer synced", () -> only.findViewById(R.id.layout_bottom).getVisibility() == View.GONE);
        assertEquals(100, stored(accountId, "10112", "10112-2").get("score").getAsInt());
        Await.idleFor(1900);
        // A revise round begun inside the exam reopens the summary with jump_from 4, rather than
        // finishing.
        Intent summary = shadowOf(activity).getNextStartedActivity();
        assertEquals(MissionAnswerAct.class.getName(), summary.getComponent().getClassName());
        assertEquals(4, summary.getIntExtra("key_mission_jump_from", 0));
    }

    @Test
    public void aReviseStartedFromTheSummarySyncsTheRevisedAnswerAndReturns236() throws Exception {
        String token = Accounts.byPhone(TestSession.PHONE).token;
        ExamTesting.syncSet(token, "10112", new Object[][]{{"10112-1", 100, "A"}, {"10112-2", 0, "A"}, {"10112-3", 100, "book"}});
        MissionAnswerAct summary = MissionAnswerActTest.summary("10112");
        // The revise button starts an exam holding only the failed question 2; when that question
        // is answered, the exam finishes with 236 instead of reopening the summary.
        click(summary.findViewById(R.id.tv_revise));
        MissionExamAct activity = Robolectric.buildActivity(MissionExamAct.class, shadowOf(summary).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.view_pager)).getAdapter().getCount());

        View only = page(activity, 0);
        click(((ViewGroup) only.findViewById(R.id.layout_choice)).getChildAt(1));
        click(only.findViewById(R.id.layout_commit_answer));
        Await.until("the revised answer synced", () -> only.findViewById(R.id.layout_bottom).getVisibility() == View.GONE);
        assertEquals(100, stored(accountId, "10112", "10112-2").get("score").getAsInt());
        Await.idleFor(1900);
        assertTrue(activity.isFinishing());
        assertEquals(236, shadowOf(activity).getResultCode());
    }

    /** The pages' audio that started playing (MissionExamAct tells its pages so). */
    public static class Played {
        final List<String> started = new ArrayList<>();

        public void onEvent(AutoPlayAudioEvent event) {
            if (!event.isReset()) {
                started.add(event.getEntityOrder());
            }
        }
    }

    /**
     * Robolectric's drawable shadow records the resource id the background was inflated from, so
     * tests compare it with R.drawable ids such as the red and green shapes.
     */
    static int drawableOf(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }
}
