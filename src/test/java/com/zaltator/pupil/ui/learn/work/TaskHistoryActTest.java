package com.zaltator.pupil.ui.learn.work;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.request.homework.HomeworkListRes;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.frg.TabTaskFrgTest;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.DateUtils;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The task history: homework past its deadline, finished with stars and points or not finished. */
@RunWith(RobolectricTestRunner.class)
public class TaskHistoryActTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** Taps "history" on the task tab and starts the screen it asks for. */
    static TaskHistoryAct openHistory() {
        MainTabAct main = TabTaskFrgTest.openTaskTab();
        View history = main.findViewById(R.id.tv_task_history);
        // The history entry is not visible at once; the test waits for it before tapping.
        Await.until("the history entry", () -> history.getVisibility() == View.VISIBLE);
        // The app drops a tap that comes within 500 ms of the last one. Zeroing the shared
        // timestamp keeps this tap from being dropped.
        OnViolentLisenter.mLastClickTimeStamp = 0;
        history.performClick();
        // Robolectric only records the started intent; the history screen is then built from that
        // intent by hand.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(TaskHistoryAct.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(TaskHistoryAct.class, next).setup().get();
    }

    @Test
    public void showsFinishedRowsWithTheirPointsAndExpiredOnesAsUnfinished() {
        // The history is fetched for the logged-in pupil, so the session must exist before the
        // screen opens.
        TestSession.logIn();
        TaskHistoryAct act = openHistory();
        ListView list = (ListView) act.findViewById(R.id.lv_work);
        // Rows arrive asynchronously; exactly three seeded homeworks are past their deadline.
        Await.until("the history", () -> TabTaskFrgTest.rows(list).size() == 3);
        List<View> rows = TabTaskFrgTest.rows(list);

        // newest deadline first; the finished one shows its stars and points
        assertEquals("Starter 字母歌 练习", TabTaskFrgTest.text(rows.get(0), R.id.tv_tab_task_title));
        assertEquals(View.VISIBLE, rows.get(0).findViewById(R.id.layout_tab_task_has_score).getVisibility());
        assertEquals("70分", TabTaskFrgTest.text(rows.get(0), R.id.tv_tab_task_score));
        // The deadline text of an expired row ends in "已截止".
        assertTrue(TabTaskFrgTest.text(rows.get(0), R.id.tv_tab_task_last_time).endsWith("已截止"));
        // expired before they were finished, the one half done too
        assertEquals("Starter 问候 练习", TabTaskFrgTest.text(rows.get(1), R.id.tv_tab_task_title));
        assertEquals("未完成", TabTaskFrgTest.text(rows.get(1), R.id.tv_tab_task_complete));
        assertEquals("未完成", TabTaskFrgTest.text(rows.get(2), R.id.tv_tab_task_complete));
        // An expired row hides its begin button, even for the one half done.
        assertEquals(View.GONE, rows.get(2).findViewById(R.id.tv_task_begin).getVisibility());
    }

    @Test
    public void historyPagesDownByDeadlineThenId() {
        TestSession.logIn();
        // Status 2 with limit 2 asks for the first page of the history: ids 201 and 202, in that
        // order.
        List<HomeworkListRes.DataBean> first = TabTaskFrgTest.fetch(r -> {
            r.setStatus(2);
            r.setLimit(2);
        }).getData();
        assertEquals("201", first.get(0).getId());
        assertEquals("202", first.get(1).getId());
        // The deadline of the last row on the page becomes the cursor, formatted to the second as
        // the request fields take it.
        final String last = DateUtils.formatDate(first.get(1).getLongEnd(), "yyyy-MM-dd HH:mm:ss");
        // at the last deadline, below the last id: nothing else ends then
        assertEquals(0, TabTaskFrgTest.fetch(r -> {
            r.setStatus(2);
            r.setLimit(10);
            r.setMaxEndTime(last);
            r.setMinEndTime(last);
            r.setMaxHomeWorkId("202");
        }).getData().size());
        // a second earlier on: the rest
        List<HomeworkListRes.DataBean> rest = TabTaskFrgTest.fetch(r -> {
            r.setStatus(2);
            r.setLimit(10);
            r.setMaxEndTime(DateUtils.formatDate(first.get(1).getLongEnd() - 1000, "yyyy-MM-dd HH:mm:ss"));
        }).getData();
        assertEquals(1, rest.size());
        assertEquals("203", rest.get(0).getId());
    }
}
