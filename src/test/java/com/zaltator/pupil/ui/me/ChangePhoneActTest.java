/*
 * Walks through a phone change from start to end. The profile screen's phone row and its confirm
 * dialog lead to ChangePhoneAct, where the new number, a code sent to it and the old number change
 * the account's phone on the server. The result is then handed back to the profile screen, which
 * must send the user to log-in. A fresh log-in with the new number then shows it in the session.
 */
package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.loginregister.LoginActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.standin.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangePhoneActTest {

    /** Job: the phone row → ChangePhoneAct: code to the new phone, user/change-phone, then log in again. */
    @Test
    public void phoneChangesWithTheCodeOfTheNewPhone() {
        Accounts.Account a = MePupil.logIn();
        String oldPhone = a.phone;
        // Keeps the last four digits of the old number behind a new seven-digit prefix, so the new
        // phone stays 11 digits long and differs from the old one; for example 13912340007 becomes
        // 13700000007.
        String newPhone = "1370000" + oldPhone.substring(7);
        DialogUtils.hidDlg();
        UpdateUserInfoAct info = Robolectric.buildActivity(UpdateUserInfoAct.class).setup().get();
        MePupil.tap(info.findViewById(R.id.layout_set_phone));
        Await.until("the change-phone dialog", () -> DialogUtils.isShow());
        MePupil.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        // The intent that the phone row started for a result is kept. It is both the launch intent
        // of the new screen and the key for receiveResult below.
        Intent open = shadowOf(info).getNextStartedActivityForResult().intent;

        ChangePhoneAct act = Robolectric.buildActivity(ChangePhoneAct.class, open).setup().get();
        ((EditText) act.findViewById(R.id.et_new_phone)).setText(newPhone);
        MePupil.tap(act.findViewById(R.id.tv_code_time));
        TextView codeTime = act.findViewById(R.id.tv_code_time);
        // Waiting for the countdown text lets the code request finish before TestSession.smsCode
        // reads the code sent to the new phone.
        Await.until("the countdown", () -> codeTime.getText().toString().endsWith("秒后重试"));
        ((EditText) act.findViewById(R.id.et_old_phone)).setText(oldPhone);
        ((EditText) act.findViewById(R.id.et_auth_code)).setText(TestSession.smsCode(newPhone));
        MePupil.tap(act.findViewById(R.id.tv_confirm));
        Await.until("the changed phone", act::isFinishing);
        assertEquals("手机号更换成功，请重新登录", ShadowToast.getTextOfLatestToast());
        // The same account object is now found under the new phone and no longer under the old
        // one.
        assertEquals(a, Accounts.byPhone(newPhone));
        assertNull(Accounts.byPhone(oldPhone));

        // Feeds ChangePhoneAct's result code back to the profile screen as onActivityResult would,
        // and the profile screen must then open log-in.
        shadowOf(info).receiveResult(open, shadowOf(act).getResultCode(), null);
        assertEquals(LoginActivity.class.getName(), shadowOf(info).getNextStartedActivity().getComponent().getClassName());
        TestSession.logIn(newPhone, TestSession.PASSWORD);
        assertEquals(newPhone, EtsApplication.userInfo.getPhone());
    }
}
