/*
 * Opens the membership center in a MemberWebView by loading a login URL that carries the user's
 * token and a callback to the member-center page. Page navigation is routed three ways.
 * Order-commit URLs open MemberCashAct for a result, and this screen finishes when that result is
 * RESULT_OK. Other URLs accepted by StringUtils.isUrl stay in the web view with a refreshed user
 * agent. Everything else opens in an external app. Through MemberListener the page can open other
 * screens, share to WeChat using the api registered in onCreate, toggle the back icon and record
 * activation. Back first asks the web view whether to step back within the page.
 */
package com.zaltator.pupil.ui.member;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.ui.ecard.EcardAddInfoAct;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.ui.me.UpdateUserInfoAct;
import com.zaltator.pupil.utils.EtsShareUtils;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.webview.MemberWebView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.openapi.IWXAPI;

public class MemberCenterAct extends BaseActivity {
    private ImageView mIvTopBack;

    private MemberWebView mWebView;
    /**
     * WeChat API handle obtained from regToWx in onCreate; the share callback checks it for null
     * before using it.
     */
    private IWXAPI api;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_member_center);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        SystemBarUtils.getInstance().setStatusBarFullMode(this);

        /**
         * 向微信注册应用到微信
         */
        api = EtsShareUtils.getInstance().regToWx(this);

        // The order matters: initData uses mWebView, which initView looks up.
        initView();
        initData();

    }

    private void initView() {
        initDuckLoadView();
        initDuckFailView();
        mIvTopBack = (ImageView) findViewById(R.id.iv_back);
        mIvTopBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String BtnType) {
                back();
            }
        });

        mWebView = (MemberWebView) findViewById(R.id.wb_member);
    }

    private void initData() {
        // EtsApplication.userInfo must already be set, since getToken is called on it directly.
        // For example, token T and policy P give
        // LOGIN?client_token=T&callback_url=CENTER?policy=P. The callback URL and its own query
        // are appended without encoding.
        String memberUrl = SystemConstant.BUY_ECARD_OFFICE_WEBSITE_LOGIN_URL + "?client_token="
                + EtsApplication.userInfo.getToken() + "&callback_url=" + SystemConstant.PRIMARY_MEMBER_CENTER_URL+"?policy="+ EtsUtils.getConfigPolicyControl();
        // Only the base login URL is logged, so the token-bearing full URL does not reach the file
        // log.
        FileLogUtils.i(LOG_TAG, "initData,memberUrl: " + SystemConstant.BUY_ECARD_OFFICE_WEBSITE_LOGIN_URL);
        mWebView.loadUrl(memberUrl, EtsUtils.getExtraHeaders());
        mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The commit-order check comes first, so an order URL goes to MemberCashAct even
                // if isUrl would also accept it. true is returned for that case and for the
                // external-app case, so the web view itself loads neither.
                boolean hasIntercepted = true;
                try {
                    if (url.contains(SystemConstant.BUY_ECARD_COMMIT_ORDER_URL)) {
                        Intent intent = new Intent(MemberCenterAct.this, MemberCashAct.class);
                        intent.putExtra("key_url", url);
                        startActivityForResult(intent, PAY_FINSHED_REQUEST_CODE);
                    } else if (StringUtils.isUrl(url)) {
                        // The user agent is set again before every in-page navigation. The
                        // decision is then left to the default WebViewClient behaviour.
                        view.getSettings().setUserAgentString(EtsUtils.getUserAgentStrWithHeight());
                        hasIntercepted = super.shouldOverrideUrlLoading(view, url);
                    } else {

                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The result for this request code is not handled in onActivityResult;
                        // only PAY_FINSHED_REQUEST_CODE is checked there.
                        startActivityForResult(intent, OPEN_WX_PAY_FAIL_WHAT);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return hasIntercepted;
            }

        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {


                // Forwards the page's console output, with its line and source, to the file log.
                FileLogUtils.i(LOG_TAG,
                        ("jsdebug" + " line = " + consoleMessage.lineNumber() + ",message = " + consoleMessage.message() + ",source = " + consoleMessage.sourceId()));


                return super.onConsoleMessage(consoleMessage);
            }
        });

        mWebView.setListener(mListener);
    }

    /**
     * Request codes passed to startActivityForResult above and checked in onActivityResult.
     */
    public final static int PAY_FINSHED_REQUEST_CODE = 1;
    public final static int OPEN_WX_PAY_FAIL_WHAT = 2;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // MemberCashAct sets RESULT_OK both on its back arrow and on the page's close call, so
        // leaving it either way also closes this screen.
        if (requestCode == PAY_FINSHED_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                finish();
            }

        }
    }

    @Override
    public void back() {
        // The answer arrives through a callback. If the page can return to its current page it
        // navigates there; otherwise the activity leaves. MemberCenterAct.super.back() reaches
        // BaseActivity's version, because calling back() here would loop into this override.
        mWebView.hasReturnToCurrentPage(new MemberWebView.HasReturnToCurrentPageListener() {
            @Override
            public void hasReturnToCurrentPage(boolean isHasReturnToCurrentPage) {

                FileLogUtils.i(LOG_TAG, "hasReturnToCurrentPage = " + isHasReturnToCurrentPage);
                if (isHasReturnToCurrentPage && mWebView != null) {
                    mWebView.returnToCurrentPage();
                } else {
                    MemberCenterAct.super.back();
                }
            }
        });
    }


    /**
     * The page's calls into the app arrive here once setListener has been called in initData.
     */
    MemberWebView.MemberListener mListener = new MemberWebView.MemberListener() {
        @Override
        public void jumpRenewEcard() {
            Intent jumpAddInfoIntent = new Intent(MemberCenterAct.this, EcardAddInfoAct.class);
            startActivity(jumpAddInfoIntent);
        }


        @Override
        public void jumpUpdateUserInfo() {
            Intent jumpAddInfoIntent = new Intent(MemberCenterAct.this, UpdateUserInfoAct.class);
            startActivity(jumpAddInfoIntent);
        }

        @Override
        public void jumpMainTab() {
            //跳到马上学习页面
            Intent intent = new Intent(MemberCenterAct.this, MainTabAct.class);
            intent.putExtra("key_go_tab_learn", true);
            startActivity(intent);
        }

        @Override
        public void closeWebView() {
            FileLogUtils.i(LOG_TAG, "close webView");
            MemberCenterAct.this.finish();
        }


        @Override
        public void shareWeb2WxSession(final String title, final String description, final String url) {
            // The WeChat install check comes first and shows a toast asking the user to install
            // WeChat. The request is sent only when the api was registered; otherwise the share is
            // just logged.
            if(!EtsUtils.isWeixinAvilible(MemberCenterAct.this)){
                FileLogUtils.i(LOG_TAG, "shareWeb2WxSession 1");
                UIUtils.showShortToast("请先安装微信");
            }else if (api != null) {
                FileLogUtils.i(LOG_TAG, "shareWeb2WxSession 2");
                // The launcher icon is decoded on every share to serve as the message thumbnail.
                Bitmap thumbBmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                SendMessageToWX.Req req = EtsShareUtils.getInstance().shareWeb2WxSession(url, title, description, thumbBmp);
                api.sendReq(req);
            } else {
                FileLogUtils.i(LOG_TAG, "shareWeb2WxSession 3");
            }

        }

        @Override
        public void hideBackIcon() {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    mIvTopBack.setVisibility(View.GONE);
                }
            });
        }

        @Override
        public void showBackIcon() {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    mIvTopBack.setVisibility(View.VISIBLE);
                }
            });
        }

        @Override
        public void activateSuccess() {
            // Marks the in-memory user as VIP with 1 and raises the refresh flag, so other screens
            // can pick up the change.
            EtsApplication.userInfo.setUserVip(1);
            EtsUtils.setMeTabFlushFlag(true);
        }
    };
}
