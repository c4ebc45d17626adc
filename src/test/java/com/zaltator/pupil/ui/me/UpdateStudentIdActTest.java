/*
 * Covers two cases for the student-id screen. A saved id reaches the server, the profile row and a
 * fresh log-in. A blank id is refused on the screen, and the server keeps the value copied from
 * the seeded pupil.
 */
package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.standin.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateStudentIdActTest {

    /** Job: the student-id row (shown in a class) → UpdateStudentIdAct → student/change-info → the row. */
    @Test
    public void studentIdChangesOnTheServer() {
        Accounts.Account a = MePupil.logIn();
        UpdateUserInfoAct info = Robolectric.buildActivity(UpdateUserInfoAct.class).setup().get();
        // The copied pupil is in a class, so the row must be visible before it is tapped.
        assertEquals(View.VISIBLE, info.findViewById(R.id.layout_student_id).getVisibility());
        MePupil.tap(info.findViewById(R.id.layout_student_id));
        Intent open = shadowOf(info).getNextStartedActivityForResult().intent;
        UpdateStudentIdAct act = Robolectric.buildActivity(UpdateStudentIdAct.class, open).setup().get();
        ((EditText) act.findViewById(R.id.et_student_id)).setText("36");
        MePupil.tap(act.findViewById(R.id.tv_save));
        // The screen finishes only after the server has answered, so the server record can be read
        // next.
        Await.until("the saved student id", act::isFinishing);
        assertEquals("36", a.info.get("student_no").getAsString());
        // Passes the result code back to the profile screen, which must then show the new id in
        // its row.
        shadowOf(info).receiveResult(open, shadowOf(act).getResultCode(), null);
        assertEquals("36", ((TextView) info.findViewById(R.id.tv_student_id)).getText().toString());
        TestSession.logIn(a.phone, TestSession.PASSWORD);
        assertEquals("36", EtsApplication.userInfo.getStudentNo());
    }

    /** Rule: an empty (or blank) student id is refused before any request. */
    @Test
    public void emptyStudentIdRefused() {
        Accounts.Account a = MePupil.logIn();
        UpdateStudentIdAct act = Robolectric.buildActivity(UpdateStudentIdAct.class).setup().get();
        ((EditText) act.findViewById(R.id.et_student_id)).setText("  ");
        MePupil.tap(act.findViewById(R.id.tv_save));
        // A fixed wait gives any request time to run, so an unchanged server value below means
        // none was sent.
        Await.idleFor(500);
        assertEquals("学号不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        // 20 is the value copied from the seeded pupil, so the record is untouched.
        assertEquals("20", a.info.get("student_no").getAsString());
    }
}
