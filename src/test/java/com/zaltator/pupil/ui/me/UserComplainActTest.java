/*
 * Checks that the complaint screen loads the complaint page for the logged-in account, then hands
 * the web view to MePupil.pickImage for its image input. The expected URL joins HOST_IP, the
 * complaint path and the account id, and Await polls until the shadow's last loaded URL equals it
 * exactly.
 */
package com.zaltator.pupil.ui.me;

import static org.robolectric.Shadows.shadowOf;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.widget.webview.ComplainWebView;
import com.zaltator.standin.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserComplainActTest {

    /** The page of the URL the server gives, and its image input answered by the picker. */
    @Test
    public void showsThePageAndPicksAnImage() throws Exception {
        Accounts.Account a = MePupil.logIn();
        UserComplainAct act = Robolectric.buildActivity(UserComplainAct.class).setup().get();
        ComplainWebView web = act.findViewById(R.id.webview);
        String url = SystemConstant.HOST_IP + "/web/policy/complain?uid=" + a.id;
        Await.until("the page", () -> url.equals(shadowOf(web).getLastLoadedUrl()));

        MePupil.pickImage(act, web);
    }
}
