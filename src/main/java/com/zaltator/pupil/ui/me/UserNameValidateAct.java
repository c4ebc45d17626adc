package com.zaltator.pupil.ui.me;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.pupil.R;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.utils.SystemBarUtils;

/**
 * 实名认证：显示服务器给的认证页（extra "authUrl"）
 */
public class UserNameValidateAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_name_validate);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initTopBarView("", getString(R.string.str_name_validate_title), "");

        WebView webView = (WebView) findViewById(R.id.webview);
        webView.getSettings().setJavaScriptEnabled(true);
        // Links and the form's answer stay inside this screen.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getIntent().getStringExtra("authUrl"));
        // The page has been shown: PreSetupAct asks the server for the state again.
        setResult(RESULT_OK);
    }
}
