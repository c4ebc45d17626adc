/*
 * Opens GuidePageActivity and checks the announcement dialog it raises from the StandInServer's
 * data. By default the dialog can be closed: it has a title, a message and a visible tv_know
 * button. When the FILE system property holds announcement JSON, tv_know is hidden and
 * DialogUtils.isShowUrgentDialog is set. setUp and tearDown clear the shared message dialog and
 * reset the update setting, so no other dialog gets in the way.
 */
package com.zaltator.pupil.request.system;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.main.EtsApplication;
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

/** System announcements on the guide page: one that can be closed, or one that can't, as the server gives it. */
@RunWith(RobolectricTestRunner.class)
public class SystemMsgManagerTest {
    /**
     * Names the system property that the test fills with announcement JSON. tearDown clears it, so
     * the next test sees the announcement without it.
     */
    private static final String FILE = "standin.system.announcement";

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        // the guide page is for a user not logged in
        EtsApplication.userInfo.logout();
        // the message dialog's slot holds one at a time; an earlier test's screen may have left one
        DialogUtils.hideMessageDialog();
        // no newer version: no update dialog
        TestSession.standIn("stand-in/update", "client_version", "1");
    }

    @After
    public void tearDown() {
        System.clearProperty(FILE);
        TestSession.standIn("stand-in/update");
        DialogUtils.hideMessageDialog();
    }

    private static Dialog announcement() {
        Robolectric.buildActivity(GuidePageActivity.class).setup();
        // Waits on DialogUtils' own flag rather than on any dialog, then takes the latest dialog
        // Robolectric recorded as the announcement.
        Await.until("the announcement", () -> DialogUtils.isShowMessageDialog());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void theListsAnnouncementCanBeClosed() {
        Dialog dialog = announcement();
        assertEquals("寒假作业安排", text(dialog, R.id.tv_title));
        assertEquals("寒假期间每周一布置口语作业，请按时完成。", text(dialog, R.id.tv_message));
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.tv_know).getVisibility());
        assertFalse(DialogUtils.isShowUrgentDialog);

        dialog.findViewById(R.id.tv_know).performClick();
        // The tv_know click dismisses the dialog at once; no looper idling is needed before the
        // check.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void theFilesUrgentAnnouncementCannotBeClosed() {
        // The property holds one entry with a title and a detail; its title, not the one from the
        // first test, must then reach the dialog.
        System.setProperty(FILE, "{\"2\":{\"title\":\"系统维护\",\"detail\":\"今晚22点至24点系统维护，暂停使用。\"}}");
        Dialog dialog = announcement();
        assertEquals("系统维护", text(dialog, R.id.tv_title));
        assertEquals(View.GONE, dialog.findViewById(R.id.tv_know).getVisibility());
        assertTrue(DialogUtils.isShowUrgentDialog);
    }
}
