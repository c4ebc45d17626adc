/*
 * Exercises e-card activation against StandInServer. addCard makes a fresh pupil, logs in, types a
 * card and submits it. The server then either refuses with a toast, or the form starts the
 * confirmation screen with the card's offer as a serializable extra. The confirmation is built
 * from that intent and confirmed through a dialog. It must show a success page, save the card's
 * city to the user info and set RESULT_OK. A card works once: a second pupil using it is refused.
 */
package com.zaltator.pupil.ui.ecard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.request.resource.ResourceAddInfoRes;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Adding resources with an e-card: the card's account and password, then its activation. */
@RunWith(RobolectricTestRunner.class)
public class EcardAddInfoActTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** No dialog left in DialogUtils' static slots, no recent tap on the shared click clock, for the tests that follow. */
    @After
    public void tearDown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        OnViolentLisenter.mLastClickTimeStamp = 0;
    }

    /** A new pupil (test-only, on the stand-in) logged in, on the e-card form with the card typed in. */
    private static EcardAddInfoAct addCard(String phone, String account, String password) {
        // Each call takes its own phone number, so the second use of a card comes from a different
        // pupil and the refusal is about the card, not the account.
        Accounts.add(phone, "klass2").info.addProperty("name", "小刚");
        TestSession.logIn(phone, "klass2");
        EcardAddInfoAct act = Robolectric.buildActivity(EcardAddInfoAct.class).setup().get();
        ((EditText) act.findViewById(R.id.et_user_account)).setText(account);
        ((EditText) act.findViewById(R.id.et_user_password)).setText(password);
        // The shared click timestamp is zeroed so the submit tap is not dropped as coming too soon
        // after an earlier one.
        OnViolentLisenter.mLastClickTimeStamp = 0;
        act.findViewById(R.id.tv_add_E_card).performClick();
        return act;
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void aSeededCardIsActivatedOnceThenRefused() {
        EcardAddInfoAct info = addCard("13800012101", "E10000001", "246810");
        Await.until("the card's offer", () -> shadowOf(info).peekNextStartedActivityForResult() != null);
        Intent offer = shadowOf(info).getNextStartedActivityForResult().intent;
        ResourceAddInfoRes card = (ResourceAddInfoRes) offer.getSerializableExtra("key_resource_add_info_v2_res");
        // a year from now
        assertEquals(365 * 86400L, card.getExpireTime() - System.currentTimeMillis() / 1000, 86400);
        EcardAddConfirmAct confirm = Robolectric.buildActivity(EcardAddConfirmAct.class, offer).setup().get();
        assertEquals("广州市", text(confirm, R.id.tv_region));
        assertTrue(text(confirm, R.id.tv_activate_time).startsWith("激活E卡时长365天"));
        // the card's one class is chosen already
        TextView klass = (TextView) ((LinearLayout) confirm.findViewById(R.id.layout_class)).getChildAt(0);
        assertEquals("王芳 | 三年级2班 | 阳光实验小学", klass.getText().toString());

        OnViolentLisenter.mLastClickTimeStamp = 0;
        confirm.findViewById(R.id.tv_confirm).performClick();
        OnViolentLisenter.mLastClickTimeStamp = 0;
        // The confirm tap opens a dialog whose OK button sends the activation, and the clock is
        // zeroed again so this second quick tap counts.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        View success = confirm.findViewById(R.id.layout_success);
        Await.until("the success page", () -> success.getVisibility() == View.VISIBLE);
        // Seconds times 1000 gives the millis Date needs, and the date is formatted as yyyy-MM-dd
        // in the JVM's default time zone to match the page's text.
        String expiry = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(card.getExpireTime() * 1000));
        assertEquals("激活时长：1年\n有效期至：" + expiry, text(confirm, R.id.tv_success_time));
        assertEquals("广州市", EtsApplication.userInfo.getUserCityName());
        // the form behind the success page closes with it
        assertEquals(Activity.RESULT_OK, shadowOf(confirm).getResultCode());

        // the card is spent
        EcardAddInfoAct again = addCard("13800012102", "E10000001", "246810");
        Await.until("the refusal", () -> "这张E卡已经被使用过了".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(again).getNextStartedActivityForResult());
    }

    @Test
    public void aWrongCardIsRefused() {
        EcardAddInfoAct act = addCard("13800012103", "E10000002", "000000");
        Await.until("the refusal", () -> "E卡账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(act).getNextStartedActivityForResult());
        // The form stays open for another attempt.
        assertFalse(act.isFinishing());
    }
}
