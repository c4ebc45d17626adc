/*
 * Tests the main screen's bottom tabs and the badge on the task tab. After logging in and storing
 * class 12, it reads the to-do count through TabTaskFrgTest.fetch, then opens MainTabAct and
 * checks that there are three titles in a fixed order. It waits for the badge to show that same
 * count, then switches to the me tab and checks the title colours of the selected and the
 * unselected tab.
 */
package com.zaltator.pupil.ui.main;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.frg.TabTaskFrgTest;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/** The main screen: three tabs, and the task tab's badge from the homework to do. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActTest {

    @Before
    public void setUp() {
        // The task badge is filled from a server request, so the server must run first.
        StandInServer.ensureStarted();
    }

    @Test
    public void showsThreeTabsAndTheTaskBadge() {
        // Logs in the default test account; the task count below belongs to it.
        TestSession.logIn();
        // the pupil joined class 12 on this device (AddClassEditInfoAct stores it)
        EtsUtils.setResClassId("12");
        // Asks the task list once with status 1 and limit 1, using only its to-do count as the
        // value the badge must match.
        int toDo = TabTaskFrgTest.fetch(r -> {
            r.setStatus(1);
            r.setLimit(1);
        }).getToDoCount();
        // Opened after the count is read, so the badge must match the count the server reports at
        // that moment.
        MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().get();
        TabHost tabs = (TabHost) act.findViewById(android.R.id.tabhost);

        // Collects every tv_tab_title in the window, one per tab in tab order.
        List<View> titles = TabTaskFrgTest.all(act.getWindow().getDecorView(), R.id.tv_tab_title);
        assertEquals(3, titles.size());
        assertEquals("学练", ((TextView) titles.get(0)).getText().toString());
        assertEquals("作业", ((TextView) titles.get(1)).getText().toString());
        assertEquals("我的", ((TextView) titles.get(2)).getText().toString());
        // Tab index 1 is the task tab, the second title checked above.
        TextView badge = TabTaskFrgTest.badge(act, 1);
        // The badge text is the count as a plain number, e.g. a count of 3 must show "3".
        Await.until("the task badge", () -> badge.getVisibility() == View.VISIBLE && ("" + toDo).equals(badge.getText().toString()));

        // the selected tab's title takes the selected colour
        tabs.setCurrentTabByTag(MainTabAct.TAB_ME);
        // Only the tab selected by TAB_ME takes the selected colour; the task tab next to it must
        // show the unselected one.
        assertEquals(act.getResources().getColor(R.color.bottom_tab_text_selected),
                ((TextView) titles.get(2)).getCurrentTextColor());
        assertEquals(act.getResources().getColor(R.color.bottom_tab_text_unselected),
                ((TextView) titles.get(1)).getCurrentTextColor());
    }
}
