package com.zaltator.pupil.ui.learn.work;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.frg.TabTaskFrgTest;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The class ranking of a homework: the pupil's own row first, then the ten best with medals. */
@RunWith(RobolectricTestRunner.class)
public class WorkRankingActTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    @Test
    public void listsOwnRowThenTheBestOfTheClass() {
        TestSession.logIn();
        WorkDetailAct detail = WorkDetailActTest.openFinished();
        // The test waits until the detail screen shows the pupil's place before tapping into the
        // ranking.
        Await.until("the rank", () -> WorkDetailActTest.text(detail, R.id.tv_rank).startsWith("我排第"));
        OnViolentLisenter.mLastClickTimeStamp = 0;
        detail.findViewById(R.id.layout_rank_content).performClick();
        Intent next = shadowOf(detail).getNextStartedActivity();
        WorkRankingAct act = Robolectric.buildActivity(WorkRankingAct.class, next).setup().get();
        ListView list = (ListView) act.findViewById(R.id.lv_rank);
        // A count above 1 means more than the own row has been loaded.
        Await.until("the ranking", () -> list.getAdapter() != null && list.getAdapter().getCount() > 1);

        // own row, the ten best of eleven, and the footer that says only ten are shown
        assertEquals(12, list.getAdapter().getCount());
        assertEquals(1, list.getFooterViewsCount());
        View own = list.getAdapter().getView(0, null, list);
        assertEquals("小明", TabTaskFrgTest.text(own, R.id.tv_name));
        // The own row repeats the place 6 shown on the detail screen.
        assertEquals("6", TabTaskFrgTest.text(own, R.id.tv_rank));
        assertEquals("70分", TabTaskFrgTest.text(own, R.id.tv_score));
        View best = list.getAdapter().getView(1, null, list);
        assertEquals("吴婷", TabTaskFrgTest.text(best, R.id.tv_name));
        assertEquals("95.3分", TabTaskFrgTest.text(best, R.id.tv_score));
        // The first place shows a medal image; the fourth hides it and shows its number in the
        // rank text instead.
        assertEquals(View.VISIBLE, best.findViewById(R.id.iv_rank).getVisibility());
        View fourth = list.getAdapter().getView(4, null, list);
        assertEquals(View.GONE, fourth.findViewById(R.id.iv_rank).getVisibility());
        assertEquals("4", TabTaskFrgTest.text(fourth, R.id.tv_rank));
        // the pupil's own place among them
        assertEquals("小明", TabTaskFrgTest.text(list.getAdapter().getView(6, null, list), R.id.tv_name));
    }
}
