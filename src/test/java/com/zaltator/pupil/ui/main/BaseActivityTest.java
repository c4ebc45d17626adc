/*
 * Tests screen behaviour on GuidePageActivity: a ClosePreLoginEvent on the default EventBus
 * finishes it, the back key finishes it, and the load-progress dialog stays up for
 * BaseActivity.SHOW_MIN_TIME before it closes and runs its listener. tearDown hides any dialog the
 * guide page may have left in DialogUtils' static slots, so the next test can show its own.
 */
package com.zaltator.pupil.ui.main;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.KeyEvent;

import com.zaltator.pupil.model.event.ClosePreLoginEvent;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.ui.loginregister.GuidePageActivity;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import de.greenrobot.event.EventBus;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    @Before
    public void setUp() {
        // The guide page may ask the server for an announcement as soon as it is created.
        StandInServer.ensureStarted();
    }

    /** The guide page may open the announcement; DialogUtils keeps it in a static slot. */
    @After
    public void tearDown() {
        // Both the message dialog and the general dialog are hidden, since either may hold a
        // dialog left by this test.
        DialogUtils.hideMessageDialog();
        DialogUtils.hidDlg();
    }

    private static GuidePageActivity start() {
        return Robolectric.buildActivity(GuidePageActivity.class).setup().get();
    }

    @Test
    public void mainScreenEventClosesTheLoginScreensAndBackGoesThroughBack() {
        GuidePageActivity guide = start();
        EventBus.getDefault().post(new ClosePreLoginEvent());
        // Event delivery is posted to the main thread, so the main looper is run before checking
        // that the screen finished.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(guide.isFinishing());

        GuidePageActivity other = start();
        // Only the key-down event is sent; that alone must finish the screen.
        other.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(other.isFinishing());
    }

    @Test
    public void loadProgressStaysItsMinimumTimeBeforeTheListenerRuns() {
        GuidePageActivity guide = start();
        guide.showLoadProgress();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());

        final boolean[] finished = {false};
        // Called right after showLoadProgress, well before the minimum time, so the hide and the
        // listener must both wait.
        guide.hidenLoadProgress(() -> finished[0] = true);
        assertTrue(progress.isShowing());
        assertFalse(finished[0]);

        // Advancing the clock by exactly SHOW_MIN_TIME must be enough to close the dialog and then
        // call the listener.
        Await.idleFor(BaseActivity.SHOW_MIN_TIME);
        assertFalse(progress.isShowing());
        assertTrue(finished[0]);
    }
}
