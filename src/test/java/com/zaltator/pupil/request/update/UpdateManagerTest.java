/*
 * Checks the update flow against the StandInServer's update settings. On GuidePageActivity, the
 * automatic check shows an update dialog whose OK button downloads the APK under a progress dialog
 * and hands it to the installer. A forced update hides cancel and ignore, and the update dialog
 * shows again after a failed download. On the settings screen, the manual check reports the app as
 * up to date. setUp points the app's base folder at mounted external storage and turns
 * announcements off; tearDown resets both server settings.
 */
package com.zaltator.pupil.request.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.loginregister.GuidePageActivity;
import com.zaltator.pupil.ui.me.PreSetupAct;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The update check: automatic on the guide page, by hand in the settings; the APK goes to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        // the guide page is for a user not logged in
        EtsApplication.userInfo.logout();
        // Turning announcements off keeps their dialog from becoming the latest dialog that
        // updateDialog looks at.
        TestSession.standIn("stand-in/announcement", "show", "0");
        // a phone with its SD card in: the app's folder lies on it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File base = new File(Environment.getExternalStorageDirectory(), "pupil");
        base.mkdirs();
        // The download lands under this folder, where the first test compares its size with the
        // served APK.
        FileDirUtils.APP_BASE_USER_DIR = base.getAbsolutePath();
        // as the splash sets it before the server's config arrives
        EtsUtils.setConfigUpdateNewMethod("1");
    }

    @After
    public void tearDown() {
        TestSession.standIn("stand-in/update");
        // Turns announcements back on for later tests.
        TestSession.standIn("stand-in/announcement", "show", "1");
    }

    /** The update dialog the guide page's automatic check shows. */
    private static Dialog updateDialog(GuidePageActivity guide) {
        // Only a showing dialog with tv_update_version qualifies. This tells the update dialog
        // apart from the progress dialog and any other dialog.
        Await.until("the update dialog", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.tv_update_version) != null);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void aNewerVersionDownloadsAndGoesToTheInstaller() {
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        Dialog dialog = updateDialog(guide);
        assertEquals("发现新版本:1.1.0", ((TextView) dialog.findViewById(R.id.tv_update_version)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.check_update_ignore).getVisibility());

        dialog.findViewById(R.id.btn_ok).performClick();
        // Right after the click the progress dialog is the latest one. The reference is kept so
        // its bar can be read once the download has finished.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertNotNull(progress.findViewById(R.id.pb_progress));
        Await.until("the installer", () -> shadowOf(guide).peekNextStartedActivity() != null);
        Intent install = shadowOf(guide).getNextStartedActivity();
        // The installer intent must be a VIEW of the APK MIME type, pointing to a content URI from
        // the app's file provider rather than a raw file path.
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.zaltator.pupil.fileprovider", install.getData().getAuthority());
        // The bar must read 100 once the download has finished and the installer has been started.
        assertEquals(100, ((ProgressBar) progress.findViewById(R.id.pb_progress)).getProgress());
        assertEquals(new File("stubs/data/update/pupil-1.1.0.apk").length(),
                new File(FileDirUtils.APP_BASE_USER_DIR, "download/ets.apk").length());
    }

    @Test
    public void aForcedUpdateCannotBePutOffAndAFailedDownloadAsksAgain() {
        // force 1 makes the update compulsory. The apk entry names update/missing.apk, whose
        // download the test expects to fail.
        TestSession.standIn("stand-in/update", "force", "1", "apk", "update/missing.apk");
        GuidePageActivity guide = Robolectric.buildActivity(GuidePageActivity.class).setup().get();
        Dialog dialog = updateDialog(guide);
        assertEquals(View.GONE, dialog.findViewById(R.id.btn_cancel).getVisibility());
        assertEquals(View.GONE, dialog.findViewById(R.id.check_update_ignore).getVisibility());
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.btn_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // Polls for the failure toast. After it, the progress dialog must be gone and a new update
        // dialog showing, so a failed download does not get the user out of a forced update.
        Await.until("the failure", () -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(progress.isShowing());
        Dialog again = ShadowDialog.getLatestDialog();
        assertTrue(again.isShowing());
        assertNotNull(again.findViewById(R.id.tv_update_version));
    }

    @Test
    public void byHandWithNothingNewerItSaysUpToDate() {
        // With client_version 1, the server offers nothing newer than the app.
        TestSession.standIn("stand-in/update", "client_version", "1");
        TestSession.logIn();
        PreSetupAct settings = Robolectric.buildActivity(PreSetupAct.class).setup().get();
        // Resets the repeat-click guard so the tap on the update row goes through.
        OnViolentLisenter.mLastClickTimeStamp = 0;
        settings.findViewById(R.id.layout_set_update).performClick();
        Await.until("the answer", () -> "已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }
}
