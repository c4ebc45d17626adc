package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebChromeClient;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.widget.webview.ComplainWebView;
import com.zaltator.standin.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UserComplainActTest {

    /** Issue 11 job: the page of the URL the server gives, and its image input answered by the picker. */
    @Test
    public void showsThePageAndPicksAnImage() throws Exception {
        Accounts.Account a = MePupil.logIn();
        UserComplainAct act = Robolectric.buildActivity(UserComplainAct.class).setup().get();
        ComplainWebView web = act.findViewById(R.id.webview);
        String url = SystemConstant.HOST_IP + "/web/policy/complain?uid=" + a.id;
        Await.until("the page", () -> url.equals(shadowOf(web).getLastLoadedUrl()));

        Uri[][] given = new Uri[1][];
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        chrome.onShowFileChooser(web, value -> given[0] = value, MePupil.imageInput());
        ShadowActivity.IntentForResult chooser = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(110, chooser.requestCode);
        assertEquals("image/*", chooser.intent.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getType());
        File photo = File.createTempFile("photo", ".png");
        shadowOf(act).receiveResult(chooser.intent, Activity.RESULT_OK, MePupil.picked(photo));
        assertEquals(Uri.fromFile(photo), given[0][0]);
    }
}
