package com.zaltator.pupil.ui.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.ui.main.SplashScreenActivity;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Log-in by a link that carries a ticket (minted by the stand-in, as a school's web page would hand it out). */
@RunWith(RobolectricTestRunner.class)
public class LoginTicketActTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        // Logging out and setting an empty device list give each test the same start: no session,
        // and a device state that lets log-in reach the main screen.
        EtsApplication.userInfo.logout();
        TestSession.standIn("stand-in/devices", "phone", TestSession.PHONE, "names", "");
    }

    private static LoginTicketAct open(String link) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        return Robolectric.buildActivity(LoginTicketAct.class, intent).setup().get();
    }

    @Test
    public void aTicketLogsInOnce() {
        // standIn returns the ticket minted for the phone.
        String ticket = TestSession.standIn("stand-in/ticket", "phone", TestSession.PHONE);
        LoginTicketAct act = open("pupil://login?from=web&ticket=" + ticket);
        Await.until("the main screen", () -> shadowOf(act).peekNextStartedActivity() != null);
        assertEquals(MainTabAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TestSession.PHONE, EtsApplication.userInfo.getPhone());
        assertTrue(EtsApplication.userInfo.getToken().length() > 0);

        // the same ticket again is refused
        EtsApplication.userInfo.logout();
        LoginTicketAct again = open("pupil://login?ticket=" + ticket);
        Await.until("the refusal", () -> "登录票据无效或已使用".equals(ShadowToast.getTextOfLatestToast()));
        // A used ticket gives the toast and finishes the screen.
        assertTrue(again.isFinishing());
    }

    @Test
    public void withoutATicketTheAppStartsAsUsual() {
        LoginTicketAct act = open("pupil://login?from=web");
        // Without a ticket the screen starts the splash screen and finishes.
        assertEquals(SplashScreenActivity.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
