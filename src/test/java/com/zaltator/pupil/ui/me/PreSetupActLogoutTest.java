/*
 * Uses the shared TestSession pupil rather than a MePupil copy, so log-out reports are counted by
 * that pupil's account id. MainTabAct starts the settings screen for a result, and the test taps
 * its exit row. The result code the settings screen finishes with is passed back into MainTabAct.
 * The server's log and its user/info answer for the old token then confirm that the log-out
 * reached the server.
 */
package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.loginregister.LoginActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Log out from the settings: the server drops the token, the main screen hands over to log-in. */
@RunWith(RobolectricTestRunner.class)
public class PreSetupActLogoutTest {

    @Before
    public void setUp() {
        // ensureStarted runs before each test, so the log-in and the log queries find the server
        // running.
        StandInServer.ensureStarted();
    }

    @After
    public void tearDown() {
        // the main screen's announcement
        DialogUtils.hideMessageDialog();
    }

    @Test
    public void logOutEndsTheSessionAndOpensLogIn() {
        TestSession.logIn();
        String token = EtsApplication.userInfo.getToken();
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        Intent settingsIntent = new Intent(main, PreSetupAct.class);
        // as the me tab opens the settings
        main.startActivityForResult(settingsIntent, 0);
        PreSetupAct settings = Robolectric.buildActivity(PreSetupAct.class, settingsIntent).setup().get();

        // Takes the count before the tap, so earlier log-outs of the same account in the log do
        // not count toward the check below.
        int reported = logoutReports();
        // Clears the shared click clock that drops taps within 500 ms of the last one, as
        // MePupil.tap does.
        OnViolentLisenter.mLastClickTimeStamp = 0;
        settings.findViewById(R.id.layout_set_exit).performClick();
        Await.until("the settings closed", settings::isFinishing);
        // The settings screen finishes with result code 206, and that same code is handed to the
        // main screen below.
        assertEquals(206, shadowOf(settings).getResultCode());

        // Each getNextStartedActivity call pops one intent, so the loop empties the queue and the
        // next read sees only what the result opens.
        while (shadowOf(main).getNextStartedActivity() != null) {
            // what the main screen opened before, the settings among them
        }
        shadowOf(main).receiveResult(settingsIntent, 206, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertFalse(EtsApplication.userInfo.isLogined());

        // the log collector got the log-out; the old token no longer works on the server
        Await.until("the log-out report", () -> logoutReports() == reported + 1);
        // A user/info call with the old token must now answer with code 40003.
        assertTrue(TestSession.standIn("ets-pri/user/info", "token", token).contains("\"code\":\"40003\""));
    }

    /**
     * Counts the server log lines sent to the log collector that carry a logout event for the
     * session pupil's account id, which is id followed by the phone.
     */
    private static int logoutReports() {
        int n = 0;
        for (String line : TestSession.standIn("stand-in/log").split("\n")) {
            if (line.startsWith("log-collector ") && line.contains("\"type\":\"logout\"")
                    && line.contains("\"account_id\":\"id" + TestSession.PHONE + "\"")) {
                n++;
            }
        }
        return n;
    }
}
