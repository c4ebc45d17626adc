/*
 * Goes from answering to reviewing. A word is read with VoiceSource's voice in MissionExamAct, and
 * its stored score and recording URL are noted. The answer summary for the same set then opens,
 * and its first cell opens MissionAnswerDetailAct. The review page must show the stars, colour the
 * word and play the recording from its stored URL.
 */
package com.zaltator.pupil.ui.frg;

import static com.zaltator.pupil.ui.frg.SpokenTesting.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.BoundServices;
import com.zaltator.pupil.testing.VoiceSource;
import com.zaltator.pupil.ui.learn.mission.MissionAnswerAct;
import com.zaltator.pupil.ui.learn.mission.MissionAnswerDetailAct;
import com.zaltator.pupil.ui.learn.mission.MissionExamAct;
import com.zaltator.pupil.utils.AudioPlayUtils;
import com.zaltator.pupil.widget.RatingStarView;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;

/** The review of a read-aloud word shows its score and plays the pupil's recording from the server. */
@RunWith(RobolectricTestRunner.class)
public class MissionRecordWordAnswerFrgTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        BoundServices.bind();
    }

    @Test
    public void theReviewShowsTheScoreAndPlaysTheRecording() {
        ActivityController<MissionExamAct> exam = SpokenTesting.openSet("13800007008", "review88");
        final View word = SpokenTesting.page(exam.get(), MissionRecordWordFrg.class);
        VoiceSource.speak();
        // Reading with the voice signal produces the score and the uploaded recording that the
        // review reads back.
        SpokenTesting.read(word, 1000);
        Await.until("the score", () -> word.findViewById(R.id.rsv_progress).getVisibility() == View.VISIBLE);
        int score = SpokenTesting.stored("13800007008", "10113-1").get("score").getAsInt();
        String recording = SpokenTesting.stored("13800007008", "10113-1").get("upload_file_url").getAsString();
        // The exam is ended so that the review screens are the only ones running.
        exam.pause().stop().destroy();

        Intent summaryIntent = new Intent(RuntimeEnvironment.getApplication(), MissionAnswerAct.class);
        summaryIntent.putExtra("key_mission_set_id", SpokenTesting.SET);
        summaryIntent.putExtra("key_mission_jump_from", 1);
        MissionAnswerAct summary = Robolectric.buildActivity(MissionAnswerAct.class, summaryIntent).setup().get();
        GridView grid = summary.findViewById(R.id.grid_mission);
        Await.until("the summary", () -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
        // Clicking cell 0 with a view from the grid's adapter starts the detail screen, which is
        // built below from that started intent.
        grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0);
        MissionAnswerDetailAct review = Robolectric.buildActivity(MissionAnswerDetailAct.class,
                shadowOf(summary).getNextStartedActivity()).setup().get();
        View page = SpokenTesting.page(review, MissionRecordWordAnswerFrg.class);

        RatingStarView stars = page.findViewById(R.id.rsv_progress);
        assertEquals(View.VISIBLE, stars.getVisibility());
        final View text = page.findViewById(R.id.rtv_text);
        // The word's colour is applied after the review loads, so the test waits for exactly one
        // span on the single word.
        Await.until("the word coloured by its score", () -> {
            CharSequence html = SpokenTesting.html(text).getText();
            return html instanceof Spanned
                    && ((Spanned) html).getSpans(0, html.length(), ForegroundColorSpan.class).length == 1;
        });
        final List<DataSource> played = new ArrayList<>();
        // Every source given to MediaPlayer is recorded here. MediaInfo(1000, 0) reports a 1000 ms
        // clip with no preparation delay, so playback can start at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played.add(source);
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
        ImageView mine = page.findViewById(R.id.iv_user_record_play);
        click(mine);
        Await.until("the recording playing", () -> AudioPlayUtils.getInstance().isPlaying());
        assertTrue(recording, recording.endsWith(".wav"));
        // The first source played must be the recording URL stored with the answer, which shows
        // the review plays it from the server.
        assertEquals(DataSource.toDataSource(recording), played.get(0));
        // While playing, the button's drawable is switched to the stop selector.
        assertEquals(R.drawable.selector_record_user_stop, shadowOf(mine.getDrawable()).getCreatedFromResId());
        assertTrue(score >= 80);
    }
}
