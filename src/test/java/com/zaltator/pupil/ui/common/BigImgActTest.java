/*
 * Checks that an image listed by a web page's script opens full size and closes on a tap. A PNG is
 * written where the app caches images and the page's bridge reports its server URL. dealBigImgUrl
 * must then start BigImgAct with the local file's path.
 */
package com.zaltator.pupil.ui.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;

import com.zaltator.pupil.R;
import com.zaltator.pupil.ui.me.MePupil;
import com.zaltator.pupil.ui.me.UserCommentAct;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.widget.MatchScreenImageView;
import com.zaltator.pupil.widget.webview.BaseWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BigImgActTest {

    /** A page's images through commInteract.getAllImgPath, a tap opens the big image, a tap closes it. */
    @Test
    public void pageImageOpensAndClosesBigImage() throws Exception {
        MePupil.logIn();
        File photo = new File(FileDirUtils.getCacheImgDir(), "photo.png");
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 40 by 20 bitmap compressed to PNG gives the cached file real image data, so
            // BigImgAct can decode it into a drawable.
            Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        UserCommentAct act = Robolectric.buildActivity(UserCommentAct.class).setup().get();
        BaseWebView web = act.findViewById(R.id.webview);
        // A one-slot array holds the callback's path list, because a lambda can only assign to
        // effectively final locals through such a holder.
        final String[] images = new String[1];
        web.checkImgInfo((allImgPath, isAllExist) -> images[0] = allImgPath);
        // the page's script answers through the bridge
        BaseWebView.CommonInteraction bridge = (BaseWebView.CommonInteraction) shadowOf(web).getJavascriptInterface("commInteract");
        // The list is comma-terminated, so split(",")[0] later yields the single URL, which must
        // resolve to the cached photo.png.
        bridge.getAllImgPath(SystemConstant.HOST_IP + "/web/img/photo.png,");
        web.dealBigImgUrl(images[0].split(",")[0]);

        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(BigImgAct.class.getName(), open.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), open.getStringExtra(BigImgAct.BIG_IMG_PATH));
        BigImgAct big = Robolectric.buildActivity(BigImgAct.class, open).setup().get();
        MatchScreenImageView image = big.findViewById(R.id.civ_big_img);
        assertNotNull(image.getDrawable());
        image.performClick();
        assertTrue(big.isFinishing());
    }
}
