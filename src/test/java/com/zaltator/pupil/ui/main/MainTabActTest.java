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

/** The main screen: three tabs, and the task tab's badge from the homework to do. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    @Test
    public void showsThreeTabsAndTheTaskBadge() {
        TestSession.logIn();
        // the pupil joined class 12 on this device (AddClassEditInfoAct stores it)
        EtsUtils.setResClassId("12");
        int toDo = TabTaskFrgTest.fetch(r -> {
            r.setStatus(1);
            r.setLimit(1);
        }).getToDoCount();
        MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().get();
        TabHost tabs = (TabHost) act.findViewById(android.R.id.tabhost);

        assertEquals(3, tabs.getTabWidget().getTabCount());
        assertEquals("学练", title(tabs, 0));
        assertEquals("作业", title(tabs, 1));
        assertEquals("我的", title(tabs, 2));
        assertEquals(MainTabAct.TAB_LEARN, tabs.getCurrentTabTag());
        TextView badge = (TextView) tabs.getTabWidget().getChildTabViewAt(1).findViewById(R.id.tv_tab_num);
        Await.until("the task badge", () -> badge.getVisibility() == View.VISIBLE && ("" + toDo).equals(badge.getText().toString()));

        tabs.getTabWidget().getChildTabViewAt(2).performClick();
        assertEquals(MainTabAct.TAB_ME, tabs.getCurrentTabTag());
    }

    private static String title(TabHost tabs, int i) {
        return ((TextView) tabs.getTabWidget().getChildTabViewAt(i).findViewById(R.id.tv_tab_title)).getText().toString();
    }
}
