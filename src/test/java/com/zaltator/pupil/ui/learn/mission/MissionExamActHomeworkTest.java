package com.zaltator.pupil.ui.learn.mission;

import static com.zaltator.pupil.ui.learn.mission.ExamTesting.click;
import static com.zaltator.pupil.ui.learn.mission.ExamTesting.page;
import static com.zaltator.pupil.ui.learn.mission.ExamTesting.textView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.request.homework.HomeworkListRes;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.frg.TabTaskFrgTest;
import com.zaltator.pupil.ui.learn.work.WorkDetailAct;
import com.zaltator.pupil.widget.ComplementWordView;
import com.zaltator.pupil.widget.LineProgressAnim;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A homework done from its detail screen comes back done, with its new score, or part-done with its progress. */
@RunWith(RobolectricTestRunner.class)
public class MissionExamActHomeworkTest {

    private static final String HOMEWORK = "Unit 4 My school 练习";

    private Accounts.Account pupil;

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        // homework is for members: this test alone makes the seeded pupil one
        pupil = Accounts.byPhone(TestSession.PHONE);
        synchronized (pupil) {
            pupil.info.addProperty("vip", 1);
        }
        TestSession.logIn();
    }

    @After
    public void tearDown() {
        synchronized (pupil) {
            pupil.info.addProperty("vip", 0);
        }
    }

    /** The detail as the task list opens it: with the homework's row (its DataBean) as the stand-in lists it. */
    private static WorkDetailAct openDetail(String homework) {
        HomeworkListRes.DataBean row = null;
        for (HomeworkListRes.DataBean each : TabTaskFrgTest.fetch(r -> r.setStatus(1)).getData()) {
            if (homework.equals(each.getName())) {
                row = each;
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorkDetailAct.class);
        intent.putExtra("key_homework_databean", row);
        WorkDetailAct detail = Robolectric.buildActivity(WorkDetailAct.class, intent).setup().get();
        LinearLayout parts = (LinearLayout) detail.findViewById(R.id.layout_part);
        Await.until("the homework's parts", () -> parts.getChildCount() > 0
                && detail.findViewById(R.id.layout_duck_loading).getVisibility() == View.GONE);
        return detail;
    }

    /** Answers the second choice right and fills in the word: the exam goes on to the word, then closes with 231. */
    private static void answerTheLastChoiceAndWord(MissionExamAct exam) {
        View right = page(exam, 3);
        click(((ViewGroup) right.findViewById(R.id.layout_choice)).getChildAt(1));
        click(right.findViewById(R.id.layout_commit_answer));
        Await.until("the right choice", () -> right.findViewById(R.id.layout_bottom).getVisibility() == View.GONE);
        Await.idleFor(1900);
        assertEquals(4, ((ViewPager) exam.findViewById(R.id.view_pager)).getCurrentItem());

        View word = page(exam, 4);
        textView(((ComplementWordView) word.findViewById(R.id.complement_word_view)).getChildAt(2), "a").performClick();
        click(word.findViewById(R.id.layout_commit_answer));
        Await.until("the word", () -> word.findViewById(R.id.layout_commit_answer).getVisibility() == View.GONE);
        Await.idleFor(1900);
        assertTrue(exam.isFinishing());
        assertEquals(231, shadowOf(exam).getResultCode());
    }

    @Test
    public void answeringTheHomeworkToItsEndReturnsItDoneWithItsScore() throws Exception {
        // the two read-aloud words, scored as recordings are
        ExamTesting.sync(pupil.token, "homework_id", "107", new Object[][]{{"q1", 0, 80, ""}, {"q5", 0, 90, ""}});
        WorkDetailAct detail = openDetail(HOMEWORK);

        click(detail.findViewById(R.id.layout_bottom));
        Intent start = shadowOf(detail).getNextStartedActivity();
        assertEquals(MissionExamAct.class.getName(), start.getComponent().getClassName());
        MissionExamAct exam = Robolectric.buildActivity(MissionExamAct.class, start).setup().get();
        ViewPager pager = exam.findViewById(R.id.view_pager);
        // the read-aloud questions are done, so the exam goes on at the first choice
        assertEquals(2, pager.getCurrentItem());

        View wrong = page(exam, 2);
        click(((ViewGroup) wrong.findViewById(R.id.layout_choice)).getChildAt(2));
        click(wrong.findViewById(R.id.layout_commit_answer));
        Await.until("the wrong choice", () -> wrong.findViewById(R.id.tv_show_next).getVisibility() == View.VISIBLE);
        click(wrong.findViewById(R.id.tv_show_next));

        answerTheLastChoiceAndWord(exam);

        // back in the detail: done, questions 80, 90, 0, 100 and 100 make 74
        shadowOf(detail).receiveResult(start, 231, null);
        Await.until("the homework done", () -> detail.findViewById(R.id.layout_has_score).getVisibility() == View.VISIBLE
                && "74".equals(TabTaskFrgTest.text(detail.getWindow().getDecorView(), R.id.tv_score)));
        assertEquals("完成", TabTaskFrgTest.text(detail.getWindow().getDecorView(), R.id.tv_comfirm));

        // and the task list shows it scored
        ListView list = (ListView) TabTaskFrgTest.openTaskTab().findViewById(R.id.lv_work);
        Await.until("the homework scored in the list", () -> {
            for (View row : TabTaskFrgTest.rows(list)) {
                if (HOMEWORK.equals(TabTaskFrgTest.text(row, R.id.tv_tab_task_title))) {
                    return "74分".equals(TabTaskFrgTest.text(row, R.id.tv_tab_task_score));
                }
            }
            return false;
        });
    }

    @Test
    public void aHomeworkLeftPartDoneComesBackShowingItsProgressAndContinue() {
        WorkDetailAct detail = openDetail("Unit 5 Food 练习");
        assertEquals("开始练习", TabTaskFrgTest.text(detail.getWindow().getDecorView(), R.id.tv_comfirm));

        click(detail.findViewById(R.id.layout_bottom));
        Intent start = shadowOf(detail).getNextStartedActivity();
        MissionExamAct exam = Robolectric.buildActivity(MissionExamAct.class, start).setup().get();
        // the pupil swipes past the two words and the first choice, and answers the last two questions
        page(exam, 0);
        // the header's bar shows the first of the five questions
        Await.idleFor(1000);
        assertEquals(0.2f, ((LineProgressAnim) exam.findViewById(R.id.line_progress)).getProg(), 0.001f);
        ((ViewPager) exam.findViewById(R.id.view_pager)).setCurrentItem(3);
        answerTheLastChoiceAndWord(exam);

        // two of the five questions answered
        shadowOf(detail).receiveResult(start, 231, null);
        Await.until("the homework part-done", () -> "40".equals(TabTaskFrgTest.text(detail.getWindow().getDecorView(), R.id.tv_progress)));
        assertEquals("继续练习", TabTaskFrgTest.text(detail.getWindow().getDecorView(), R.id.tv_comfirm));
    }
}
