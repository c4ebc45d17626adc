/*
 * Checks the reports the app sends to the StandInServer by reading back the server's log. A log-in
 * through LoginActivity must yield a log-collector line for that account. A mark report must be
 * logged exactly once even when sendPostRequest is called twice, while a second report begun
 * earlier still goes out.
 */
package com.zaltator.pupil.request.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.loginregister.LoginActivity;
import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.standin.StandInServer;

import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** Reports: the log collector gets the log-in event, the mark report each scoring step (once per step). */
@RunWith(RobolectricTestRunner.class)
public class DataMarkReportRequestTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /**
     * Fetches the server's whole log on each call, so it can be polled inside Await.until. A line
     * counts only if it begins with start and contains part somewhere in it.
     */
    private static List<String> logLines(String start, String part) {
        List<String> found = new ArrayList<>();
        for (String line : TestSession.standIn("stand-in/log").split("\n")) {
            if (line.startsWith(start) && line.contains(part)) {
                found.add(line);
            }
        }
        return found;
    }

    @Test
    public void theCollectorGetsTheLogIn() {
        String phone = "13900003003";
        TestSession.standIn("stand-in/account", "phone", phone, "password", "pass3003");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_user_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.et_user_password)).setText("pass3003");
        // Zeroing the last-click time lets this tap through the app's guard against rapid repeat
        // clicks.
        OnViolentLisenter.mLastClickTimeStamp = 0;
        login.findViewById(R.id.tv_next_step).performClick();
        // The account id in the report is the phone with id in front, so the filter picks this
        // test's own line out of a shared log.
        Await.until("the log-in report", () -> !logLines("log-collector ", "\"account_id\":\"id" + phone + "\"").isEmpty());
        String report = logLines("log-collector ", "\"account_id\":\"id" + phone + "\"").get(0);
        assertTrue(report, report.contains("\"type\":\"login\""));
        assertTrue(report, report.contains("\"device_code\":"));
    }

    @Test
    public void aScoringStepIsReportedOnce() throws InterruptedException {
        String phone = "13900003004";
        TestSession.standIn("stand-in/account", "phone", phone, "password", "pass3004");
        TestSession.logIn(phone, "pass3004");
        DataMarkReportRequest report = new DataMarkReportRequest();
        report.init();
        report.setRecord_status_success();
        report.setScore("4.5");
        report.setResult_status_ok();
        // the next step's report, begun before this one is sent, is sent too
        DataMarkReportRequest next = new DataMarkReportRequest();
        next.init();
        next.setScore("1.75");
        report.sendPostRequest();
        // a second send of the same step does nothing
        report.sendPostRequest();
        next.sendPostRequest();
        Await.until("the mark report", () -> !logLines("mark-report ", "score:4.5").isEmpty());
        Await.until("the next step's report", () -> !logLines("mark-report ", "score:1.75").isEmpty());
        // Both reports are already logged here; the pause gives a duplicate of the first one time
        // to arrive before the count.
        Thread.sleep(300);
        List<String> got = logLines("mark-report ", "score:4.5");
        assertEquals(1, got.size());
        // setRecord_status_success must show up in the sent body as record_status 1.
        assertTrue(got.get(0), got.get(0).contains("\"record_status\":\"1\""));
    }
}
