/*
 * Logs a user in by phone and password. The phone field is filled from an intent extra or the
 * stored phone. userLogin checks the input and wipes cached data when a different phone logs in,
 * then submitUserInfo sends the login request. On success the login info is stored, a login report
 * is sent, the avatar is downloaded and the start screen opens. Four server codes send the user to
 * SafetyTipActivity with a device type instead of showing an error. Register and back both replace
 * this screen, while forget password opens on top of it.
 */
package com.zaltator.pupil.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.UserLoginRequest;
import com.zaltator.pupil.request.report.LogCollectorReportRequest;
import com.zaltator.pupil.ui.main.BaseLoginAct;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SysSharePrefUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

/**
 * Description: 登陆页
 */

public class LoginActivity extends BaseLoginAct {

    private EditText mEtUserPhone;
    private EditText mEtUserPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_login_activity);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();
    }

    private void initView() {
        initTopBarView("", "", getString(R.string.str_btn_register));
        mVTopBarLine.setVisibility(View.GONE);
        mLayoutTopBarRight.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String notFastClickTag) {
                registerUser();
            }
        });
        mEtUserPhone = (EditText) findViewById(R.id.et_user_phone);
        mEtUserPassword = (EditText) findViewById(R.id.et_user_password);
        TextView mTvForgetPassword = (TextView) findViewById(R.id.tv_forget_password);

        mTvForgetPassword.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String notFastClickTag) {
                forgetPassword();
            }
        });

        // When checked the password is shown as plain text; otherwise it is masked. Both branches
        // put the cursor back at the end after the transformation changes.
        final ToggleButton togglePwd = (ToggleButton) findViewById(R.id.toggle_pwd);
        togglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    mEtUserPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    mEtUserPassword.setSelection(mEtUserPassword.getText().length());
                } else {
                    mEtUserPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEtUserPassword.setSelection(mEtUserPassword.getText().length());
                }
            }
        });
        TextView nextStep = (TextView) findViewById(R.id.tv_next_step);
        nextStep.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String notFastClickTag) {
                userLogin();
            }
        });

        ImageView ivBottomBg = (ImageView) findViewById(R.id.iv_bottom_bg);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivBottomBg.getLayoutParams();
        layoutParams.width = DisplayUtils.getDisplayWidth();
        // Keeps the background at a 375:140 width-to-height ratio. The dp conversion scales both
        // numbers the same way, so a 1080 px wide display gives a height of about 403 px.
        layoutParams.height = DisplayUtils.getDisplayWidth() * DisplayUtils.dp2Px(140.0F) / DisplayUtils.dp2Px(375.0F);

    }

    /**
     * 初始化登陆手机号
     */
    private void initData() {
        // A phone passed in by the caller takes precedence over the phone stored from the last
        // login.
        if (getIntent().hasExtra("key_login_phone")) {
            mEtUserPhone.setText(getIntent().getStringExtra("key_login_phone"));
        }else {
            mEtUserPhone.setText(EtsApplication.userInfo.getPhone());
        }
    }

    /**
     * 登陆方法,判断输入手机号等是否合法
     */
    private void userLogin() {
        String userPhone = mEtUserPhone.getText().toString().trim();
        FileLogUtils.i(LOG_TAG, "userLogin = " + userPhone);
        // The checks run in order: empty, phone format, then password length within
        // PWD_MIN_LENGTH..PWD_MAX_LENGTH inclusive. Each check stops at the first failure with a
        // toast. Both fields are trimmed, so surrounding spaces do not count toward the length.
        if (StringUtils.strEmpty(userPhone)) {
            UIUtils.showShortToast("请填写手机号");
        } else {
            if (!StringUtils.isPhone(userPhone)) {
                UIUtils.showShortToast("请填写正确的手机号");
            } else {
                String userPassword = mEtUserPassword.getText().toString().trim();
                if (userPassword.length() < EtsConstant.PWD_MIN_LENGTH || userPassword.length() > EtsConstant.PWD_MAX_LENGTH) {
                    UIUtils.showShortToast("请填写6-20位字符组成的密码");
                } else {
                    String lastPhone = EtsApplication.userInfo.getPhone();
                    FileLogUtils.i(LOG_TAG, "lastPhone = " + lastPhone);
                    // A null stored phone means no earlier login, so nothing is cleared. A
                    // different phone wipes the cache files and shared preferences before the
                    // request is sent.
                    if (lastPhone != null && !lastPhone.equals(userPhone)) {
                        // 如果这次登陆的用户与上次登陆用户不同
                        FileDirUtils.deleteCacheData();
                        SysSharePrefUtils.clear();
                    }
                    submitUserInfo(userPhone, userPassword);
                }
            }
        }
    }

    /**
     * 提交用户登陆信息,加载网络请求
     */
    private void submitUserInfo(final String phone, final String password) {
        FileLogUtils.i(LOG_TAG, "submitUserInfo = " + phone);
        showLoadProgress();
        UserLoginRequest req = new UserLoginRequest(LoginActivity.this);
        req.setPhone(phone);
        req.setPassword(password);
        req.setUiDataListener(new UIDataListener<UserInfoRes>() {
            @Override
            public void onSuccess(UserInfoRes userInfoRes) {
                // The login info is stored with the phone as typed, so the next login compares
                // against it in userLogin.
                EtsApplication.userInfo.setUserLoginInfo(userInfoRes, phone);
                LogCollectorReportRequest.init().setType("login").sendReport();
                EtsUtils.downloadAvatar(userInfoRes.getCover());
                hidenLoadProgress();
                startMainActivity();
            }

            @Override
            public void onError(String code, String msg) {
                // Maps the server codes to device types: 30008 gives 1, 30011 gives 2, 30010 gives
                // 3 and 30014 gives 4. Any other code keeps -1 and shows the server message.
                int devicetype = -1;
                if (TextUtils.equals("30008", code)) {
                    devicetype = 1;
                }else if (TextUtils.equals("30014", code)) {
                    devicetype = 4;
                }else if (TextUtils.equals("30010", code)) {
                    devicetype = 3;
                }else if (TextUtils.equals("30011", code)) {
                    devicetype = 2;
                }
                if (devicetype > 0) {
                    // The phone and password are kept in userInfo before switching to
                    // SafetyTipActivity. The progress view is not hidden here because this
                    // activity finishes.
                    EtsApplication.userInfo.setPhone(phone);
                    EtsApplication.userInfo.setTempPassword(password);
                    Intent intent = new Intent(LoginActivity.this, SafetyTipActivity.class);
                    intent.putExtra("safety_device_type", devicetype);
                    startActivity(intent);
                    finish();
                }else {
                    hidenLoadProgress();
                    UIUtils.showShortToast(msg);
                }
            }
        });
        req.sendPostRequest();
    }

    /**
     * 启动首页的activity
     */
    private void startMainActivity() {
        Intent intent = EtsUtils.getStartIntent(LoginActivity.this);
        startActivity(intent);
        finish();
    }

    /**
     * 跳转到"忘记密码"页面
     */
    private void forgetPassword() {
        Intent intent = new Intent(LoginActivity.this, ResetPasswordAct.class);
        // Marks the reset screen as opened from login. This screen is not finished, so back from
        // the reset screen returns here.
        intent.putExtra("k_from", EtsConstant.V_FROM_LOGIN);
        startActivity(intent);
    }

    /**
     * 用户点击注册事件,跳转到注册页面
     */
    private void registerUser() {
        // Register replaces the login screen rather than opening on top of it.
        Intent intent = new Intent(LoginActivity.this,RegisterActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Back starts the guide page again instead of popping the stack, because GuidePageActivity
     * finished itself when it opened this screen.
     */
    @Override
    public void back() {
        Intent intent = new Intent(LoginActivity.this, GuidePageActivity.class);
        startActivity(intent);
        finish();
    }
}
