package com.zaltator.pupil.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.logic.RecorderHelper;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.BoundServices;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.testing.VoiceSource;
import com.zaltator.pupil.ui.learn.mission.MissionExamAct;
import com.zaltator.pupil.widget.HtmlTextView;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.ExamApi;
import com.zaltator.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Issue 7: a read-aloud word in a set, recorded, scored and shown; a silent reading. */
@RunWith(RobolectricTestRunner.class)
public class MissionRecordWordFrgTest {
    private static final String SET = "10113";

    private String accountId;
    private View page;
    private ActivityController<MissionExamAct> controller;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        BoundServices.bind();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /** Logs the pupil in and opens the set at its first question, the word. */
    private void open(String phone, String password) {
        TestSession.logIn(phone, password);
        accountId = Accounts.byPhone(phone).id;
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionExamAct.class);
        intent.putExtra("key_mission_set_id", SET);
        intent.putExtra("key_mission_jump_from", 1);
        intent.putExtra("key_mission_exam_type", 2);
        controller = Robolectric.buildActivity(MissionExamAct.class, intent).setup();
        final MissionExamAct activity = controller.get();
        final ViewPager pager = activity.findViewById(R.id.view_pager);
        Await.until("the set's questions", () -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        Await.until("the word page", () -> {
            for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
                if (f instanceof MissionRecordWordFrg && f.getView() != null) {
                    page = f.getView();
                }
            }
            return page != null;
        });
    }

    /** Taps the record button, lets the pupil speak for ms, taps it again. */
    private void read(long ms) {
        click(recordButton());
        Await.until("recording", () -> RecorderHelper.getInstance().isRecord());
        final long end = System.currentTimeMillis() + ms;
        Await.until("the reading", () -> System.currentTimeMillis() > end);
        click(recordButton());
    }

    private ImageView recordButton() {
        return clickable((ViewGroup) page.findViewById(R.id.rsv_record));
    }

    private static ImageView clickable(ViewGroup group) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            if (child instanceof ImageView && child.hasOnClickListeners()) {
                return (ImageView) child;
            }
            if (child instanceof ViewGroup && clickable((ViewGroup) child) != null) {
                return clickable((ViewGroup) child);
            }
        }
        return null;
    }

    private static void click(View view) {
        OnViolentLisenter.mLastClickTimeStamp = 0;
        view.performClick();
        Await.idleFor(100);
    }

    private JsonObject stored() {
        ExamApi.Scores scores = ExamApi.setScoresOf(accountId, SET);
        if (scores != null) {
            for (JsonObject item : scores.detail) {
                if ("10113-1".equals(item.get("question_id").getAsString())) {
                    return item;
                }
            }
        }
        return null;
    }

    private static HtmlTextView html(View view) {
        if (view instanceof HtmlTextView) {
            return (HtmlTextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                HtmlTextView found = html(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aWordReadAloudIsScoredAndShownWithStarsAndItsColour() {
        open(TestSession.PHONE, TestSession.PASSWORD);
        VoiceSource.speak();
        read(1000);
        Await.until("the score", () -> page.findViewById(R.id.rsv_progress).getVisibility() == View.VISIBLE);

        JsonObject item = stored();
        assertTrue(String.valueOf(item), item != null && item.get("score").getAsInt() >= 80);
        CharSequence text = html(page.findViewById(R.id.rtv_text)).getText();
        assertEquals("apple", text.toString());
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(0xff2bb24c, spans[0].getForegroundColor());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_user_record_play).getVisibility());
    }

    /** A silent reading asks to read normally and gives no score, four times; the fifth scores 0. */
    @Test
    public void aSilentReadingIsRefusedFourTimesAndScoresZeroTheFifth() {
        // a pupil new to the set, so that the word has no score yet
        if (Accounts.byPhone("13800007007") == null) {
            Accounts.add("13800007007", "silent77");
        }
        open("13800007007", "silent77");
        VoiceSource.silence();
        for (int attempt = 1; attempt <= 5; attempt++) {
            ShadowToast.reset();
            read(500);
            if (attempt < 5) {
                Await.until("the prompt", () -> "请正常朗读".equals(ShadowToast.getTextOfLatestToast()));
                Await.until("the item idle", () -> !RecorderHelper.getInstance().isRecord());
                assertEquals(View.GONE, page.findViewById(R.id.rsv_progress).getVisibility());
            }
        }
        Await.until("a zero", () -> page.findViewById(R.id.rsv_progress).getVisibility() == View.VISIBLE);
        assertEquals(0, stored().get("score").getAsInt());
    }
}
