/*
 * Settings screen that sends each row tap to another screen or action, and handles logout. The
 * rows for name validation, complaints and comments appear only when their EtsUtils switch is on.
 * Logout first posts a logout request, and whichever callback fires then runs logout(), which
 * reports the event, returns RESULT_LOGOUT to the caller, finishes, and wipes cached files and
 * shared preferences. Name validation fetches an auth URL and opens UserNameValidateAct for a
 * result under REQUEST_GET_AUTH_URL, which onActivityResult matches; any child result of
 * RESULT_LOGOUT also triggers logout.
 */
package com.zaltator.pupil.ui.me;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.UserLogoutRequest;
import com.zaltator.pupil.request.policy.GetAuthUrlRequest;
import com.zaltator.pupil.request.policy.GetAuthUrlRes;
import com.zaltator.pupil.request.report.LogCollectorReportRequest;
import com.zaltator.pupil.ui.loginregister.ResetPasswordAct;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SysSharePrefUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.SystemInfoUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.utils.VersionUtils;

public class PreSetupAct extends BaseActivity {

    private RelativeLayout mExitLogin;
    /**
     * Request code that ties the startActivityForResult call in getAuthUrl to the check in
     * onActivityResult.
     */
    private final int REQUEST_GET_AUTH_URL = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_pre_setup);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
    }

    private void initView() {
        initTopBarView("", getString(R.string.str_setting), "");

        findViewById(R.id.layout_set_pwd).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                updatePassword();
            }
        });

        findViewById(R.id.layout_set_device).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                startCommonUseDeviceAct();
            }
        });

        findViewById(R.id.layout_set_clear).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                startCacheManagerAct();
            }
        });

        findViewById(R.id.layout_set_update).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                checkUpdate();
            }
        });

        findViewById(R.id.layout_set_about).setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                aboutApp();
            }
        });

        // Kept as a field so exitLogin can disable this row while the logout request is pending.
        mExitLogin = (RelativeLayout) findViewById(R.id.layout_set_exit);
        mExitLogin.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                exitLogin();
            }
        });
        ((TextView) findViewById(R.id.tv_set_version)).setText(SystemInfoUtils.getAppVersion());

        //实名认证
        RelativeLayout mLayoutNameValidate = findViewById(R.id.layout_name_validate);
        // A row whose switch is off is hidden and never gets a listener, so it cannot be tapped.
        if (EtsUtils.isOpenNameValidate()) {
            mLayoutNameValidate.setVisibility(View.VISIBLE);
            mLayoutNameValidate.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    jumpUserNameValidateAct();
                }
            });
        } else {
            mLayoutNameValidate.setVisibility(View.GONE);
        }
        //我要投诉
        RelativeLayout mLayoutComplain = findViewById(R.id.layout_complain);
        if (EtsUtils.isOpenUserComplain()) {
            mLayoutComplain.setVisibility(View.VISIBLE);
            mLayoutComplain.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    jumpUserComplainAct();
                }
            });
        } else {
            mLayoutComplain.setVisibility(View.GONE);
        }
        //我要评价
        RelativeLayout mLayoutComment = findViewById(R.id.layout_comment);
        if (EtsUtils.isOpenEduComment()) {
            mLayoutComment.setVisibility(View.VISIBLE);
            mLayoutComment.setOnClickListener(new OnViolentClickListener() {
                @Override
                public void onClick(View v, String tag) {
                    jumpUserCommentAct();
                }
            });
        } else {
            mLayoutComment.setVisibility(View.GONE);
        }

    }

    /**
     * Description: 检查更新
     */
    public void checkUpdate() {
        // The update check runs only when showNetErrorToast returns false; otherwise that call has
        // already shown the network error.
        if (!UIUtils.showNetErrorToast()) {
            showLoadProgress();
            VersionUtils.menualCheckUpdate(this, null);
        }
    }

    /**
     * 跳转至缓存管理
     */
    private void startCacheManagerAct() {
        Intent intent = new Intent(this, CacheManagerAct.class);
        startActivity(intent);
    }

    /**
     * 跳转 — 常用设备
     */
    private void startCommonUseDeviceAct() {
        Intent intent = new Intent(this, CommonUseDeviceAct.class);
        startActivity(intent);
    }

    /**
     * 退出登录
     */
    private void exitLogin() {
        // Disabling the row stops a second tap from sending another logout request. Both callbacks
        // end in logout(), which finishes the screen, so the row is never re-enabled.
        mExitLogin.setEnabled(false);
        UserLogoutRequest req = new UserLogoutRequest(this);
        req.setUiDataListener(new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {
                FileLogUtils.i(LOG_TAG, "exitLogin onSuccess  " + (data == null));
                logout();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "exitLogin onError errorCode = " + errorCode + " , errorMessage = " + errorMessage);
                // A failed server logout still logs the user out locally, so the user is never
                // stuck signed in on the device.
                logout();
            }
        });
        req.sendPostRequest();
    }

    /**
     * 退出登录
     */
    private void logout() {
        // The report is sent before cached data and preferences are cleared below.
        LogCollectorReportRequest.init().setType("logout").sendReport();

        // setResult must come before finish for the caller to receive RESULT_LOGOUT. The cleanup
        // after finish still runs, because finish does not stop this method.
        setResult(EtsConstant.RESULT_LOGOUT);
        finish();
        FileDirUtils.deleteCacheData();
        SysSharePrefUtils.clear();
    }

    /**
     * 关于我们
     */
    private void aboutApp() {
        Intent intent = new Intent(this, AboutAct.class);
        startActivity(intent);
    }

    /**
     * 修改密码
     */
    private void updatePassword() {
        Intent intent = new Intent(this, ResetPasswordAct.class);
        // The k_from extra carries EtsConstant.V_FROM_SET for ResetPasswordAct to read.
        intent.putExtra("k_from", EtsConstant.V_FROM_SET);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This is checked for any request code, so every child screen that returns RESULT_LOGOUT
        // logs the user out from here as well.
        if (resultCode == EtsConstant.RESULT_LOGOUT) {
            logout();
        }
        // After the validation screen returns OK, another auth-URL request is posted. No listener
        // is attached to it here.
        if (resultCode == RESULT_OK && requestCode == REQUEST_GET_AUTH_URL) {
            //实名认证
            GetAuthUrlRequest request = new GetAuthUrlRequest(this);
            request.sendPostRequest();
        }
    }

    /**
     * 跳转我要投诉页面
     */
    private void jumpUserComplainAct() {
        if (!UIUtils.showNetErrorToast()) {
            Intent intent = new Intent(this, UserComplainAct.class);
            startActivity(intent);
            LogCollectorReportRequest.init().setUserComplainClick();
        }
    }

    /**
     * 跳转用户实名认证页面
     */
    private void jumpUserNameValidateAct() {
        // Only the network check happens here. The screen opens later, from the auth-URL response.
        if (!UIUtils.showNetErrorToast()) {
            getAuthUrl();
        }
    }

    /**
     * 跳转用户评论页面
     */
    private void jumpUserCommentAct() {
        if (!UIUtils.showNetErrorToast()) {
            Intent intent = new Intent(this, UserCommentAct.class);
            startActivity(intent);
            LogCollectorReportRequest.init().setUserCommentClick();
        }
    }

    /**
     * Shows progress and posts the auth-URL request. The response decides between a toast and
     * opening UserNameValidateAct.
     */
    private void getAuthUrl() {
        showLoadProgress();
        GetAuthUrlRequest request = new GetAuthUrlRequest(this);
        request.setUiDataListener(new UIDataListener<GetAuthUrlRes>() {
            @Override
            public void onSuccess(GetAuthUrlRes data) {
                hidenLoadProgress();
                // An empty URL means the user is already verified, so a toast says so and no
                // screen opens. A non-empty URL is passed on as the authUrl extra.
                if (StringUtils.strEmpty(data.getUrl())) {
                    UIUtils.showShortToast("您已实名认证");
                } else {
                    Intent intent = new Intent(PreSetupAct.this, UserNameValidateAct.class);
                    intent.putExtra("authUrl", data.getUrl());
                    startActivityForResult(intent, REQUEST_GET_AUTH_URL);
                }
                // The click is reported on both success branches but not on error.
                LogCollectorReportRequest.init().setUserNameValidateClick();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hidenLoadProgress();
                // On error only the server message is shown, and nothing is reported.
                UIUtils.showShortToast(errorMessage);
            }
        });
        request.sendPostRequest();
    }

}
