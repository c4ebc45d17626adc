/*
 * Robolectric tests of the learn tab of MainTabAct. LearnFixtures sets up the pupil and an
 * exercise record before the activity is built. The tests then check the level text, the tip, the
 * message badge and the last-unit line. Where a tap or the screen itself should start an activity,
 * nextStarted searches Robolectric's queue of started intents for it.
 */
package com.zaltator.pupil.ui.frg;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.LearnFixtures;
import com.zaltator.pupil.ui.ecard.EcardRecommendResAct;
import com.zaltator.pupil.ui.learn.mission.MissionBookUnitAct;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TabLearnFrgTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    @Test
    public void showsLevelTipAndLastUnitAndStartOpensTheUnits() {
        // The second test passes false and expects to be sent to EcardRecommendResAct instead of
        // seeing this tab.
        LearnFixtures.newPupil(true);
        LearnFixtures.record("exercise_record", "{\"unit_id\":\"1011\",\"unit_name\":\"Unit 1 Hello!\"}");
        EtsUtils.setCenterMsgNum(5); // as the message centre stores the unread count
        MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().get();
        TextView lastStudy = act.findViewById(R.id.tv_last_study);
        // The last-study line is filled in after setup returns, so the test polls for it rather
        // than reading it at once.
        Await.until("the last unit", () -> lastStudy.getText().toString().equals("上次练习到Unit 1 Hello!"));

        // The level and tip texts come from the pupil that newPupil created.
        assertEquals("Lv2 | 45g", ((TextView) act.findViewById(R.id.tv_member_level)).getText().toString());
        assertEquals("升级成为高级用户", ((TextView) act.findViewById(R.id.tv_member_tip)).getText().toString());
        TextView badge = act.findViewById(R.id.tv_msg_num);
        assertEquals(View.VISIBLE, badge.getVisibility());
        // Matches the unread count of 5 set before the activity was built.
        assertEquals("5", badge.getText().toString());
        TextView start = act.findViewById(R.id.tv_start);
        assertEquals("继续练习", start.getText().toString());
        LearnFixtures.tap(start);
        // nextStarted returns null when no matching intent is queued, so a missing start fails
        // this equality check.
        assertEquals(MissionBookUnitAct.class.getName(), nextStarted(act, MissionBookUnitAct.class));
    }

    @Test
    public void aPupilWithNoRegionIsSentToPickOne() {
        LearnFixtures.newPupil(false);
        MainTabAct act = Robolectric.buildActivity(MainTabAct.class).setup().get();
        assertEquals(EcardRecommendResAct.class.getName(), nextStarted(act, EcardRecommendResAct.class));
    }

    /** The class name of the first started activity of that class (others, e.g. dialogs' screens, are passed over). */
    static String nextStarted(MainTabAct act, Class<?> wanted) {
        Intent intent;
        // Each call removes an intent from Robolectric's queue; the loop stops at the first match
        // or when the queue is empty.
        while ((intent = shadowOf(act).getNextStartedActivity()) != null) {
            // Intents without an explicit component return null from getComponent, so they are
            // skipped instead of throwing.
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(wanted.getName())) {
                return wanted.getName();
            }
        }
        return null;
    }
}
