/*
 * Renames the pupil through the profile screen's name row, then checks the server record, the row
 * and a fresh log-in. A second case uses up the allowed renames. The rename helper drives
 * UpdateUserNameAct on its own and hands its result intent back to the profile screen. The test
 * then waits there for the row and the server record to change.
 */
package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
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
public class UpdateUserInfoActTest {

    /** Types the name in UpdateUserNameAct (opened by the name row) and hands its result back. */
    private static void rename(UpdateUserInfoAct act, String name) {
        MePupil.tap(act.findViewById(R.id.layout_user_name));
        Intent open = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(UpdateUserNameAct.class.getName(), open.getComponent().getClassName());
        UpdateUserNameAct edit = Robolectric.buildActivity(UpdateUserNameAct.class, open).setup().get();
        ((EditText) edit.findViewById(R.id.et_username)).setText(name);
        MePupil.tap(edit.findViewById(R.id.tv_save_user_name));
        // The name screen finishes with RESULT_OK as soon as save is tapped, without waiting for
        // the server.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // The result intent is passed on as it is, so it carries the typed name to the profile
        // screen.
        shadowOf(act).receiveResult(open, Activity.RESULT_OK, shadowOf(edit).getResultIntent());
    }

    /** Job: the name row → UpdateUserNameAct → user/change-info; the row and a fresh log-in show it. */
    @Test
    public void nameChangesOnTheServer() {
        Accounts.Account a = MePupil.logIn();
        UpdateUserInfoAct act = Robolectric.buildActivity(UpdateUserInfoAct.class).setup().get();
        rename(act, "李小红");
        TextView row = act.findViewById(R.id.tv_user_name);
        Await.until("the new name in the row", () -> "李小红".equals(row.getText().toString()));
        assertEquals("李小红", a.info.get("name").getAsString());
        TestSession.logIn(a.phone, TestSession.PASSWORD);
        assertEquals("李小红", EtsApplication.userInfo.getUserName());
    }

    /** Rule: with a teacher, the server allows as many renames as can_change_name, then refuses. */
    @Test
    public void nameChangesRunOut() {
        Accounts.Account a = MePupil.logIn();
        // Allows exactly one rename for this account on the server.
        a.info.addProperty("can_change_name", 1);
        UpdateUserInfoAct act = Robolectric.buildActivity(UpdateUserInfoAct.class).setup().get();
        rename(act, "小红");
        TextView row = act.findViewById(R.id.tv_user_name);
        Await.until("the first rename", () -> "小红".equals(row.getText().toString()));
        // The first rename used the one allowed rename, which leaves 0.
        assertEquals(0, a.info.get("can_change_name").getAsInt());
        rename(act, "小绿");
        // The server refuses the second rename: the toast shows and the stored name stays the
        // first one.
        Await.until("the refusal", () -> "修改姓名的次数已用完".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("小红", a.info.get("name").getAsString());
        // once user/info says so, the row itself refuses
        TestSession.logIn(a.phone, TestSession.PASSWORD);
        // A new profile screen picks up can_change_name of 0 from the fresh log-in.
        act = Robolectric.buildActivity(UpdateUserInfoAct.class).setup().get();
        // Each call pops one intent, so the loop empties the queue and the check after the tap
        // sees only what that tap opens.
        while (shadowOf(act).getNextStartedActivity() != null) {
            // the screens the renames opened
        }
        MePupil.tap(act.findViewById(R.id.layout_user_name));
        // No screen starts; instead the row answers with the str_no_change_name_time toast.
        assertEquals(null, shadowOf(act).getNextStartedActivity());
        assertEquals(act.getString(R.string.str_no_change_name_time), ShadowToast.getTextOfLatestToast());
    }
}
