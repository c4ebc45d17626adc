/*
 * Checks the settings screen apart from log-out: which rows the config switches show, where the
 * password row leads, and the real-name row before and after the check is passed. The real-name
 * case reads the page URL the server gives and posts the page's form straight to the server. It
 * then returns the page's result to settings and taps the row again.
 */
package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.ui.loginregister.ResetPasswordAct;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.standin.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PreSetupActTest {

    /** Job: the rows follow the config switches; the password row opens its screen (log-out: PreSetupActLogoutTest). */
    @Test
    public void rowsFollowTheSwitches() {
        MePupil.logIn();
        // With the complaint config switched off, the complaint row must be hidden while the other
        // two rows stay visible.
        EtsUtils.setConfigUserComplain("0");
        PreSetupAct act = Robolectric.buildActivity(PreSetupAct.class).setup().get();
        assertEquals(View.GONE, act.findViewById(R.id.layout_complain).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_comment).getVisibility());
        assertEquals(View.VISIBLE, act.findViewById(R.id.layout_name_validate).getVisibility());

        MePupil.tap(act.findViewById(R.id.layout_set_pwd));
        Intent pwd = shadowOf(act).getNextStartedActivity();
        assertEquals(ResetPasswordAct.class.getName(), pwd.getComponent().getClassName());
        // The password screen is opened with k_from set to 1 when it comes from settings.
        assertEquals(1, pwd.getIntExtra("k_from", 0));
    }

    /** The real-name row opens the page the server gives; once passed, the row says so. */
    @Test
    public void realNameCheck() throws Exception {
        Accounts.Account a = MePupil.logIn();
        PreSetupAct act = Robolectric.buildActivity(PreSetupAct.class).setup().get();
        MePupil.tap(act.findViewById(R.id.layout_name_validate));
        // The URL comes from a server request, so nothing starts until that answer arrives.
        // peekNextStartedActivityForResult leaves the intent in the queue for the read below.
        Await.until("the real-name page", () -> shadowOf(act).peekNextStartedActivityForResult() != null);
        Intent open = shadowOf(act).getNextStartedActivityForResult().intent;
        String url = open.getStringExtra("authUrl");
        assertEquals(SystemConstant.HOST_IP + "/web/policy/auth?uid=" + a.id, url);

        UserNameValidateAct page = Robolectric.buildActivity(UserNameValidateAct.class, open).setup().get();
        // UserNameValidateAct loads exactly the URL it was given in the authUrl extra.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.webview)).getLastLoadedUrl());
        // the page's form, sent as the page sends it
        HttpURLConnection c = (HttpURLConnection) new URL(SystemConstant.HOST_IP + "/web/policy/auth/submit")
                .openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = c.getOutputStream()) {
            // The fields are sent form-encoded, and real_name is already percent-encoded in the
            // body.
            out.write(("uid=" + a.id + "&real_name=%E5%B0%8F%E6%98%8E&id_no=110101201001011234")
                    .getBytes(StandardCharsets.UTF_8));
        }
        // getResponseCode sends the request and reads the status, so the submission has reached
        // the server before the page is closed.
        assertEquals(200, c.getResponseCode());
        page.finish();
        // The page's result goes back to settings as it would after the page finishes.
        shadowOf(act).receiveResult(open, shadowOf(page).getResultCode(), null);
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());

        MePupil.tap(act.findViewById(R.id.layout_name_validate));
        // With the check passed on the server, a second tap answers with this toast.
        Await.until("the answer", () -> "您已实名认证".equals(ShadowToast.getTextOfLatestToast()));
        // The second tap opens no page.
        assertTrue(shadowOf(act).peekNextStartedActivityForResult() == null);
    }
}
