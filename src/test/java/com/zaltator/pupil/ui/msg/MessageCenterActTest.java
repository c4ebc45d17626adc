/*
 * Covers the message centre: the pupil's notices listed from the server, one marked read by
 * tapping it, the rest marked by the all-read button, and the placeholder for a pupil with none.
 * setUp starts the server and resets its notices before each test, so the default pupil always
 * starts from three notices, two of them unread. Each step is checked in three places: the red
 * dots on the rows, the count EtsUtils keeps, and the server's own answer read through notices().
 * The learn tab's badge is read only after the main screen is paused and resumed.
 */
package com.zaltator.pupil.ui.msg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.Empty2TaskAdapter;
import com.zaltator.pupil.adapter.MessageCenterAdapter;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.msg.NotifyListRequest;
import com.zaltator.pupil.request.msg.NotifyListRes;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.frg.TabTaskFrgTest;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.StandInSeed;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The message centre: the pupil's notices, one marked read by a tap, the rest by "all read". */
@RunWith(RobolectricTestRunner.class)
public class MessageCenterActTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        StandInSeed.resetNotices();
    }

    /** The notices the stand-in has for the logged-in pupil now. */
    public static NotifyListRes notices() {
        // A one-slot array holds the answer because the anonymous listener can only capture
        // effectively final locals. Await then polls until the slot is filled.
        final NotifyListRes[] res = new NotifyListRes[1];
        NotifyListRequest req = new NotifyListRequest(RuntimeEnvironment.getApplication());
        // Up to 100 notices are asked for in one page, well above the three these tests use, so
        // getList and getNewCount cover the whole set.
        req.setPageSize(100);
        req.setUiDataListener(new UIDataListener<NotifyListRes>() {
            @Override
            public void onSuccess(NotifyListRes data) {
                res[0] = data;
            }

            @Override
            public void onError(String code, String msg) {
                // A server error fails the calling test at once rather than leaving the slot
                // empty.
                throw new AssertionError(code + " " + msg);
            }
        });
        req.sendPostRequest();
        Await.until("the notices", () -> res[0] != null);
        return res[0];
    }

    /**
     * Taps the message icon of the learn tab and starts the centre it asks for; waits for the
     * stand-in's list (the cached one shows first) with the given number of unread.
     */
    private static MessageCenterAct openCentre(MainTabAct main, int unread) {
        OnViolentLisenter.mLastClickTimeStamp = 0;
        main.findViewById(R.id.iv_msg_center).performClick();
        Intent next = shadowOf(main).getNextStartedActivity();
        MessageCenterAct act = Robolectric.buildActivity(MessageCenterAct.class, next).setup().get();
        // The wait passes only when all conditions hold together: the real adapter rather than a
        // placeholder, three rows, the given number of red dots, the same number in EtsUtils, and
        // the latest dialog closed. A match on the row count alone could pass too early.
        ListView list = (ListView) act.findViewById(R.id.lv_msg_center);
        // the cached list shows first; the server's answer closes the loading dialog
        Await.until("the notices", () -> list.getAdapter() instanceof MessageCenterAdapter
                && list.getAdapter().getCount() == 3 && dots(list) == unread
                && EtsUtils.getCenterMsgNum() == unread && !ShadowDialog.getLatestDialog().isShowing());
        return act;
    }

    /**
     * Counts rows whose red circle view exists and is visible; a row without that view counts as
     * read. Each row is built fresh from the adapter with no view to reuse, so the count follows
     * the adapter's current data rather than what was last drawn.
     */
    private static int dots(ListView list) {
        int n = 0;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (row.findViewById(R.id.v_msg_center_red_circle) != null
                    && row.findViewById(R.id.v_msg_center_red_circle).getVisibility() == View.VISIBLE) {
                n++;
            }
        }
        return n;
    }

    @Test
    public void listsNoticesAndMarksOneThenAllRead() {
        TestSession.logIn();
        // The controller is kept so the main screen can be paused and resumed later, before each
        // check of its badge.
        ActivityController<MainTabAct> mainScreen = Robolectric.buildActivity(MainTabAct.class).setup();
        MainTabAct main = mainScreen.get();
        TextView badge = (TextView) main.findViewById(R.id.tv_msg_num);
        MessageCenterAct act = openCentre(main, 2);
        ListView list = (ListView) act.findViewById(R.id.lv_msg_center);

        View first = list.getAdapter().getView(0, null, list);
        assertEquals("新作业提醒", TabTaskFrgTest.text(first, R.id.tv_msg_center_title));
        assertTrue(TabTaskFrgTest.text(first, R.id.tv_msg_center_detail).contains("Unit 1 Hello"));
        assertEquals(2, dots(list));
        assertEquals(2, EtsUtils.getCenterMsgNum());

        // a tap on an unread notice marks it, and the centre closes
        OnViolentLisenter.mLastClickTimeStamp = 0;
        // performItemClick runs the list's item listener directly. The dot count and the EtsUtils
        // count drop at once, while the server's count is polled for because its update comes
        // later.
        list.performItemClick(first, 0, 0);
        assertEquals(1, dots(list));
        assertEquals(1, EtsUtils.getCenterMsgNum());
        assertTrue(act.isFinishing());
        // The server's list is re-read after the wait to confirm that the first notice is the one
        // now marked read.
        Await.until("the read on the server", () -> notices().getNewCount() == 1);
        assertTrue(notices().getList().get(0).isRead());
        // back on the learn tab, its message badge says what is left
        mainScreen.pause().resume();
        assertEquals(View.VISIBLE, badge.getVisibility());
        // The badge shows the remaining unread count as text: from 2, one tap leaves "1".
        assertEquals("1", badge.getText().toString());

        // opened again: "all read" marks the rest
        MessageCenterAct again = openCentre(main, 1);
        ListView list2 = (ListView) again.findViewById(R.id.lv_msg_center);
        TextView allRead = (TextView) again.findViewById(R.id.tv_top_bar_right);
        assertEquals("全部已读", allRead.getText().toString());
        OnViolentLisenter.mLastClickTimeStamp = 0;
        // The all-read button clears every dot and the local count at once; the server's count of
        // 0 is then awaited.
        allRead.performClick();
        assertEquals(0, dots(list2));
        assertEquals(0, EtsUtils.getCenterMsgNum());
        Await.until("all read on the server", () -> notices().getNewCount() == 0);
        // The second centre is finished by hand before the main screen resumes, and with nothing
        // unread the badge is then hidden.
        again.finish();
        mainScreen.pause().resume();
        assertEquals(View.GONE, badge.getVisibility());

        // and so they stay
        openCentre(main, 0);
        // A third opening waits for zero dots and zero in EtsUtils, and the server still reports
        // no new notices, so reloading did not bring the read marks back.
        assertEquals(0, notices().getNewCount());
    }

    @Test
    public void aPupilWithoutNoticesSeesThePlaceholder() {
        // The account is added only when Accounts does not already hold that phone, so a repeated
        // run does not add it twice.
        if (Accounts.byPhone("13800009009") == null) {
            Accounts.add("13800009009", "nine9009");
        }
        TestSession.logIn("13800009009", "nine9009");
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        OnViolentLisenter.mLastClickTimeStamp = 0;
        main.findViewById(R.id.iv_msg_center).performClick();
        MessageCenterAct act = Robolectric.buildActivity(MessageCenterAct.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = (ListView) act.findViewById(R.id.lv_msg_center);
        // A pupil without notices gets Empty2TaskAdapter in place of MessageCenterAdapter. Its
        // single row carries the placeholder text, and the EtsUtils count is 0.
        Await.until("the placeholder", () -> list.getAdapter() instanceof Empty2TaskAdapter);
        assertEquals("暂时没有消息", TabTaskFrgTest.texts(list.getAdapter().getView(0, null, list)).trim());
        assertEquals(0, EtsUtils.getCenterMsgNum());
    }
}
