/*
 * Shows a MemberWebView that loads the URL passed in the "key_url" extra and handles both the
 * page's navigation and its MemberListener calls. URLs that StringUtils.isUrl accepts stay in the
 * web view; any other URL is handed to the system as an ACTION_VIEW intent. Leaving through the
 * back arrow or through the page's close call sets RESULT_OK. MemberCenterAct starts this screen
 * for a result and finishes itself when it gets that result. The page can also hide or show the
 * back arrow, and those changes are posted to the UI thread.
 */
package com.zaltator.pupil.ui.member;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.webview.MemberWebView;

import java.util.HashMap;
import java.util.Map;

public class MemberCashAct extends BaseActivity {

    /**
     * Kept as a field so the listener callbacks can change its visibility after initView has run.
     */
    private ImageView mIvTopBack;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_member_center);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        SystemBarUtils.getInstance().setStatusBarFullMode(this);
        initView();
    }

    private void initView() {
        initDuckLoadView();
        initDuckFailView();
        MemberWebView mMemberWebView = (MemberWebView) findViewById(R.id.wb_member);

        mIvTopBack = (ImageView) findViewById(R.id.iv_back);
        // The arrow goes through back(), not finish(), so RESULT_OK is recorded before the screen
        // closes.
        mIvTopBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String BtnType) {
                back();
            }
        });

        // In WebView, a scale of 0 means the default initial scale is used.
        mMemberWebView.setInitialScale(0);
        mMemberWebView.setWebViewClient(webViewClient);
        mMemberWebView.setListener(memberListener);

        Intent intent = getIntent();
        // The URL comes only from the launching intent; MemberCenterAct puts the order-commit URL
        // it intercepted here.
        String url = intent.getStringExtra("key_url");

        mMemberWebView.loadUrl(url);

        mIvTopBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String BtnType) {
                back();
            }
        });
    }



    @Override
    public void back() {
        // The result must be set before super.back() closes the activity, or the caller would not
        // see RESULT_OK.
        setResult(Activity.RESULT_OK);
        super.back();
    }

    private WebViewClient webViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Starts as true, so if the external launch throws, the URL is still reported as
            // handled and the web view does not try to load it. For an accepted URL the load is
            // started with an empty header map and false is returned. For anything else, such as a
            // custom-scheme link, an ACTION_VIEW intent is fired and true is returned.
            boolean hasIntercepted = true;
            try {
                if (StringUtils.isUrl(url)) {
                    Map<String, String> extraHeaders = new HashMap<String, String>();
                    view.loadUrl(url, extraHeaders);
                    hasIntercepted = false;
                } else {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            } catch (Exception e) {
                // For example, when no installed app handles the scheme, the exception is only
                // printed and hasIntercepted stays true.
                e.printStackTrace();
            }
            return hasIntercepted;
        }
    };

    /**
     * Only some page callbacks act in this screen; the renew, user-info and share requests do
     * nothing here.
     */
    private MemberWebView.MemberListener memberListener = new MemberWebView.MemberListener() {
        @Override
        public void jumpRenewEcard() {

        }


        @Override
        public void jumpUpdateUserInfo() {

        }

        @Override
        public void jumpMainTab() {
            //跳到马上学习页面
            Intent intent = new Intent(MemberCashAct.this, MainTabAct.class);
            intent.putExtra("key_go_tab_learn", true);
            startActivity(intent);
        }

        @Override
        public void closeWebView() {
            FileLogUtils.i(LOG_TAG, "closeWebView");
            // Sets RESULT_OK and finishes directly without going through back(); the caller treats
            // both exits the same way.
            Intent intent = new Intent();
            setResult(Activity.RESULT_OK, intent);
            finish();
        }

        @Override
        public void shareWeb2WxSession(String webTitle, String webDescription, String webUrl) {

        }

        @Override
        public void activateSuccess() {
            // Only sets the refresh flag. Unlike MemberCenterAct, it does not change the VIP state
            // on the in-memory user info.
            EtsUtils.setMeTabFlushFlag(true);
        }

        @Override
        public void hideBackIcon() {
            // The view change is posted through UIUtils.runUiThread so it runs on the UI thread
            // whichever thread delivered the page callback.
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
    };

}
