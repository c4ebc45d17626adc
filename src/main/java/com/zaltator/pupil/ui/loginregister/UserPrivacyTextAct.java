/*
 * Shows the privacy policy from an HTML file in the app's assets inside a WebView. The shared top
 * bar is set up with an empty left text, which gives the back icon, and an empty right text, which
 * hides its right part.
 */
package com.zaltator.pupil.ui.loginregister;

import android.os.Bundle;
import android.webkit.WebView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.ui.main.BaseLoginAct;
import com.zaltator.pupil.utils.SystemBarUtils;

/**
 * 隐私权政策
 */
public class UserPrivacyTextAct extends BaseLoginAct {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_user_agreement_activity);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initTopBarView("", getString(R.string.str_login_user_privacy_title), "");

        WebView webView = (WebView) findViewById(R.id.web_browser);
        webView.loadUrl("file:///android_asset/privacy.html");
    }

}
