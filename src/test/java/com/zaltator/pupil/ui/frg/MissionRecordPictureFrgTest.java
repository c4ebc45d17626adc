/*
 * Reads a picture-talk item twice on page 2 of the exam's pager. The first reading is with
 * VoiceSource silent: it must bring the prompt toast, leave the stars hidden and store nothing for
 * item 10114-3. The second is with voice: it must store a score of at least 60 and show stars,
 * after which the reference answer opens on request.
 */
package com.zaltator.pupil.ui.frg;

import static com.zaltator.pupil.ui.frg.SpokenTesting.click;
import static com.zaltator.pupil.ui.frg.SpokenTesting.read;
import static com.zaltator.pupil.ui.frg.SpokenTesting.stored;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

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

/** Talking about a picture (type 13) is scored from the recording: silence is refused, a voice gets stars. */
@RunWith(RobolectricTestRunner.class)
public class MissionRecordPictureFrgTest {
    private ActivityController<MissionExamAct> controller;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        BoundServices.bind();
    }

    @After
    public void tearDown() {
        if (controller != null) {
            // Destroying the exam activity ends it before the next test.
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void aSilentTalkIsRefusedAndAVoicedOneGetsStarsAndTheReferenceAnswer() {
        controller = SpokenTesting.openSet("13800007011", "picture11", SpokenTesting.TALK_SET);
        ((ViewPager) controller.get().findViewById(R.id.view_pager)).setCurrentItem(2);
        final View page = SpokenTesting.page(controller.get(), MissionRecordPictureFrg.class);

        VoiceSource.silence();
        // Clearing earlier toasts makes sure the awaited prompt comes from this silent reading.
        ShadowToast.reset();
        read(page, 500);
        Await.until("the prompt", () -> "请正常朗读".equals(ShadowToast.getTextOfLatestToast()));
        // Waiting for the recorder to stop keeps the voiced reading from starting while the silent
        // one is still recording.
        Await.until("the item idle", () -> !RecorderHelper.getInstance().isRecord());
        assertEquals(View.GONE, page.findViewById(R.id.rsv_progress).getVisibility());
        assertNull(stored("13800007011", SpokenTesting.TALK_SET, "10114-3"));

        VoiceSource.speak();
        read(page, 3000);
        // The stars show once the voiced reading is scored, so the stored score is read only after
        // this.
        Await.until("the stars", () -> page.findViewById(R.id.rsv_progress).getVisibility() == View.VISIBLE);
        assertTrue(stored("13800007011", SpokenTesting.TALK_SET, "10114-3").get("score").getAsInt() >= 60);
        click(page.findViewById(R.id.tv_show_answer));
        assertEquals(View.VISIBLE, page.findViewById(R.id.layout_record_answer).getVisibility());
        assertEquals("It is a cat. It is black and white.",
                ((TextView) page.findViewById(R.id.tv_reference_answer)).getText().toString());
    }
}
