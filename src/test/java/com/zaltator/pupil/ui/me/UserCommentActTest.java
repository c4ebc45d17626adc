package com.zaltator.pupil.ui.me;

import static org.robolectric.Shadows.shadowOf;

import com.zaltator.pupil.R;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.widget.webview.CommentWebView;
import com.zaltator.standin.Accounts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserCommentActTest {

    /** The page of the URL the server gives, and its image input answered by the picker. */
    @Test
    public void showsThePageAndPicksAnImage() throws Exception {
        Accounts.Account a = MePupil.logIn();
        UserCommentAct act = Robolectric.buildActivity(UserCommentAct.class).setup().get();
        CommentWebView web = act.findViewById(R.id.webview);
        String url = SystemConstant.HOST_IP + "/web/policy/comment?uid=" + a.id;
        Await.until("the page", () -> url.equals(shadowOf(web).getLastLoadedUrl()));

        MePupil.pickImage(act, web);
    }
}
