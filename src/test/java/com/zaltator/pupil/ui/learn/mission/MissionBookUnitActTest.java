/*
 * Tests the unit list for the recorded book. It shows each unit's stars as "earned/total" and its
 * start label as begin, continue with sets done, or a finish icon once the unit is finished. It
 * offers the book picker when no book is recorded. Progress is added through LearnFixtures between
 * fresh builds of the activity, and openUnits rebuilds the screen each time so the rows reflect
 * the latest progress.
 */
package com.zaltator.pupil.ui.learn.mission;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.LearnFixtures;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MissionBookUnitActTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        LearnFixtures.newPupil(true);
    }

    @Test
    public void showsTheBooksUnitsWithStarsAndBeginContinueOrFinished() {
        // Records book 101 as chosen; without any record the screen shows the no-book page
        // instead, as the second test checks.
        LearnFixtures.record("book_record", "{\"grade_term\":\"三年级上册\",\"book_id\":\"101\",\"book_name\":\"人教PEP版英语\"}");
        ListView units = openUnits();
        assertEquals("人教PEP版英语 三年级上册", ((TextView) units.getRootView().findViewById(R.id.tv_book_name)).getText().toString());
        assertEquals(3, units.getChildCount());
        assertEquals("Unit 1 Hello!", text(units, 0, R.id.tv_mission_name));
        String stars = text(units, 0, R.id.tv_score);
        assertEquals("0/", stars.substring(0, 2));
        assertEquals("开始", text(units, 0, R.id.tv_start));
        // The total counts 5 stars per set, so "0/15" would give 3 sets; later checks derive their
        // expected text from this.
        int sets = Integer.parseInt(stars.substring(2)) / 5;

        // One set finished at 100 earns its 5 stars, so with 3 sets the row reads "5/15" and "继续
        // 1/3".
        LearnFixtures.finishSet("10111", 100);
        units = openUnits();
        assertEquals("5/" + sets * 5, text(units, 0, R.id.tv_score));
        assertEquals("继续 1/" + sets, text(units, 0, R.id.tv_start));

        // finishUnit returns a count that must equal the number of sets. At 70 each set earns 3
        // stars, so 3 sets read "9/15".
        assertEquals(sets, LearnFixtures.finishUnit("1011", 70));
        units = openUnits();
        assertEquals(sets * 3 + "/" + sets * 5, text(units, 0, R.id.tv_score));
        // A finished unit hides its start label and shows the finish icon instead.
        assertEquals(View.GONE, units.getChildAt(0).findViewById(R.id.tv_start).getVisibility());
        assertEquals(View.VISIBLE, units.getChildAt(0).findViewById(R.id.iv_finish).getVisibility());

        LearnFixtures.tap(units.getChildAt(0));
        // The list's context is the activity that owns it, so its shadow records the map screen
        // being started.
        Intent map = shadowOf((android.app.Activity) units.getContext()).getNextStartedActivity();
        assertEquals(MissionMapAct.class.getName(), map.getComponent().getClassName());
        assertEquals("1011", map.getStringExtra("key_mission_unit_id"));
    }

    @Test
    public void withNoBookItOffersToChooseOne() {
        MissionBookUnitAct act = Robolectric.buildActivity(MissionBookUnitAct.class).setup().get();
        View noBook = act.findViewById(R.id.layout_no_book);
        Await.until("the no-book page", () -> noBook.getVisibility() == View.VISIBLE);
        LearnFixtures.tap(act.findViewById(R.id.tv_choose));
        assertEquals(MissionBookAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Builds a new activity each call, waits for the three units, then idles 100 ms so rows exist
     * for getChildAt.
     */
    private static ListView openUnits() {
        MissionBookUnitAct act = Robolectric.buildActivity(MissionBookUnitAct.class).setup().get();
        ListView units = act.findViewById(R.id.lv_mission);
        Await.until("the units", () -> units.getAdapter().getCount() == 3);
        Await.idleFor(100);
        return units;
    }

    /**
     * Reads a TextView's text from the given unit row by view id.
     */
    private static String text(ListView units, int row, int id) {
        return ((TextView) units.getChildAt(row).findViewById(id)).getText().toString();
    }
}
