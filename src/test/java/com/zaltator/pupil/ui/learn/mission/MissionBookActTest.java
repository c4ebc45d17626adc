/*
 * Tests the book picker. Grades and books load from the server, and choosing a book finishes the
 * picker with RESULT_OK, the book id and the grade term, and stores that choice as the
 * "book_record" JSON. Opening the picker with a book id shows that book's grade with the book
 * marked selected. Each test waits for the lists to fill asynchronously, then idles briefly so
 * their rows are laid out before reading child views.
 */
package com.zaltator.pupil.ui.learn.mission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MissionBookActTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        LearnFixtures.newPupil(true);
    }

    @Test
    public void listsGradesAndBooksAndRecordsTheChosenBook() {
        MissionBookAct act = Robolectric.buildActivity(MissionBookAct.class).setup().get();
        ListView grades = act.findViewById(R.id.lv_grade);
        ListView books = act.findViewById(R.id.lv_book);
        // Waiting for three grades shows the load finished. The 100 ms idle then lets the book
        // list lay out rows, since getChildCount counts only laid-out rows.
        Await.until("the grades", () -> grades.getAdapter().getCount() == 3);
        Await.idleFor(100);
        assertEquals(2, books.getChildCount());
        // Row 1 is the second of the two books listed for the grade first shown.
        assertEquals("外研版英语", text(books.getChildAt(1), R.id.tv_book_name));

        LearnFixtures.tap(books.getChildAt(1).findViewById(R.id.tv_book_name));
        // One tap does both: it finishes the picker and sets the result read below.
        assertTrue(act.isFinishing());
        Intent result = shadowOf(act).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertEquals("102", result.getStringExtra("key_mission_book_id"));
        assertEquals("三年级上册", result.getStringExtra("key_mission_grade_term"));

        String chosen = "{\"grade_term\":\"三年级上册\",\"book_id\":\"102\",\"book_name\":\"外研版英语\"}";
        // Polled rather than read once, since the record may be written after the picker has
        // already finished.
        Await.until("the book record", () -> chosen.equals(LearnFixtures.getRecord("book_record")));
    }

    @Test
    public void opensOnTheGradeOfTheCurrentBookWithItMarked() {
        // With book 103 passed in, the picker opens on that book's grade, which lists only that
        // one book.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MissionBookAct.class)
                .putExtra("key_mission_book_id", "103");
        MissionBookAct act = Robolectric.buildActivity(MissionBookAct.class, intent).setup().get();
        ListView books = act.findViewById(R.id.lv_book);
        Await.until("the books", () -> books.getAdapter().getCount() == 1);
        Await.idleFor(100);
        assertEquals("人教PEP版英语", text(books.getChildAt(0), R.id.tv_book_name));
        assertEquals(View.VISIBLE, books.getChildAt(0).findViewById(R.id.iv_selected).getVisibility());
    }

    /**
     * Reads a TextView's text from a list row by view id.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
