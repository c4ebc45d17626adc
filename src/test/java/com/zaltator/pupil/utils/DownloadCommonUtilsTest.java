/*
 * Tests DownloadCommonUtils, which fetches and unpacks the common resource package into
 * FileDirUtils.getCommonDir(). setUp starts the server and a new pupil through LearnFixtures, and
 * each test deletes the common directory so nothing is unpacked at the start. The paths covered
 * are the main screen's automatic fetch, checkCommonFile reporting success, exists, or a fresh
 * fetch after a file goes missing, and clickCheckCommonFile with a dialog that the pupil declines.
 */
package com.zaltator.pupil.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnCommonDownloadListener;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.LearnFixtures;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.standin.StandInServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DownloadCommonUtilsTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
        LearnFixtures.newPupil(true);
    }

    @Test
    public void theMainScreenFetchesAndUnpacksTheCommonPackage() {
        FileUtils.deleteFile(FileDirUtils.getCommonDir());
        Robolectric.buildActivity(MainTabAct.class).setup();
        File common = new File(FileDirUtils.getCommonDir());
        // Await polls only for FileList.ets; the map page and the sounds are asserted right after,
        // without their own wait.
        Await.until("resource/common", () -> new File(common, "FileList.ets").isFile());
        assertTrue(new File(common, "subject-map.html").isFile());
        for (String sound : new String[]{"poor", "fair", "good", "excellent", "amzing", "correct", "wrong"}) {
            assertTrue(sound, new File(common, "material/" + sound + ".mp3").isFile());
        }
        String[] left = new File(FileDirUtils.getCacheDownloadZipDir()).list();
        // The download cache must hold no leftover files. list() gives null when the directory
        // does not exist, and that counts as zero, the same as an empty directory.
        assertEquals(0, left == null ? 0 : left.length);
    }

    @Test
    public void aCompletePackageIsKeptAndAMissingFileFetchesItAgain() {
        FileUtils.deleteFile(FileDirUtils.getCommonDir());
        assertEquals("success", check());
        // A second check on a complete package reports exists, not success, so an intact package
        // is not fetched again.
        assertEquals("exists", check());

        File sound = new File(FileDirUtils.getCommonMaterialDir(), "good.mp3");
        // Deleting one sound makes the package incomplete. The next check reports success again
        // and good.mp3 is back on disk.
        assertTrue(sound.delete());
        assertEquals("success", check());
        assertTrue(sound.isFile());
    }

    @Test
    public void aDeclinedDownloadStillEnds() {
        FileUtils.deleteFile(FileDirUtils.getCommonDir());
        final String[] outcome = new String[2];
        DownloadCommonUtils.getInstance().clickCheckCommonFile(Robolectric.buildActivity(Activity.class).setup().get(),
                new OnCommonDownloadListener() {
                    @Override
                    public void onFailure() {
                        outcome[0] = "failure";
                    }

                    @Override
                    public void onFinish() {
                        outcome[1] = "finish";
                    }
                });
        // clickCheckCommonFile shows a dialog first. Await polls until one is showing so the
        // cancel tap lands on it.
        Await.until("the load dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_cancel).performClick();
        // Declining calls both onFailure and onFinish, so a caller that waits on onFinish still
        // ends.
        assertEquals("failure", outcome[0]);
        assertEquals("finish", outcome[1]);
    }

    /** One checkCommonFile run, as the main screen and the map start it; its outcome. */
    private static String check() {
        // Only onSuccess, onExists, onFailure and onRefreshNot are overridden. Whichever fires
        // first fills the slot, and Await returns as soon as it is set.
        final String[] outcome = new String[1];
        DownloadCommonUtils.getInstance().checkCommonFile(RuntimeEnvironment.getApplication(), new OnCommonDownloadListener() {
            @Override
            public void onSuccess() {
                outcome[0] = "success";
            }

            @Override
            public void onExists() {
                outcome[0] = "exists";
            }

            @Override
            public void onFailure() {
                outcome[0] = "failure";
            }

            @Override
            public void onRefreshNot() {
                outcome[0] = "no url";
            }
        });
        Await.until("the common package check", () -> outcome[0] != null);
        return outcome[0];
    }
}
