package com.zaltator.pupil.ui.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.widget.webview.FeedBackWebView;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.MeTestAccess;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class UserFeedbackActTest {

    /** Once the page is up, the log goes up zipped and feedback/submit reports its id. */
    @Test
    public void logZipUploadedAndReported() throws Exception {
        Accounts.Account a = MePupil.logIn();
        UserFeedbackAct act = Robolectric.buildActivity(UserFeedbackAct.class).setup().get();
        FeedBackWebView web = act.findViewById(R.id.webview_feedback);
        String page = SystemConstant.HOST_IP + "/web/feedback";
        // Robolectric's WebView loads no page: the page's load ends as the WebView would end it
        shadowOf(web).getWebViewClient().onPageFinished(web, page);

        Await.until("the log and the closing submit", () -> MeTestAccess.feedbackOf(a).size() == 2);
        List<Map<String, String>> sent = MeTestAccess.feedbackOf(a);
        Map<String, String> log = sent.get(0);
        assertEquals("11", log.get("system_type"));
        assertEquals(a.phone, log.get("contact"));
        assertTrue(log.get("log_id").startsWith("up"));
        try (InputStream zip = new URL(log.get("content")).openStream()) {
            assertEquals('P', zip.read());
            assertEquals('K', zip.read());
        }
        assertEquals("2", sent.get(1).get("system_type"));

        // a link inside the site is posted again, and the WebView does not also load it
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, page + "/list"));
    }
}
