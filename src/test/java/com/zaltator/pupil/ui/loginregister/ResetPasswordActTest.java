package com.zaltator.pupil.ui.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.zaltator.pupil.R;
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

/** Reset the password with an SMS code, from the log-in screen; the code serves once. */
@RunWith(RobolectricTestRunner.class)
public class ResetPasswordActTest {

    @Before
    public void setUp() {
        // Every test depends on the server for accounts, SMS codes and log-in, so it is started
        // before each test.
        StandInServer.ensureStarted();
    }

    @Test
    public void aNewPasswordWithTheCodeThenLogIn() {
        String phone = "13900002002";
        // Seeds the account whose password will be replaced; the old password is tried again at
        // the end.
        TestSession.standIn("stand-in/account", "phone", phone, "password", "old12345");
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        LoginActivityTest.click(login.findViewById(R.id.tv_forget_password));
        // getNextStartedActivity takes the intent off the queue, so this intent is reused below
        // rather than fetched again.
        Intent intent = shadowOf(login).getNextStartedActivity();
        assertEquals(ResetPasswordAct.class.getName(), intent.getComponent().getClassName());
        // A k_from of 0 marks the log-in screen as the caller; the default of -1 would show that
        // the extra was never put.
        assertEquals(0, intent.getIntExtra("k_from", -1));

        // Built from the captured intent so the screen gets the same k_from it would get on a
        // phone.
        ResetPasswordAct act = Robolectric.buildActivity(ResetPasswordAct.class, intent).setup().get();
        ((EditText) act.findViewById(R.id.et_user_phone)).setText(phone);
        // tv_code_time is the send-code control; the toast named in the wait is the only sign that
        // the server issued a code.
        LoginActivityTest.click(act.findViewById(R.id.tv_code_time));
        Await.until("the code sent", () -> "短信验证码已下发，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the code the server issued for this phone through TestSession; it is kept to try
        // it a second time below.
        String code = TestSession.smsCode(phone);
        ((EditText) act.findViewById(R.id.et_auth_code)).setText(code);
        // spaces around the new password go, as log-in drops them
        ((EditText) act.findViewById(R.id.et_user_password)).setText(" new12345 ");
        // tv_reset_password sends phone, code and new password together; the screen finishes once
        // the success toast is shown.
        LoginActivityTest.click(act.findViewById(R.id.tv_reset_password));
        Await.until("the reset", () -> "密码重置成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(act.isFinishing());

        // the code is spent
        ResetPasswordAct again = Robolectric.buildActivity(ResetPasswordAct.class, intent).setup().get();
        ((EditText) again.findViewById(R.id.et_user_phone)).setText(phone);
        ((EditText) again.findViewById(R.id.et_auth_code)).setText(code);
        ((EditText) again.findViewById(R.id.et_user_password)).setText("other123");
        // A new screen with the same intent, phone and code; the server must refuse the code
        // because it was already used.
        LoginActivityTest.click(again.findViewById(R.id.tv_reset_password));
        Await.until("the spent code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        // the old password no longer logs in, the new one does
        LoginActivityTest.logIn(phone, "old12345");
        // Waiting for the refusal toast proves the reset replaced the old password rather than
        // adding a second one.
        Await.until("the old password refused", () -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // The new password is typed without the spaces entered at reset, so this log-in passes
        // only if the spaces were dropped.
        LoginActivity withNew = LoginActivityTest.logIn(phone, "new12345");
        assertEquals(MainTabAct.class.getName(), LoginActivityTest.awaitStarted(withNew).getComponent().getClassName());
        // userInfo holds the logged-in account, so its phone shows which account the log-in
        // opened.
        assertEquals(phone, EtsApplication.userInfo.getPhone());
    }

    @Test
    public void aBadPhoneIsToldOnceAndSendsNothing() throws InterruptedException {
        // Built without an intent, so k_from is absent; the phone check under test does not depend
        // on it.
        ResetPasswordAct act = Robolectric.buildActivity(ResetPasswordAct.class).setup().get();
        EditText phone = (EditText) act.findViewById(R.id.et_user_phone);
        ((EditText) act.findViewById(R.id.et_auth_code)).setText("1234");
        EditText password = (EditText) act.findViewById(R.id.et_user_password);
        password.setText("new12345");

        // one message for a bad phone, and no request
        phone.setText("12345");
        // Both clicks use the same five-digit phone "12345", which must fail the format check
        // before any request goes out.
        LoginActivityTest.click(act.findViewById(R.id.tv_code_time));
        LoginActivityTest.click(act.findViewById(R.id.tv_reset_password));
        // The wall-clock sleep gives a background request time to return, then idleFor runs
        // whatever it posted to the main looper, so a stray toast from a request would be counted.
        Thread.sleep(300);
        Await.idleFor(100);
        // Two toasts, one per click, both the format message; a third would mean a request was
        // sent.
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());

    }
}
