/*
 * Tests the two legal pages shipped as assets: the privacy text opened from UserPrivacyTipAct and
 * the user agreement opened from RegisterActivity. Each test clicks the first link inside a
 * TextView, captures the intent that click starts, builds the target screen from it and checks
 * that its WebView loaded the right asset file. assertShows also opens the asset itself and checks
 * its heading, so the test fails if the file is missing from the app's assets.
 */
package com.zaltator.pupil.ui.loginregister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.zaltator.pupil.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Scanner;

/** The user agreement and the privacy text: pages the app ships, opened from the privacy tip and the register screen. */
@RunWith(RobolectricTestRunner.class)
public class UserAgreementActTest {

    @Test
    public void thePrivacyTipsLinkOpensThePrivacyText() throws Exception {
        // The tip screen needs no intent and no server, so no setUp starts one for this class.
        UserPrivacyTipAct tip = Robolectric.buildActivity(UserPrivacyTipAct.class).setup().get();
        // The link is a ClickableSpan in the text, not a separate view, so it is clicked through
        // clickLink.
        clickLink((TextView) tip.findViewById(R.id.tv_privacy_text), 0);
        Intent next = shadowOf(tip).getNextStartedActivity();
        assertEquals(UserPrivacyTextAct.class.getName(), next.getComponent().getClassName());

        UserPrivacyTextAct text = Robolectric.buildActivity(UserPrivacyTextAct.class, next).setup().get();
        // Both the URL and the page heading are checked, so a wrong but existing asset also fails.
        assertShows(text.findViewById(R.id.web_browser), "privacy.html", "隐私权政策");
    }

    @Test
    public void theRegisterScreensLinkOpensTheAgreement() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        // Index 0 is the first link in tv_protocol, which must open UserAgreementAct.
        clickLink((TextView) register.findViewById(R.id.tv_protocol), 0);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(UserAgreementAct.class.getName(), next.getComponent().getClassName());

        UserAgreementAct agreement = Robolectric.buildActivity(UserAgreementAct.class, next).setup().get();
        assertShows(agreement.findViewById(R.id.web_browser), "license.html", "用户注册协议");
    }

    /**
     * Calls onClick on the index-th ClickableSpan of the view's text; fails with a
     * ClassCastException if the text has no spans, or an index error if it has too few links.
     */
    private static void clickLink(TextView view, int index) {
        Spanned text = (Spanned) view.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        links[index].onClick(view);
    }

    /**
     * Checks the WebView's last loaded URL against the asset URL, then reads the asset itself and
     * looks for the exact h3 heading.
     */
    private static void assertShows(android.view.View web, String asset, String heading) throws Exception {
        assertEquals("file:///android_asset/" + asset, shadowOf((WebView) web).getLastLoadedUrl());
        try (InputStream in = web.getContext().getAssets().open(asset)) {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // file as one token.
            String page = new Scanner(in, StandardCharsets.UTF_8.name()).useDelimiter("\\A").next();
            assertTrue(page.contains("<h3>" + heading + "</h3>"));
        }
    }
}
