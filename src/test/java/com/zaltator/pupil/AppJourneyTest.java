/*
 * Drives the app through Robolectric with StandInServer running. It checks that the manifest's
 * launcher resolves to SplashScreenActivity, then moves from the splash screen to login and on to
 * the main screen. Robolectric only records the intents an activity starts, so next() waits for
 * each one and the test builds the following activity from it. Screen content that arrives later
 * is polled with Await, and each of the three tabs is switched through the TabHost by its tag.
 */
package com.zaltator.pupil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TabHost;
import android.widget.TextView;

import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.loginregister.LoginActivity;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.ui.main.SplashScreenActivity;
import com.zaltator.standin.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** From the app's start, as its host starts it: the launcher screen, log-in, and the three tabs. */
@RunWith(RobolectricTestRunner.class)
public class AppJourneyTest {

    private static Intent next(Activity act) {
        // peekNextStartedActivity waits without consuming the intent; getNextStartedActivity then
        // removes it, so the next call sees only later starts.
        Await.until("the screen after " + act.getClass().getSimpleName(),
                () -> shadowOf(act).peekNextStartedActivity() != null);
        return shadowOf(act).getNextStartedActivity();
    }

    private static void tap(View view) {
        // Zeroing the shared last-click time keeps a tap from being measured against an earlier
        // one.
        OnViolentLisenter.mLastClickTimeStamp = 0;
        view.performClick();
    }

    private static String text(Activity act, int id) {
        return ((TextView) act.findViewById(id)).getText().toString();
    }

    @Test
    public void theSeededPupilLogsInFromTheLauncherAndSeesTheTabs() {
        StandInServer.ensureStarted();
        TestSession.standIn("stand-in/devices", "phone", TestSession.PHONE, "names", "");
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(launch, 0).get(0).activityInfo.name;
        assertEquals(SplashScreenActivity.class.getName(), launcher);

        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        // Runs the main looper for about 1.5 s so the splash screen's delayed work is done before
        // the login button is tapped.
        Await.idleFor(1500);
        tap(splash.findViewById(R.id.tv_login));
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next(splash)).setup().get();
        ((EditText) login.findViewById(R.id.et_user_phone)).setText(TestSession.PHONE);
        ((EditText) login.findViewById(R.id.et_user_password)).setText(TestSession.PASSWORD);
        tap(login.findViewById(R.id.tv_next_step));

        MainTabAct main = Robolectric.buildActivity(MainTabAct.class, next(login)).setup().get();
        TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
        tabs.setCurrentTabByTag(MainTabAct.TAB_TASK);
        // The tab's views may not exist yet, hence the null check. The text must report the number
        // of unfinished homework items as digits.
        Await.until("the class's homework", () -> main.findViewById(R.id.tv_unfinished_num) != null
                && text(main, R.id.tv_unfinished_num).matches("有\\d+项作业未完成"));
        tabs.setCurrentTabByTag(MainTabAct.TAB_ME);
        Await.until("the pupil's card", () -> main.findViewById(R.id.tv_username) != null
                && "小明".equals(text(main, R.id.tv_username)));
        tabs.setCurrentTabByTag(MainTabAct.TAB_LEARN);
        assertTrue(main.findViewById(R.id.tv_level).isShown());
    }
}
