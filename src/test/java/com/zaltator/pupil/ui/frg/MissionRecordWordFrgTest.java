/*
 * Robolectric tests of the read-aloud word page in a mission set. SpokenTesting.openSet logs a
 * pupil in and opens the set, and SpokenTesting.page finds the MissionRecordWordFrg view.
 * VoiceSource then feeds either speech or silence, and read taps record, waits, and taps again.
 * Each test checks the score view, the item stored for question "10113-1" and, for speech, the
 * coloured word. setUp must run before openSet, and tearDown ends whatever activity the test
 * opened.
 */
package com.zaltator.pupil.ui.frg;

import static com.zaltator.pupil.ui.frg.SpokenTesting.html;
import static com.zaltator.pupil.ui.frg.SpokenTesting.read;
import static com.zaltator.pupil.ui.frg.SpokenTesting.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import com.google.gson.JsonObject;
import com.zaltator.pupil.R;
import com.zaltator.pupil.logic.RecorderHelper;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.BoundServices;
import com.zaltator.pupil.testing.VoiceSource;
import com.zaltator.pupil.ui.learn.mission.MissionExamAct;
import com.zaltator.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** A read-aloud word in a set, recorded, scored and shown; a silent reading. */
@RunWith(RobolectricTestRunner.class)
public class MissionRecordWordFrgTest {
    /**
     * Set by each test once the set is open, and left null if the test fails earlier, which is why
     * tearDown checks it.
     */
    private ActivityController<MissionExamAct> controller;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        BoundServices.bind();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Walks the activity through pause, stop and destroy, in that order, so no activity
            // from this test stays resumed into the next.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aWordReadAloudIsScoredAndShownWithStarsAndItsColour() {
        // Each test uses its own phone, so scores stored by one test are never read by the other.
        controller = SpokenTesting.openSet("13800007006", "reader66");
        final View page = SpokenTesting.page(controller.get(), MissionRecordWordFrg.class);
        VoiceSource.speak();
        read(page, 1000);
        // rsv_progress becomes visible only once a score has arrived, so this wait covers the
        // whole scoring round trip after the second tap.
        Await.until("the score", () -> page.findViewById(R.id.rsv_progress).getVisibility() == View.VISIBLE);

        JsonObject item = stored("13800007006", "10113-1");
        // The message prints the stored item, or "null", so a failure shows what was actually
        // stored; a null item fails here rather than with an exception.
        assertTrue(String.valueOf(item), item != null && item.get("score").getAsInt() >= 80);
        CharSequence text = html(page.findViewById(R.id.rtv_text)).getText();
        assertEquals("apple", text.toString());
        ForegroundColorSpan[] spans = ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class);
        // Reads only the first span, so the text must carry at least one ForegroundColorSpan or
        // this line throws.
        assertEquals(0xff2bb24c, spans[0].getForegroundColor());
        assertEquals(View.VISIBLE, page.findViewById(R.id.iv_user_record_play).getVisibility());
    }

    /** A silent reading asks to read normally and gives no score, four times; the fifth scores 0. */
    @Test
    public void aSilentReadingIsRefusedFourTimesAndScoresZeroTheFifth() {
        // a pupil new to the set, so that the word has no score yet
        controller = SpokenTesting.openSet("13800007007", "silent77");
        final View page = SpokenTesting.page(controller.get(), MissionRecordWordFrg.class);
        VoiceSource.silence();
        // Attempts 1 to 4 each expect the prompt and no score; the fifth skips those checks and is
        // judged after the loop.
        for (int attempt = 1; attempt <= 5; attempt++) {
            // Clearing the toasts first means the wait below can only be met by this attempt's
            // prompt, not by one left from an earlier attempt.
            ShadowToast.reset();
            read(page, 500);
            if (attempt < 5) {
                Await.until("the prompt", () -> "请正常朗读".equals(ShadowToast.getTextOfLatestToast()));
                // The next read begins by tapping record and waiting for isRecord to become true,
                // so the recorder has to be idle first, or that tap would act on a recording still
                // running.
                Await.until("the item idle", () -> !RecorderHelper.getInstance().isRecord());
                assertEquals(View.GONE, page.findViewById(R.id.rsv_progress).getVisibility());
            }
        }
        Await.until("a zero", () -> page.findViewById(R.id.rsv_progress).getVisibility() == View.VISIBLE);
        // After four refused readings the fifth stores a score of exactly 0 for the word.
        assertEquals(0, stored("13800007007", "10113-1").get("score").getAsInt());
    }
}
