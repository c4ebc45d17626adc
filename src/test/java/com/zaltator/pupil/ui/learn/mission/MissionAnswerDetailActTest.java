/*
 * Checks that tapping a question in a set summary's grid opens the answer review on that question.
 * It also checks that the review colours a choice or filled letters red or green and reveals the
 * pupil's and the right answers. The test seeds the set's answers and builds the summary through
 * MissionAnswerActTest.summary. It then builds the review from the intent the summary started and
 * pages through a choice question and a missing-letter question.
 */
package com.zaltator.pupil.ui.learn.mission;

import static com.zaltator.pupil.ui.learn.mission.ExamTesting.click;
import static com.zaltator.pupil.ui.learn.mission.ExamTesting.page;
import static com.zaltator.pupil.ui.learn.mission.MissionExamActTest.drawableOf;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.widget.ComplementWordView;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The review of the pupil's answers, opened from the summary's grid. */
@RunWith(RobolectricTestRunner.class)
public class MissionAnswerDetailActTest {

    @Before
    public void setUp() {
        // Runs before each test, so every test starts with the server running and the seeded pupil
        // logged in.
        StandInServer.ensureStarted();
        TestSession.logIn();
    }

    @Test
    public void reviewShowsTheChosenAndRightOptionsAndTheLetters() throws Exception {
        // Each row reads as question id, score and chosen text. Question 2 scored 0 with A, and
        // question 3 scored 0 with "bouk" for the word "book".
        ExamTesting.syncSet(Accounts.byPhone(TestSession.PHONE).token, "10112",
                new Object[][]{{"10112-1", 100, "A"}, {"10112-2", 0, "A"}, {"10112-3", 0, "bouk"}});
        MissionAnswerAct summary = MissionAnswerActTest.summary("10112");
        GridView grid = summary.findViewById(R.id.grid_mission);
        // This field is static and shared across tests, so it is zeroed before the grid click and
        // no time stamp left by an earlier click carries over.
        OnViolentLisenter.mLastClickTimeStamp = 0;
        // Position 1 is the second question, which is why the review must open with its pager on
        // item 1.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent intent = shadowOf(summary).getNextStartedActivity();
        assertEquals(MissionAnswerDetailAct.class.getName(), intent.getComponent().getClassName());

        MissionAnswerDetailAct review = Robolectric.buildActivity(MissionAnswerDetailAct.class, intent).setup().get();
        ViewPager pager = review.findViewById(R.id.view_pager);
        assertEquals(1, pager.getCurrentItem());

        // question 2: chose A, the answer is B
        View choice = page(review, 1);
        ViewGroup options = choice.findViewById(R.id.layout_choice);
        // Option A (child 0) is red as the pupil's wrong choice, and option B (child 1) is green
        // as the right one.
        assertEquals(R.drawable.shape_solid_ff6268_12_left, drawableOf(options.getChildAt(0).findViewById(R.id.tv_option)));
        assertEquals(R.drawable.shape_solid_3ad56f_12_left, drawableOf(options.getChildAt(1).findViewById(R.id.tv_option)));
        click(choice.findViewById(R.id.tv_show_answer));
        assertEquals("A", ((TextView) choice.findViewById(R.id.tv_my_answer)).getText().toString());
        assertEquals("B", ((TextView) choice.findViewById(R.id.tv_right_answer)).getText().toString());

        // question 3: "b__k" filled with o and u, the letters are o and o
        pager.setCurrentItem(2);
        View word = page(review, 2);
        // The word view's first child holds the word's letters: child 0 is the fixed "b", and
        // children 1 and 2 are the two blanks.
        ViewGroup question = (ViewGroup) ((ComplementWordView) word.findViewById(R.id.complement_word_view)).getChildAt(0);
        assertEquals("o", ((TextView) question.getChildAt(1)).getText().toString());
        // The first blank's "o" matches and is green; the second blank's "u" does not match and is
        // red below.
        assertEquals(R.drawable.shape_solid_3ad56f_4, drawableOf(question.getChildAt(1)));
        assertEquals("u", ((TextView) question.getChildAt(2)).getText().toString());
        assertEquals(R.drawable.shape_solid_ff6268_4, drawableOf(question.getChildAt(2)));
        click(word.findViewById(R.id.tv_show_answer));
        assertEquals("ou", ((TextView) word.findViewById(R.id.tv_my_answer)).getText().toString());
        assertEquals("oo", ((TextView) word.findViewById(R.id.tv_right_answer)).getText().toString());
    }
}
