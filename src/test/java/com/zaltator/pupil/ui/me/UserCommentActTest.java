/*
 * Opens the comment screen and checks its web view in three ways. It must load the comment URL
 * built from the host and the account id. A failed load of a sub-resource must not show the
 * load-failure layout. Its file chooser must hand a picked image back both through
 * onShowFileChooser and through an openFileChooser called by reflection.
 */
package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebViewClient;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.widget.webview.CommentWebView;
import com.zaltator.standin.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserCommentActTest {

    /** The page of the URL the server gives, and its image input answered by the picker. */
    @Test
    public void showsThePageAndPicksAnImage() throws Exception {
        Accounts.Account a = MePupil.logIn();
        UserCommentAct act = Robolectric.buildActivity(UserCommentAct.class).setup().get();
        CommentWebView web = act.findViewById(R.id.webview);
        String url = SystemConstant.HOST_IP + "/web/policy/comment?uid=" + a.id;
        // The URL is loaded only after a server answer, so the test waits for it.
        Await.until("the page", () -> url.equals(shadowOf(web).getLastLoadedUrl()));

        // MePupil.pickImage drives onShowFileChooser and checks request 110, the image type and
        // the returned file.
        MePupil.pickImage(act, web);

        // a part of the page that fails to load leaves the page shown
        WebResourceRequest image = new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url + "/logo.png"); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
        // The request above and ERROR_HOST_LOOKUP are passed straight to the screen's
        // WebViewClient.
        shadowOf(web).getWebViewClient().onReceivedError(web, image, new WebResourceError() {
            public int getErrorCode() { return WebViewClient.ERROR_HOST_LOOKUP; }
            public CharSequence getDescription() { return "host lookup"; }
        });
        assertEquals(View.GONE, act.findViewById(R.id.layout_duck_load_fail).getVisibility());

        // an older WebView finds its chooser by name, and its callback gets the pick too
        Uri[] given = new Uri[1];
        WebChromeClient client = shadowOf(web).getWebChromeClient();
        // openFileChooser is looked up by name through reflection, and getMethod only finds it if
        // it is public on the client's class.
        client.getClass().getMethod("openFileChooser", ValueCallback.class, String.class, String.class)
                .invoke(client, (ValueCallback<Uri>) value -> given[0] = value, "", "");
        // The chooser intent is taken from the queue and used as the key when the result comes
        // back.
        Intent chooser = shadowOf(act).getNextStartedActivityForResult().intent;
        File photo = File.createTempFile("photo", ".png");
        shadowOf(act).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // The single-Uri callback must receive the Uri of the picked file.
        assertEquals(Uri.fromFile(photo), given[0]);
    }
}
