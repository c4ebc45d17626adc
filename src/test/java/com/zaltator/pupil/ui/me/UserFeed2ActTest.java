/*
 * Drives the text feedback screen through its two outcomes: a filled form that ends with the
 * activity finishing, and an empty one that is stopped before sending. Each test first logs an
 * account in through MePupil. MeTestAccess.feedbackOf then reads back, in order, what the server
 * received for that account, so both the count and each record's fields can be checked.
 */
package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.MeTestAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserFeed2ActTest {

    /** The text form uploads the log, reports it, then submits the pupil's text. */
    @Test
    public void textSubmittedWithTheLog() {
        Accounts.Account a = MePupil.logIn();
        UserFeed2Act act = Robolectric.buildActivity(UserFeed2Act.class).setup().get();
        ((EditText) act.findViewById(R.id.et_feedback_content)).setText("听力题的声音太小了");
        ((EditText) act.findViewById(R.id.et_qq_code)).setText("12345");
        MePupil.tap(act.findViewById(R.id.btn_commit_feekback));
        Await.until("the feedback", act::isFinishing);
        assertEquals("反馈成功", ShadowToast.getTextOfLatestToast());
        // Record 0 is the log report, with system_type 11 and a log_id starting with up. Record 1
        // is the typed text, with system_type 2 and the contact. This order shows the log goes up
        // before the text.
        List<Map<String, String>> sent = MeTestAccess.feedbackOf(a);
        assertEquals("11", sent.get(0).get("system_type"));
        assertTrue(sent.get(0).get("log_id").startsWith("up"));
        assertEquals("2", sent.get(1).get("system_type"));
        assertEquals("听力题的声音太小了", sent.get(1).get("content"));
        assertEquals("12345", sent.get(1).get("contact"));
    }

    /** Rule: an empty feedback is refused before anything is sent. */
    @Test
    public void emptyFeedbackRefused() {
        Accounts.Account a = MePupil.logIn();
        UserFeed2Act act = Robolectric.buildActivity(UserFeed2Act.class).setup().get();
        MePupil.tap(act.findViewById(R.id.btn_commit_feekback));
        // A refused form gives nothing to wait on, so the looper is left to idle for 500 ms before
        // the toast, the still-open activity and the zero record count are checked.
        Await.idleFor(500);
        assertEquals("反馈内容不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(act.isFinishing());
        assertEquals(0, MeTestAccess.feedbackOf(a).size());
    }
}
