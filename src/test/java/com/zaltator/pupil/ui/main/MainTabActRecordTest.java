package com.zaltator.pupil.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

/** The main screen reports its start, sends the policy info, reads the records; the stored record decides the reminder. */
@RunWith(RobolectricTestRunner.class)
public class MainTabActRecordTest {
    private static final String PHONE = "13900004005";

    @Before
    public void setUp() throws Exception {
        StandInServer.ensureStarted();
        // the reminder's slot holds one dialog at a time; an earlier test's screen may have left one
        Field slot = DialogUtils.class.getDeclaredField("mVerticalDialog");
        slot.setAccessible(true);
        slot.set(null, null);
    }

    @After
    public void tearDown() {
        EtsApplication.userInfo.logout();
        DialogUtils.hideMessageDialog();
    }

    /** Lines of the stand-in's log that start so and hold every part. */
    private static int count(String start, String... parts) {
        int n = 0;
        for (String line : TestSession.standIn("stand-in/log").split("\n")) {
            boolean all = line.startsWith(start);
            for (String part : parts) {
                all &= line.contains(part);
            }
            n += all ? 1 : 0;
        }
        return n;
    }

    /** The main screen, once it has read the records and the server's config. */
    private static MainTabAct open(String accountId, int recordsRead) {
        // the reminder switch as an earlier start stored it
        EtsUtils.setConfigNameRemind("1");
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        Await.until("the records read", () -> count("get-record " + accountId + " ") == recordsRead
                && EtsUtils.getConfigEduRealNameRemindText() != null);
        return main;
    }

    @Test
    public void theRecordSentOnceKeepsTheReminderAway() {
        String id = TestSession.standIn("stand-in/account", "phone", PHONE, "password", "pass4005");
        TestSession.logIn(PHONE, "pass4005");
        MainTabAct main = open(id, 1);
        Await.until("the policy info and the start report sent", () -> count("policy upload-info " + id) >= 1
                && count("log-collector ", "\"account_id\":\"id" + PHONE + "\"", "\"type\":\"start\"") >= 1);

        main.showMainTipDialog();
        Dialog tip = ShadowDialog.getLatestDialog();
        assertTrue(tip.isShowing());
        assertEquals(EtsUtils.getConfigEduRealNameRemindText(), ((TextView) tip.findViewById(R.id.dl_tv_message)).getText().toString());
        OnViolentLisenter.mLastClickTimeStamp = 0;
        tip.findViewById(R.id.dl_tv_ok).performClick();
        Await.until("the record stored", () -> count("record " + id + " policy_view_text = {\"time\":") == 1);

        // read back on the next start: no reminder
        MainTabAct next = open(id, 2);
        Dialog before = ShadowDialog.getLatestDialog();
        next.showMainTipDialog();
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
