package com.zaltator.pupil.ui.me;

import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.StandInServer;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.WebChromeClient;

/**
 * A pupil of its own for each test of the me screens (a copy of the seeded pupil), so that what a
 * test changes on the stand-in leaves the seeded pupil to the other tests.
 */
public final class MePupil {
    private static int next = 1;

    private MePupil() {
    }

    /** A new account like the seeded pupil, logged in; the test may edit its info first. */
    public static Accounts.Account logIn(String... infoPairs) {
        StandInServer.ensureStarted();
        String phone;
        synchronized (MePupil.class) {
            phone = String.format("1391234%04d", next++);
        }
        Accounts.Account a = Accounts.add(phone, TestSession.PASSWORD);
        synchronized (a) {
            for (String key : Accounts.byPhone(TestSession.PHONE).info.keySet()) {
                if (!key.equals("resource_id")) {
                    a.info.add(key, Accounts.byPhone(TestSession.PHONE).info.get(key).deepCopy());
                }
            }
            for (int i = 0; i < infoPairs.length; i += 2) {
                a.info.addProperty(infoPairs[i], infoPairs[i + 1]);
            }
        }
        TestSession.logIn(phone, TestSession.PASSWORD);
        return a;
    }

    /**
     * A tap as the user gives it: the app drops taps within 500 ms of the last one (a shared clock,
     * so it is put back for the taps that follow, in this test or the next).
     */
    public static void tap(View view) {
        OnViolentLisenter.mLastClickTimeStamp = 0;
        view.performClick();
        OnViolentLisenter.mLastClickTimeStamp = 0;
    }

    /** What a page's image input asks its chooser for. */
    public static WebChromeClient.FileChooserParams imageInput() {
        return new WebChromeClient.FileChooserParams() {
            @Override
            public int getMode() {
                return MODE_OPEN;
            }

            @Override
            public String[] getAcceptTypes() {
                return new String[]{"image/*"};
            }

            @Override
            public boolean isCaptureEnabled() {
                return false;
            }

            @Override
            public CharSequence getTitle() {
                return null;
            }

            @Override
            public String getFilenameHint() {
                return null;
            }

            @Override
            public Intent createIntent() {
                return new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
            }
        };
    }

    /**
     * The page's image input opens the picker (request 110, images only), and the picked file is
     * handed back to the page.
     */
    public static void pickImage(android.app.Activity act, android.webkit.WebView web) throws java.io.IOException {
        Uri[][] given = new Uri[1][];
        org.robolectric.Shadows.shadowOf(web).getWebChromeClient()
                .onShowFileChooser(web, value -> given[0] = value, imageInput());
        org.robolectric.shadows.ShadowActivity.IntentForResult chooser =
                org.robolectric.Shadows.shadowOf(act).getNextStartedActivityForResult();
        org.junit.Assert.assertEquals(110, chooser.requestCode);
        org.junit.Assert.assertEquals("image/*",
                chooser.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        java.io.File photo = java.io.File.createTempFile("photo", ".png");
        org.robolectric.Shadows.shadowOf(act).receiveResult(chooser.intent, android.app.Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
        org.junit.Assert.assertEquals(Uri.fromFile(photo), given[0][0]);
    }
}
