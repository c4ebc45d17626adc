/*
 * Drives a read-aloud set through MissionExamAct while VoiceSource feeds a voice-like signal to
 * the recorder. Each sentence read is scored on the server, the adapter moves to the next
 * sentence, and the read row's text gets one ForegroundColorSpan per word. The second test does
 * the same for a passage whose three sentences are shown as one text. Both wait for the next
 * button to be enabled once reading is done.
 */
package com.zaltator.pupil.ui.frg;

import static com.zaltator.pupil.ui.frg.SpokenTesting.read;
import static com.zaltator.pupil.ui.frg.SpokenTesting.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.MissionChapterRecordAdapter;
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

/** Sentences read one after another in a read-aloud question, each scored with its words coloured. */
@RunWith(RobolectricTestRunner.class)
public class MissionRecordChapterFrgTest {
    /**
     * Kept so that tearDown can take the exam activity down after each test, whichever test opened
     * it.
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
            // Pausing, stopping and destroying the exam activity ends it before the next test,
            // which opens its own.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void eachSentenceReadWellIsScoredAndTheNextOpens() {
        controller = SpokenTesting.openSet("13800007009", "chapter99");
        ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(1);
        View page = SpokenTesting.page(controller.get(), MissionRecordChapterFrg.class);
        final ListView list = page.findViewById(R.id.lv_chapter);
        final MissionChapterRecordAdapter rows =
                (MissionChapterRecordAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
        // From here AudioRecord reads VoiceSource's 150 Hz syllables, paced at 16 kHz, instead of
        // silence.
        VoiceSource.speak();

        read(list, 2000);
        Await.until("the second sentence opened", () -> rows.getCurrentIndex() == 1);
        assertTrue(stored("13800007009", "10113-2").get("score").getAsInt() >= 90);
        // Child 1 is read below, so the test waits for the list to lay its rows out again after
        // the move to the second sentence.
        Await.until("the rows redrawn", () -> list.getChildCount() > 2);
        CharSequence first = SpokenTesting.html(list.getChildAt(1).findViewById(R.id.rtv_text_close)).getText();
        assertEquals("Hello, I'm Wu Binbin.", first.toString());
        assertEquals(4, ((Spanned) first).getSpans(0, first.length(), ForegroundColorSpan.class).length);

        read(list, 1000);
        final View next = page.findViewById(R.id.tv_show_next);
        Await.until("next enabled", next::isEnabled);
    }

    /** A passage (read_chapter) is scored sentence by sentence: every word of its three sentences is coloured. */
    @Test
    public void aPassageReadAloudIsScoredWithTheWordsOfEachSentenceColoured() {
        controller = SpokenTesting.openSet("13800007010", "passage10", SpokenTesting.TALK_SET);
        View page = SpokenTesting.page(controller.get(), MissionRecordChapterFrg.class);
        final ListView list = page.findViewById(R.id.lv_chapter);
        VoiceSource.speak();

        read(list, 6000);
        Await.until("the score", () -> stored("13800007010", SpokenTesting.TALK_SET, "10114-1") != null);
        assertTrue(stored("13800007010", SpokenTesting.TALK_SET, "10114-1").get("score").getAsInt() >= 60);
        final View next = page.findViewById(R.id.tv_show_next);
        Await.until("next enabled", next::isEnabled);
        CharSequence text = SpokenTesting.html(list.getChildAt(1).findViewById(R.id.rtv_text_open)).getText();
        assertEquals("This is my family. My father is a doctor. My mother is a teacher.", text.toString());
        // Three sentences of 4, 5 and 5 words give 14 spans.
        assertEquals(14, ((Spanned) text).getSpans(0, text.length(), ForegroundColorSpan.class).length);
    }
}
