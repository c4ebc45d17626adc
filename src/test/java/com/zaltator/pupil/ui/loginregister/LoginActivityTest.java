package com.zaltator.pupil.ui.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** Types phone and password and presses log-in; returns the screen. */
    static LoginActivity logIn(String phone, String password) {
        // The screen is built without an intent, as a plain launch.
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) act.findViewById(R.id.et_user_phone)).setText(phone);
        ((EditText) act.findViewById(R.id.et_user_password)).setText(password);
        click(act.findViewById(R.id.tv_next_step));
        return act;
    }

    /** A tap: the app's listeners drop a tap within 500 ms of the one before, by a clock kept across tests. */
    static void click(View view) {
        // Zeroing the shared timestamp puts the last tap far enough back that this tap is not
        // dropped.
        OnViolentLisenter.mLastClickTimeStamp = 0;
        view.performClick();
    }

    static Intent awaitStarted(final android.app.Activity act) {
        Await.until("a screen started by " + act.getClass().getSimpleName(),
                () -> shadowOf(act).peekNextStartedActivity() != null);
        return shadowOf(act).getNextStartedActivity();
    }

    @Test
    public void phoneAndPasswordOpenTheMainScreen() {
        TestSession.standIn("stand-in/devices", "phone", TestSession.PHONE, "names", "");
        LoginActivity act = logIn(TestSession.PHONE, TestSession.PASSWORD);

        Intent next = awaitStarted(act);
        assertEquals(MainTabAct.class.getName(), next.getComponent().getClassName());
        // On success the log-in screen finishes itself and a token is stored in the app's user
        // info.
        assertTrue(act.isFinishing());
        assertFalse(EtsApplication.userInfo.getToken().isEmpty());
    }

    @Test
    public void aWrongPasswordShowsTheServersMessage() {
        LoginActivity act = logIn(TestSession.PHONE, "wrong-password");

        // The toast text comes from the server's refusal; no screen starts and the log-in screen
        // stays open.
        Await.until("the refusal", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(act).peekNextStartedActivity());
        assertFalse(act.isFinishing());
    }

    @Test
    public void aNewDeviceOpensTheSafetyTipThatAsksForTheCode() {
        TestSession.standIn("stand-in/devices", "phone", TestSession.PHONE, "names", "Pixel 7");
        LoginActivity act = logIn(TestSession.PHONE, TestSession.PASSWORD);

        Intent next = awaitStarted(act);
        assertEquals(SafetyTipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("safety_device_type", 0));
        // The password is kept as the temporary password, ready for the code step of the safety
        // tip.
        assertEquals(TestSession.PASSWORD, EtsApplication.userInfo.getTempPassword());
    }

    @Test
    public void pastTheDeviceLimitTheSafetyTipRefuses() {
        TestSession.standIn("stand-in/devices", "phone", TestSession.PHONE, "names", "Pixel 7,Galaxy S21,Mi 11");
        LoginActivity act = logIn(TestSession.PHONE, TestSession.PASSWORD);

        Intent next = awaitStarted(act);
        assertEquals(SafetyTipActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, next.getIntExtra("safety_device_type", 0));
    }

    @Test
    public void backGoesToTheGuidePage() {
        LoginActivity act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // back() is called directly; it starts the guide page and finishes the log-in screen.
        act.back();
        assertEquals(GuidePageActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        assertTrue(act.isFinishing());
    }
}
