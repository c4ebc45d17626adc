/*
 * Provides the guide screen with login and register buttons, each of which opens its screen and
 * finishes this one. A user who is already logged in is sent straight to the start intent.
 * Otherwise the screen checks for an update and shows the system message dialog. When the screen
 * resumes after its first onResume, it shows the announcement again if that dialog is still open
 * and marked urgent.
 */
package com.zaltator.pupil.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.request.system.SystemMsgManager;
import com.zaltator.pupil.ui.main.BaseLoginAct;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.VersionUtils;

/** 
* Description:  引导页
*/

public class GuidePageActivity extends BaseLoginAct {

    /**
     * Tells the first onResume after creation apart from later returns to the screen.
     */
    private boolean isResumed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_guide_page_activity);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        // When already logged in, the guide is skipped and finished, so back does not return to
        // it.
        if (EtsApplication.userInfo.isLogined()) {
            Intent intent = EtsUtils.getStartIntent(this);
            startActivity(intent);
            finish();
        }else {
            // 检查更新
            DialogUtils.isShowUrgentDialog = false;
            VersionUtils.autoCheckUpdate(this, null);
            SystemMsgManager.showSystemMsgDialog(this);
        }
        // Reset so that the onResume following creation only sets the flag and does not show the
        // announcement again.
        isResumed = false;
    }

    private void initView() {
        TextView tvLogin = (TextView) findViewById(R.id.tv_login);
        TextView tvRegister = (TextView) findViewById(R.id.tv_register);
        tvLogin.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String notFastClickTag) {
                userLogin();
            }
        });

        tvRegister.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String notFastClickTag) {
                userRegister();
            }
        });

    }

    private void userRegister() {
        // The guide finishes itself, so LoginActivity.back starts it again explicitly instead of
        // returning to it.
        Intent intent = new Intent(GuidePageActivity.this, RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    private void userLogin() {
        Intent intent = new Intent(GuidePageActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!isResumed) {
            isResumed = true;
        }else {
            // Both the open-dialog check and the urgent flag must hold, and onCreate clears that
            // flag before checking for updates.
            if (DialogUtils.isShowMessageDialog() && DialogUtils.isShowUrgentDialog) {
                // 如果公告弹窗没有关闭
                SystemMsgManager.showSystemMsgNotClose(GuidePageActivity.this);
            }
        }
    }
}
