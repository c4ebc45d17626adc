/*
 * Checks the about screen: the version line is built from VersionUtils, and each of the two text
 * rows starts its own screen, read back one at a time from the activity's queue of started
 * intents.
 */
package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.ui.loginregister.UserAgreementAct;
import com.zaltator.pupil.ui.loginregister.UserPrivacyTextAct;
import com.zaltator.pupil.utils.VersionUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActTest {

    /** Job: the version, and the agreement and privacy texts. */
    @Test
    public void showsTheVersionAndOpensTheTexts() {
        AboutAct act = Robolectric.buildActivity(AboutAct.class).setup().get();
        // The expected text is put together in the same form the screen must show: with a version
        // name of 1.2 and a code of 12 it reads 版本 1.2（12）, with the full-width brackets.
        assertEquals("版本 " + VersionUtils.getVersionName() + "（" + VersionUtils.getVersionCode() + "）",
                ((TextView) act.findViewById(R.id.tv_app_version)).getText().toString());
        MePupil.tap(act.findViewById(R.id.layout_protocol));
        // getNextStartedActivity removes the intent it returns, so the privacy check below sees
        // only the intent from the second tap.
        assertEquals(UserAgreementAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        MePupil.tap(act.findViewById(R.id.layout_privacy));
        assertEquals(UserPrivacyTextAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }
}
