/*
 * Robolectric tests of MissionAnswerAct, the result summary of a set. setUp logs the test pupil in
 * and keeps its token. Each test first posts answers for set 10112 through ExamTesting.syncSet,
 * and only then opens the summary, which loads the stored scores. The tests check the pass or fail
 * text, the revise count, the icons and the grid cell backgrounds. They also check the exam
 * intents started by revise and redo, and the result codes set by next and back.
 */
package com.zaltator.pupil.ui.learn.mission;

import static com.zaltator.pupil.ui.learn.mission.ExamTesting.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.request.resource.QuestionBean;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The result summary of a set, its score and pass rule, and its buttons. */
@RunWith(RobolectricTestRunner.class)
public class MissionAnswerActTest {

    /**
     * The token that syncSet sends with score/sync, so the answers are stored for the pupil that
     * TestSession logged in.
     */
    private String token;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        TestSession.logIn();
        token = Accounts.byPhone(TestSession.PHONE).token;
    }

    /** The summary as MissionMapAct opens it for a set (jump_from 1). */
    static MissionAnswerAct summary(String setId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionAnswerAct.class);
        intent.putExtra("key_mission_set_id", setId);
        // A use time of 65 is passed, matching the use_time that sync posts.
        intent.putExtra("key_mission_use_time", 65);
        intent.putExtra("key_mission_jump_from", 1);
        intent.putExtra("key_mission_last_one", false);
        MissionAnswerAct activity = Robolectric.buildActivity(MissionAnswerAct.class, intent).setup().get();
        GridView grid = activity.findViewById(R.id.grid_mission);
        // The summary fills its grid and shows the next button only after loading, so both
        // conditions are polled before any check.
        Await.until("the summary", () -> grid.getAdapter().getCount() > 0
                && activity.findViewById(R.id.tv_show_next).getVisibility() == View.VISIBLE);
        return activity;
    }

    /**
     * Builds a fresh cell, since convertView is null, and returns the resource id its status image
     * was created from, to be compared with drawable ids.
     */
    static int cellBackground(GridView grid, int position) {
        View cell = grid.getAdapter().getView(position, null, grid);
        return shadowOf(((ImageView) cell.findViewById(R.id.tv_num_status)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void passedSetShowsItsScoreGridAndRevisesOrRedoesThroughTheExam() throws Exception {
        // Each row is a question id, a score and the chosen answer; syncSet adds order 1 to each.
        ExamTesting.syncSet(token, "10112", new Object[][]{{"10112-1", 100, "A"}, {"10112-2", 0, "A"}, {"10112-3", 100, "book"}});
        MissionAnswerAct activity = summary("10112");

        // questions 100, 0, 100: the mean 66 passes, one question is below 60
        assertEquals(activity.getString(R.string.str_mission_success), text(activity, R.id.tv_mission_result_text));
        // "1" counts the one question under 60, here 10112-2 with a score of 0.
        assertEquals("1", text(activity, R.id.tv_revise_number));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_revise).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_mission_answer_fire).getVisibility());
        assertEquals(R.mipmap.ic_star_answer_rotation_3,
                shadowOf(((ImageView) activity.findViewById(R.id.iv_star_rotation)).getDrawable()).getCreatedFromResId());
        GridView grid = activity.findViewById(R.id.grid_mission);
        // Cell 0 scored 100 and gets the correct background; cell 1 scored 0 and gets the error
        // background.
        assertEquals(R.drawable.selector_readwrite_answerstatus_correct_bg, cellBackground(grid, 0));
        assertEquals(R.drawable.selector_readwrite_answerstatus_error_bg, cellBackground(grid, 1));

        click(activity.findViewById(R.id.tv_revise));
        Intent revise = shadowOf(activity).getNextStartedActivity();
        assertEquals(MissionExamAct.class.getName(), revise.getComponent().getClassName());
        // Revise opens MissionExamAct with exam type 4 and only the questions that need revising:
        // one, 10112-2.
        assertEquals(4, revise.getIntExtra("key_mission_exam_type", 0));
        List<QuestionBean> reviseData = (List<QuestionBean>) revise.getSerializableExtra("key_question_data_list");
        assertEquals(1, reviseData.size());
        assertEquals("10112-2", reviseData.get(0).getId());

        click(activity.findViewById(R.id.tv_restart_mission));
        Intent redo = shadowOf(activity).getNextStartedActivity();
        // Redo uses exam type 3 and passes all three questions of the set.
        assertEquals(3, redo.getIntExtra("key_mission_exam_type", 0));
        assertEquals(3, ((List<?>) redo.getSerializableExtra("key_question_data_list")).size());
    }

    @Test
    public void belowThePassMarkTheSetFailsAndNextOrBackCloseWithTheirResultCodes() throws Exception {
        // questions 40, 0, 100: each truncated mean counts, (40 + 0 + 100) / 3 = 46 fails
        ExamTesting.syncSet(token, "10112", new Object[][]{{"10112-1", 40, "B"}, {"10112-2", 0, "A"}, {"10112-3", 100, "book"}});
        MissionAnswerAct activity = summary("10112");
        assertEquals(activity.getString(R.string.str_mission_fail), text(activity, R.id.tv_mission_result_text));
        // Two questions are under 60 this time, 10112-1 with 40 and 10112-2 with 0, so the revise
        // count is "2".
        assertEquals("2", text(activity, R.id.tv_revise_number));
        assertEquals(View.GONE, activity.findViewById(R.id.iv_mission_answer_fire).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_wrong_tip).getVisibility());

        click(activity.findViewById(R.id.tv_show_next));
        assertTrue(activity.isFinishing());
        // Next finishes the summary with result code 232.
        assertEquals(232, shadowOf(activity).getResultCode());

        // A second summary is opened because the first one is already finishing; back on it gives
        // result code 235.
        MissionAnswerAct again = summary("10112");
        click(again.findViewById(R.id.tv_back));
        assertEquals(235, shadowOf(again).getResultCode());
    }

    private static String text(MissionAnswerAct activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
