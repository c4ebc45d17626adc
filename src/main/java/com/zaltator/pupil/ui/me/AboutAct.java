/*
 * Shows the about screen: a title bar, the app version, and two rows that open the user agreement
 * and the privacy policy text. It also sizes the bottom background image to the screen width,
 * keeping a fixed aspect ratio.
 */
package com.zaltator.pupil.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.ui.loginregister.UserAgreementAct;
import com.zaltator.pupil.ui.loginregister.UserPrivacyTextAct;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.VersionUtils;

/**
 * 关于软件
 */
public class AboutAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);

        SystemBarUtils.getInstance().setStatusBarLightMode(this);

        initView();
    }

    private void initView(){
        initTopBarView("", getString(R.string.str_about_software_tag), "");

        TextView tvVersion = (TextView)findViewById(R.id.tv_app_version);
        RelativeLayout layoutProtocol = (RelativeLayout)findViewById(R.id.layout_protocol);
        RelativeLayout layoutPrivacy = (RelativeLayout)findViewById(R.id.layout_privacy);

        // The version-code string must hold two placeholders, filled with the version name first
        // and the version code second.
        String textVersion = String.format(getString(R.string.str_version_code), VersionUtils.getVersionName(), VersionUtils.getVersionCode());
        tvVersion.setText(textVersion);

        //跳转到用户协议
        layoutProtocol.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                startActivity(new Intent(AboutAct.this, UserAgreementAct.class));
            }
        });
        //跳转到隐私政策
        layoutPrivacy.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                startActivity(new Intent(AboutAct.this,UserPrivacyTextAct.class));
            }
        });


        ImageView mIvBottomBg = (ImageView) findViewById(R.id.iv_bottom_bg);
        // The image's params are cast to FrameLayout.LayoutParams, so its parent in the layout
        // must be a FrameLayout.
        FrameLayout.LayoutParams bottomParams = (FrameLayout.LayoutParams) mIvBottomBg
                .getLayoutParams();

        bottomParams.width = DisplayUtils.getDisplayWidth();
        // Height keeps a 375:100 width-to-height ratio, e.g. width 1080 with dp2Px giving 300 and
        // 1125 yields 1080 * 300 / 1125 = 288, truncated by integer division.
        bottomParams.height = DisplayUtils.getDisplayWidth() * DisplayUtils.dp2Px(100) / DisplayUtils.dp2Px(375);
    }

}
