/*
 * Tests SplashScreenActivity, the screen the launcher opens. launch resolves the launcher intent
 * through the package manager and asserts that it resolves to the splash screen before building
 * it. A new user sees the register and log-in buttons once the logo delay has passed. A privacy
 * version in the server config higher than the stored one opens UserPrivacyTipAct for a result:
 * agreeing stores the version and shows the buttons, while cancelling closes the app and keeps the
 * old version. A logged-in splash closed by back, or started into a task that already has screens,
 * opens nothing.
 */
package com.zaltator.pupil.ui.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.tendcloud.tenddata.TCAgent;
import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.loginregister.UserPrivacyTipAct;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SplashScreenActivityTest {
    /** The stand-in's config value, overridden for a test (see stubs' SystemApi). */
    private static final String PRIVACY_VERSION = "standin.system.mobile_privacy_version";

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /**
     * Resolving the launcher intent checks that the manifest makes SplashScreenActivity the entry
     * point; found.get(0) fails if nothing resolves.
     */
    private SplashScreenActivity launch() {
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launch, 0);
        assertEquals(SplashScreenActivity.class.getName(), found.get(0).activityInfo.name);
        // The resolved class is set on the intent so the screen is started exactly as the launcher
        // would start it.
        launch.setClassName(RuntimeEnvironment.getApplication(), found.get(0).activityInfo.name);
        return Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
    }

    /**
     * Checks that the view is visible and shows exactly the given text.
     */
    private static void assertShown(Activity activity, int id, String text) {
        TextView view = (TextView) activity.findViewById(id);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(text, view.getText().toString());
    }

    @Test
    public void newUserGetsLoginAndRegisterAfterTheLogo() {
        SplashScreenActivity activity = launch();
        // the application started its analytics as on a phone
        assertEquals("YOUR_TALKINGDATA_APP_ID", TCAgent.appId);
        // Before the logo delay the log-in button exists but stays invisible.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.tv_login).getVisibility());

        // 1300 ms of simulated time carries the screen past its logo delay, after which the
        // buttons are shown.
        Await.idleFor(1300);

        assertShown(activity, R.id.tv_register, "注册");
        assertShown(activity, R.id.tv_login, "登录");
        // the server's config arrives and is kept; its privacy version 0 asks for nothing
        Await.until("system config", () -> "400-000-0000".equals(EtsUtils.getCustomerServicePhone()));
        // With privacy version 0 in the config, no tip is started for a result.
        assertNull(shadowOf(activity).peekNextStartedActivityForResult());
    }

    @Test
    public void newerPrivacyVersionAsksFirst() {
        // The property is read when the server answers, so it must be set before launch.
        System.setProperty(PRIVACY_VERSION, "3");
        try {
            // agreeing (the tip's result 228) keeps the version and shows the buttons
            SplashScreenActivity activity = launch();
            ShadowActivity.IntentForResult tip = awaitPrivacyTip(activity);
            UserPrivacyTipAct tipAct = Robolectric.buildActivity(UserPrivacyTipAct.class, tip.intent).setup().get();
            // tv_privacy_agree must finish the tip screen with result 228.
            tipAct.findViewById(R.id.tv_privacy_agree).performClick();
            assertTrue(tipAct.isFinishing());
            assertEquals(228, shadowOf(tipAct).getResultCode());
            // Robolectric does not deliver results between separately built activities, so the
            // tip's result is handed to the splash screen here.
            shadowOf(activity).receiveResult(tip.intent, 228, null);
            // Agreeing stores the version the server sent.
            assertEquals("3", EtsUtils.getPrivacyVersion());
            assertShown(activity, R.id.tv_login, "登录");

            // a newer one asks again; leaving the tip without agreeing closes the app
            System.setProperty(PRIVACY_VERSION, "4");
            // Version 4 is newer than the stored 3, so the tip must open again.
            SplashScreenActivity again = launch();
            ShadowActivity.IntentForResult tip2 = awaitPrivacyTip(again);
            // A cancelled result is what leaving the tip without agreeing delivers, and it must
            // finish the splash screen.
            shadowOf(again).receiveResult(tip2.intent, Activity.RESULT_CANCELED, null);
            assertTrue(again.isFinishing());
            // Without agreement the stored version stays at the one agreed before.
            assertEquals("3", EtsUtils.getPrivacyVersion());
        } finally {
            // Cleared in finally so a failed assertion still leaves later tests with the default
            // version.
            System.clearProperty(PRIVACY_VERSION);
        }
    }

    @Test
    public void aLoggedInSplashClosedEarlyOpensNothing() {
        TestSession.logIn();
        // The flag is set by hand because no main screen opens in this test.
        EtsApplication.userInfo.setIsLogined(true); // as the main screen marks it
        // back pressed before the timed jump
        ActivityController<SplashScreenActivity> back = Robolectric.buildActivity(SplashScreenActivity.class).setup();
        // Back is pressed while the timed jump is still pending; the screen is then torn down
        // fully.
        back.get().onBackPressed();
        back.pause().stop().destroy();
        // started into a task that already has activities
        ActivityController<SplashScreenActivity> second = Robolectric.buildActivity(SplashScreenActivity.class);
        // Marking the screen as not the task root before create makes it finish at once.
        shadowOf(second.get()).setIsTaskRoot(false);
        assertTrue(second.create().get().isFinishing());
        second.destroy();

        // 3000 ms of simulated time covers any pending jump, so a jump that survived back or
        // destroy would have started by now.
        Await.idleFor(3000);
        assertNull(shadowOf(back.get()).getNextStartedActivity());
        assertNull(shadowOf(second.get()).getNextStartedActivity());
    }

    /**
     * Waits for the splash screen to start a screen for a result, takes it off the queue and
     * checks that it is UserPrivacyTipAct.
     */
    private static ShadowActivity.IntentForResult awaitPrivacyTip(Activity activity) {
        ShadowActivity shadow = shadowOf(activity);
        Await.until("privacy tip", () -> shadow.peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult tip = shadow.getNextStartedActivityForResult();
        assertEquals(UserPrivacyTipAct.class.getName(), tip.intent.getComponent().getClassName());
        return tip;
    }
}
