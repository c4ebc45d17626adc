package com.zaltator.pupil.mark;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CopyRightTest {

    private static MotionEvent down(long time) {
        // Down time and event time are equal, the position is (10, 10), and there is no meta
        // state.
        return MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 10, 10, 0);
    }

    @Test
    public void fourteenQuickTapsShowTheCopyrightAndNoEventIsSwallowed() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        CopyRight copyRight = new CopyRight(activity, 14);
        long t = SystemClock.uptimeMillis();

        // taps with pauses between them never add up
        for (int i = 0; i < 20; i++) {
            assertFalse(copyRight.onEvent(down(t += 600), false));
        }
        assertNull(ShadowToast.getLatestToast());

        // a new run starts after a pause: 13 quick taps are not enough
        for (int i = 0; i < 13; i++) {
            // The first tap comes 600 ms after the last, so the run starts fresh; the other twelve
            // follow 100 ms apart.
            assertFalse(copyRight.onEvent(down(t += i == 0 ? 600 : 100), false));
        }
        assertNull(ShadowToast.getLatestToast());
        assertFalse(copyRight.onEvent(down(t += 100), false));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Copyright"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains(activity.getPackageName()));

        copyRight.onDestroy();
        assertFalse(copyRight.onEvent(down(t += 100), false));
    }
}
