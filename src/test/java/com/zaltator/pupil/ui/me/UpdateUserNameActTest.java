/*
 * Types an eleven-character name and checks that saving shows the too-long toast and keeps the
 * screen open.
 */
package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateUserNameActTest {

    /** Rule: a name of 11 characters is refused, and the screen stays. */
    @Test
    public void elevenCharactersRefused() {
        MePupil.logIn();
        UpdateUserNameAct act = Robolectric.buildActivity(UpdateUserNameAct.class).setup().get();
        ((EditText) act.findViewById(R.id.et_username)).setText("一二三四五六七八九十一");
        MePupil.tap(act.findViewById(R.id.tv_save_user_name));
        // A short idle lets the toast post before the test reads it.
        Await.idleFor(10);
        assertEquals("名字太长了噢", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
    }
}
