package com.zaltator.pupil.ui.learn.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.frg.TabTaskFrgTest;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A homework's detail: its parts to do, or its score, answers and rank once finished. */
@RunWith(RobolectricTestRunner.class)
public class WorkDetailActTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /**
     * Reading from the decor view searches the whole window, so any view of the activity can be
     * read by id.
     */
    static String text(android.app.Activity act, int id) {
        return TabTaskFrgTest.text(act.getWindow().getDecorView(), id);
    }

    @Test
    public void homeworkToDoShowsItsPartsAndAsksAnUnpaidPupilToUpgrade() {
        TestSession.logIn();
        MainTabAct main = TabTaskFrgTest.openTaskTab();
        ListView list = (ListView) main.findViewById(R.id.lv_work);
        // The task tab of the seed lists ten homeworks.
        Await.until("the homework", () -> TabTaskFrgTest.rows(list).size() == 10);
        // the first row not begun yet
        View row = null;
        for (View each : TabTaskFrgTest.rows(list)) {
            if ("未开始".equals(TabTaskFrgTest.text(each, R.id.tv_tab_task_complete))) {
                row = each;
                break;
            }
        }
        String title = TabTaskFrgTest.text(row, R.id.tv_tab_task_title);
        OnViolentLisenter.mLastClickTimeStamp = 0;
        row.findViewById(R.id.tv_task_begin).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        // The detail screen is built from the intent that the begin button started.
        WorkDetailAct act = Robolectric.buildActivity(WorkDetailAct.class, next).setup().get();
        LinearLayout parts = (LinearLayout) act.findViewById(R.id.layout_part);
        // The parts are added to the layout after loading, so the test waits for the first child.
        Await.until("the parts", () -> parts.getChildCount() > 0);

        assertEquals(title, text(act, R.id.tv_title));
        assertEquals("0", text(act, R.id.tv_progress));
        assertTrue(text(act, R.id.tv_validity).endsWith("后截止"));
        // Before the homework is finished, the rank field shows a placeholder instead of a place.
        assertEquals("完成练习后可查看", text(act, R.id.tv_rank));
        // the seed's two structs: three parts, the choice part with more than one question
        assertEquals("共3个部分", text(act, R.id.tv_part_number));
        assertEquals(3, parts.getChildCount());
        // Child 1 is the second part, the choice part.
        assertEquals("Part B 选择题", TabTaskFrgTest.text(parts.getChildAt(1), R.id.tv_part_name));
        assertEquals(View.GONE, act.findViewById(R.id.layout_duck_loading).getVisibility());

        // vip 0: the lock shows and the button offers the member centre
        assertEquals("开始练习", text(act, R.id.tv_comfirm));
        assertEquals(View.VISIBLE, act.findViewById(R.id.iv_lock).getVisibility());
        // Earlier dialogs are cleared, so that dialogTexts below only sees the one this tap opens.
        TabTaskFrgTest.forgetEarlierDialog();
        OnViolentLisenter.mLastClickTimeStamp = 0;
        act.findViewById(R.id.layout_bottom).performClick();
        assertTrue(TabTaskFrgTest.dialogTexts().contains("做作业是会员功能"));
        // For an unpaid pupil the tap only shows the member dialog; no practice screen starts.
        assertEquals(null, shadowOf(act).getNextStartedActivity());
        // DialogUtils keeps one dialog at a time; hiding it keeps it from leaking into the next
        // test.
        DialogUtils.hidDlg();
    }

    /** Opens the finished homework of the history (the seed's "Starter 字母歌 练习"). */
    static WorkDetailAct openFinished() {
        TaskHistoryAct history = TaskHistoryActTest.openHistory();
        ListView list = (ListView) history.findViewById(R.id.lv_work);
        Await.until("the history", () -> TabTaskFrgTest.rows(list).size() == 3);
        // Row 0 is the finished homework, since the history puts the newest deadline first.
        View row = TabTaskFrgTest.rows(list).get(0);
        OnViolentLisenter.mLastClickTimeStamp = 0;
        row.findViewById(R.id.layout_work).performClick();
        Intent next = shadowOf(history).getNextStartedActivity();
        assertEquals(WorkDetailAct.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(WorkDetailAct.class, next).setup().get();
    }

    @Test
    public void finishedHomeworkShowsItsPointsAnswersAndRank() {
        TestSession.logIn();
        WorkDetailAct act = openFinished();
        ListView answers = (ListView) act.findViewById(R.id.lv_answer);
        // The adapter is set once the answers load. The extra idle then lets the remaining loads
        // of the screen run before the loading overlay is checked.
        Await.until("the answers", () -> answers.getAdapter() != null);
        Await.idleFor(1000);
        assertEquals(View.GONE, act.findViewById(R.id.layout_duck_loading).getVisibility());
        // The rank loads on its own, after the answers.
        Await.until("the rank", () -> text(act, R.id.tv_rank).startsWith("我排第"));

        assertEquals("Starter 字母歌 练习", text(act, R.id.tv_title));
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_has_score).getVisibility());
        assertEquals("70", text(act, R.id.tv_score));
        // The stored use time is shown as minutes and seconds, here 4 minutes 0 seconds.
        assertEquals("完成用时4分0秒", text(act, R.id.tv_use_time));
        assertEquals("共3个部分", text(act, R.id.tv_part_number));
        assertEquals(3, answers.getAdapter().getCount());
        // the answer grid coloured by the stored scores: part B's choices, one right, one wrong
        GridView partB = (GridView) answers.getAdapter().getView(1, null, answers).findViewById(R.id.customgrid);
        assertEquals(0xFF43CB75, ((TextView) partB.getAdapter().getView(0, null, partB)
                .findViewById(R.id.tv_num_text)).getCurrentTextColor());
        assertEquals(0xFFFF6268, ((TextView) partB.getAdapter().getView(1, null, partB)
                .findViewById(R.id.tv_num_text)).getCurrentTextColor());
        // five classmates scored more than its 70 points
        assertEquals("我排第6名", text(act, R.id.tv_rank));
        assertEquals("完成", text(act, R.id.tv_comfirm));
    }
}
