/*
 * Puts a file two levels deep in the unzip cache, then taps the clear-all row and OK on its
 * confirm dialog. After that the cache folder must still exist but be empty.
 */
package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.FileDirUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class CacheManagerActTest {

    /** Job: after the confirmation the unzipped cache is deleted, and the screen says so. */
    @Test
    public void clearsTheCacheFolder() throws Exception {
        // MePupil.logIn gives this test its own account, copied from the seeded pupil, and logs it
        // in.
        MePupil.logIn();
        File unit = new File(FileDirUtils.getCacheUnZipDir(), "unit1/page.html");
        // mkdirs returns false when the folder is already there from an earlier run, so
        // isDirectory accepts that case too.
        assertTrue(unit.getParentFile().mkdirs() || unit.getParentFile().isDirectory());
        assertTrue(unit.createNewFile());
        DialogUtils.hidDlg();
        CacheManagerAct act = Robolectric.buildActivity(CacheManagerAct.class).setup().get();
        MePupil.tap(act.findViewById(R.id.rl_set_all));
        MePupil.tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
        // The toast marks the end of the clearing, and only then are the folders checked.
        Await.until("the cleared cache", () -> "缓存已清除".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(unit.getParentFile().exists());
        assertTrue(new File(FileDirUtils.getCacheUnZipDir()).isDirectory());
        // Both the unit folder and its page are gone, and the root is left with no entries at all.
        assertEquals(0, new File(FileDirUtils.getCacheUnZipDir()).list().length);
    }
}
