/*
 * Exercises the member centre from two sides. In the first test, an unpaid pupil reaches it from
 * the learn tab's add-class prompt, the page URL built from the session token is checked, and an
 * order is followed through the cash screen back to a closed centre. In the second, each method of
 * the page's JavaScript bridge is called directly. setUp starts the server before each test, and
 * tearDown clears shown dialogs and the static click timestamp, since both are shared beyond a
 * single test.
 */
package com.zaltator.pupil.ui.member;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TabHost;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentLisenter;
import com.zaltator.pupil.testing.Await;
import com.zaltator.pupil.testing.TestSession;
import com.zaltator.pupil.ui.ecard.EcardAddInfoAct;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.ui.me.UpdateUserInfoAct;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.widget.webview.MemberWebView;
import com.zaltator.standin.Accounts;
import com.zaltator.standin.StandInServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/** The member centre: its page with the pupil's token, and what the page asks of the app. */
@RunWith(RobolectricTestRunner.class)
public class MemberCenterActTest {

    @Before
    public void setUp() {
        StandInServer.ensureStarted();
    }

    /** No dialog left in DialogUtils' static slots, no recent tap on the shared click clock, for the tests that follow. */
    @After
    public void tearDown() {
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            d.dismiss();
        }
        OnViolentLisenter.mLastClickTimeStamp = 0;
    }

    private static ShadowWebView web(android.app.Activity act) {
        return shadowOf((WebView) act.findViewById(R.id.wb_member));
    }

    @Test
    public void anUnpaidPupilIsOfferedTheMemberCentreWithItsToken() {
        Accounts.add("13800012201", "klass3").info.addProperty("name", "小兰");
        String token = TestSession.logIn("13800012201", "klass3");
        MainTabAct main = Robolectric.buildActivity(MainTabAct.class).setup().get();
        ((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTabByTag(MainTabAct.TAB_TASK);
        View panel = main.findViewById(R.id.layout_tab_task_addclass);
        // Await polls until the add-class panel is visible, so the tap below does not go to a
        // hidden view.
        Await.until("the add-class panel", () -> panel.getVisibility() == View.VISIBLE);
        // The static click timestamp is zeroed before each of the two taps so neither counts as a
        // recent tap on the shared click clock. The dialog's OK button, opened by the first tap,
        // is what starts the member centre.
        OnViolentLisenter.mLastClickTimeStamp = 0;
        main.findViewById(R.id.tv_tab_task_addclass).performClick();
        OnViolentLisenter.mLastClickTimeStamp = 0;
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();

        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(MemberCenterAct.class.getName(), intent.getComponent().getClassName());
        MemberCenterAct act = Robolectric.buildActivity(MemberCenterAct.class, intent).setup().get();
        // The centre's own address is nested as callback_url. The expected URL is the login URL,
        // then ?client_token= and the token, then &callback_url=, then PRIMARY_MEMBER_CENTER_URL
        // with ?policy=1. It is compared as plain concatenated text.
        assertEquals(SystemConstant.BUY_ECARD_OFFICE_WEBSITE_LOGIN_URL + "?client_token=" + token
                + "&callback_url=" + SystemConstant.PRIMARY_MEMBER_CENTER_URL + "?policy=1", web(act).getLastLoadedUrl());
        assertTrue(web(act).getLastAdditionalHttpHeaders().containsKey("Referer"));

        // an order goes to the cash page; the billing stand-in leaves it unpaid and the page closes
        String order = SystemConstant.BUY_ECARD_COMMIT_ORDER_URL + "?id=1&client_token=" + token;
        WebView view = (WebView) act.findViewById(R.id.wb_member);
        // A true return from shouldOverrideUrlLoading means the WebView does not load the order
        // URL itself. Instead the centre starts MemberCashAct for a result, and that intent is
        // taken here and built into a real activity.
        assertTrue(web(act).getWebViewClient().shouldOverrideUrlLoading(view, order));
        Intent cash = shadowOf(act).getNextStartedActivityForResult().intent;
        MemberCashAct cashAct = Robolectric.buildActivity(MemberCashAct.class, cash).setup().get();
        Await.until("the order page", () -> order.equals(web(cashAct).getLastLoadedUrl()));
        ((MemberWebView.WebInteract) web(cashAct).getJavascriptInterface("webInteract")).closeWebView();
        assertTrue(cashAct.isFinishing());
        // The cash screen's result code is passed to the centre through receiveResult. On
        // receiving it, the centre finishes as well.
        shadowOf(act).receiveResult(cash, shadowOf(cashAct).getResultCode(), null);
        assertTrue(act.isFinishing());
    }

    @Test
    public void thePagesBridgeCallsAct() {
        TestSession.logIn();
        MemberCenterAct act = Robolectric.buildActivity(MemberCenterAct.class).setup().get();
        // The bridge is the object the centre registered under the name webInteract, so each call
        // below runs the same code the page's script would reach.
        MemberWebView.WebInteract bridge = (MemberWebView.WebInteract) web(act).getJavascriptInterface("webInteract");

        bridge.jumpRenewEcard();
        assertEquals(EcardAddInfoAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        bridge.jumpUpdateUserInfo();
        assertEquals(UpdateUserInfoAct.class.getName(), shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        bridge.jumpMainTab();
        // For jumpMainTab only the key_go_tab_learn extra is checked, and it must be true.
        assertTrue(shadowOf(act).getNextStartedActivity().getBooleanExtra("key_go_tab_learn", false));

        bridge.hideBackIcon();
        Await.until("the back icon hidden", () -> act.findViewById(R.id.iv_back).getVisibility() == View.GONE);
        bridge.showBackIcon();
        Await.until("the back icon shown", () -> act.findViewById(R.id.iv_back).getVisibility() == View.VISIBLE);

        // no WeChat on this device
        bridge.shareWeb2WxSession("会员", "一起练英语", SystemConstant.BUY_ECARD_INDEX_URL);
        assertEquals("请先安装微信", ShadowToast.getTextOfLatestToast());

        bridge.activateSuccess();
        // activateSuccess sets the VIP value on the static EtsApplication.userInfo to 1.
        assertEquals(1, EtsApplication.userInfo.getUserVip());

        bridge.closeWebView();
        assertTrue(act.isFinishing());
    }
}
