package com.zaltator.pupil.ui.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.ecard.EcardRecommendResAct;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register with an SMS code: check the phone, confirm it, get the code, register; then the region page. */
@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    @After
    public void tearDown() {
        // Hiding the dialog after each test keeps the next test's dialog wait from matching one
        // left open.
        DialogUtils.hidDlg();
    }

    /** Fills the first page and presses next; returns the dialog the phone check leads to. */
    private static Dialog next(RegisterActivity act, String phone) {
        ((EditText) act.findViewById(R.id.et_user_name)).setText("小红");
        ((EditText) act.findViewById(R.id.et_user_phone)).setText(phone);
        // spaces around the password go, as log-in drops them
        ((EditText) act.findViewById(R.id.et_user_password)).setText(" red12345 ");
        LoginActivityTest.click(act.findViewById(R.id.tv_next_step));
        // The wait needs a showing dialog that has both an OK button and a title, not just any
        // dialog.
        Await.until("the phone checked", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null);
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void aNewPhoneRegistersWithTheCodeSentToIt() {
        // This phone differs from TestSession.PHONE, so the phone check treats it as new.
        String phone = "13900001001";
        RegisterActivity act = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Dialog confirm = next(act, phone);
        assertEquals("确认手机号码", text(confirm, R.id.title));
        LoginActivityTest.click(confirm.findViewById(R.id.btn_ok));
        // The code entry appears at once on confirming; the toast and countdown follow from the
        // code request.
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_fill_in_verification_code).getVisibility());
        Await.until("the code sent", () -> "短信验证码已下发，请注意查收".equals(ShadowToast.getTextOfLatestToast()));
        // The countdown starts at 60 seconds.
        assertEquals("60秒后重试", ((TextView) act.findViewById(R.id.tv_code_time)).getText().toString());

        EditText code = (EditText) act.findViewById(R.id.et_auth_code);
        String sent = TestSession.smsCode(phone);
        code.setText("0000".equals(sent) ? "1111" : "0000");
        LoginActivityTest.click(act.findViewById(R.id.tv_register));
        Await.until("the wrong code refused", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));

        code.setText(sent);
        LoginActivityTest.click(act.findViewById(R.id.tv_register));
        Await.until("the region page", () -> shadowOf(act).peekNextStartedActivity() != null);
        Intent region = shadowOf(act).getNextStartedActivity();
        assertEquals(EcardRecommendResAct.class.getName(), region.getComponent().getClassName());
        assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
        assertEquals(phone, EtsApplication.userInfo.getPhone());

        // the account is the server's now: it logs in with the same phone and password
        LoginActivity login = LoginActivityTest.logIn(phone, "red12345");
        assertEquals("com.zaltator.pupil.ui.main.MainTabAct",
                LoginActivityTest.awaitStarted(login).getComponent().getClassName());
    }

    @Test
    public void aRegisteredPhoneIsSentToLogIn() {
        RegisterActivity act = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        Dialog registered = next(act, TestSession.PHONE);
        // For a registered phone the dialog carries this message instead of the confirm title.
        assertEquals("该手机号码已注册，请直接登录", text(registered, R.id.message));
        LoginActivityTest.click(registered.findViewById(R.id.btn_ok));
        Intent login = shadowOf(act).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The log-in screen gets the phone as an extra.
        assertEquals(TestSession.PHONE, login.getStringExtra("key_login_phone"));
    }

    @Test
    public void backGoesToTheGuidePageWhoseButtonsLeadBack() {
        RegisterActivity act = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        act.back();
        Intent guideIntent = shadowOf(act).getNextStartedActivity();
        assertEquals(GuidePageActivity.class.getName(), guideIntent.getComponent().getClassName());

        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class, guideIntent).setup().get();
        LoginActivityTest.click(guide.findViewById(R.id.tv_register));
        assertEquals(RegisterActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // The guide page finishes when it moves on. A second guide page is built from the same
        // intent to tap the other button.
        assertTrue(guide.isFinishing());
        GuidePageActivity guide2 = Robolectric.buildActivity(GuidePageActivity.class, guideIntent).setup().get();
        LoginActivityTest.click(guide2.findViewById(R.id.tv_login));
        assertEquals(LoginActivity.class.getName(), shadowOf(guide2).getNextStartedActivity().getComponent().getClassName());
    }
}
