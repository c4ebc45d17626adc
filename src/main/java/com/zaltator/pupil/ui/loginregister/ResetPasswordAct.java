/*
 * Lets a user reset the account password by phone. The phone field is prefilled from the
 * application-wide user info. A tap on the code label asks the server to text a code, and a tap on
 * the reset label checks phone, code and password before posting them. A successful code request
 * starts a once-a-second countdown: the shared main handler delivers ticks to dispatcherMsg, and
 * mCurrentGetAuthCodeTime is the counter, while onDestroy drops any pending tick. After a
 * successful reset the screen either opens the main tab screen or finishes, depending on the
 * k_from extra.
 */
package com.zaltator.pupil.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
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
import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.CodeSendRequest;
import com.zaltator.pupil.request.loginregister.ResetPasswordRequest;
import com.zaltator.pupil.ui.main.BaseLoginAct;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

/**
 * Uses members inherited from BaseLoginAct (initTopBarView, mVTopBarLine, mMainHandler, LOG_TAG
 * and the progress helpers); the countdown depends on messages sent on mMainHandler arriving in
 * the dispatcherMsg override.
 */
public class ResetPasswordAct extends BaseLoginAct {

    private EditText mEtUserPhone;
    private EditText mEtAuthCode;
    private TextView mTvCodeTime;
    private EditText mEtSetPassword;
    private TextView mTvResetPassword;
    /**
     * Length of the resend lockout in seconds; the countdown label shows this value first and
     * counts down to 1 before the label is re-enabled.
     */
    private static final int GET_AUTH_CODE_GAP_SECOND = 60;
    /**
     * Seconds left in the countdown, where 0 means no countdown is running, which is the condition
     * sendCode checks before starting one.
     */
    private int mCurrentGetAuthCodeTime = 0;
    /**
     * Message code for countdown ticks, also used by onDestroy to remove the pending tick.
     */
    private static final int GET_AUTH_CODE_TIMER_WHAT = 1;
    /**
     * Where the screen was opened from, read from the k_from extra and 0 when absent; compared
     * with EtsConstant.V_FROM_SET after a successful reset to choose the next screen.
     */
    public int keyFrom = 0;
    private ToggleButton mTogglePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_reset_password);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        Intent intent = getIntent();
        if (intent != null) {
            keyFrom = intent.getIntExtra("k_from", 0);
        }
        initView();
    }

    private void initView() {
        initTopBarView("", "", "");
        mVTopBarLine.setVisibility(View.GONE);
        mEtUserPhone = (EditText) findViewById(R.id.et_user_phone);
        // Prefills the phone from the application user info, so the user normally only types the
        // code and the new password.
        mEtUserPhone.setText(EtsApplication.userInfo.getPhone());
        mEtAuthCode = (EditText) findViewById(R.id.et_auth_code);
        mTvCodeTime = (TextView) findViewById(R.id.tv_code_time);
        mEtSetPassword = (EditText) findViewById(R.id.et_user_password);
        mTvResetPassword = (TextView) findViewById(R.id.tv_reset_password);
        mTogglePwd = (ToggleButton) findViewById(R.id.toggle_pwd);
        mTvCodeTime.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                getAuthCode();
            }
        });
        mTvResetPassword.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                restPwd();
            }
        });
        mTogglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Checked shows the password as plain text and unchecked masks it; both branches
                // put the cursor back at the end, because swapping the transformation method
                // resets the selection.
                if (isChecked) {
                    mEtSetPassword.setTransformationMethod(HideReturnsTransformationMethod
                            .getInstance());
                    mEtSetPassword.setSelection(mEtSetPassword.getText().length());
                } else {
                    mEtSetPassword.setTransformationMethod(PasswordTransformationMethod
                            .getInstance());
                    mEtSetPassword.setSelection(mEtSetPassword.getText().length());
                }
            }
        });

        ImageView ivBottomBg = (ImageView) findViewById(R.id.iv_bottom_bg);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) ivBottomBg.getLayoutParams
                ();
        // Sizes the bottom image to the full display width with a 375:140 aspect ratio,
        // multiplying before dividing to keep integer precision; e.g. 1080 px wide at density 3
        // gives 1080*420/1125 = 403 px high.
        layoutParams.width = DisplayUtils.getDisplayWidth();
        layoutParams.height = DisplayUtils.getDisplayWidth() * DisplayUtils.dp2Px(140f)/DisplayUtils
                .dp2Px(375f);
    }


    /**
     * Returns the typed phone, or an empty string after a toast when StringUtils.isPhone rejects
     * it; callers treat the empty result as the signal to stop.
     */
    private String getPhone() {
        String phone = mEtUserPhone.getText().toString();
        if (!StringUtils.isPhone(phone)) {
            UIUtils.showShortToast("手机号码格式不正确");
            phone = "";
        }
        return phone;
    }

    /**
     * Validates phone, then code, then password, and stops at the first failure with a single
     * toast, so no request goes out unless all three pass.
     */
    private void restPwd() {
        String phone = getPhone();
        if (StringUtils.strEmpty(phone)) {
            return;
        }
        String authCode = mEtAuthCode.getText().toString().trim();
        String setPassword;
        // The code must pass StringUtils.isDigitsNum with length 4 before any request is made.
        if (!StringUtils.isDigitsNum(authCode, 4)) {
            UIUtils.showShortToast("验证码错误");
            return;
        }

        // Trimmed, as log-in reads the password.
        setPassword = mEtSetPassword.getText().toString().trim();

        // Rejects a trimmed password shorter than EtsConstant.PWD_MIN_LENGTH.
        if (setPassword.length() < EtsConstant.PWD_MIN_LENGTH) {
            UIUtils.showShortToast("密码长度需要大于6");
            return;
        }

        updatePassword(phone, authCode, setPassword);
    }

    private void updatePassword(final String phone, String authCode, String
            setPassword) {
        // Progress is shown here and hidden in both callbacks before their toast.
        showLoadProgress();
        ResetPasswordRequest resetPasswordRequest = new ResetPasswordRequest(this);
        resetPasswordRequest.setPhone(phone);
        resetPasswordRequest.setPassword(setPassword);
        resetPasswordRequest.setCode(authCode);
        resetPasswordRequest.setUiDataListener(new UIDataListener<UserInfoRes>() {
            @Override
            public void onSuccess(UserInfoRes data) {
                hidenLoadProgress();
                UIUtils.showShortToast("密码重置成功");
                // When opened from settings the reset continues to MainTabAct; from any other
                // origin the screen just closes and returns to its caller.
                if (keyFrom == EtsConstant.V_FROM_SET) {
                    Intent intent = new Intent(ResetPasswordAct.this, MainTabAct.class);
                    startActivity(intent);
                } else {
                    finish();
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hidenLoadProgress();
                UIUtils.showShortToast(errorMessage);
            }
        });
        resetPasswordRequest.sendPostRequest();
    }

    /**
     * Entry point for the code label: validates the phone, shows progress and hands off to
     * sendCode, whose callbacks hide the progress.
     */
    public void getAuthCode() {
        String phone = getPhone();
        FileLogUtils.i(LOG_TAG,"getAuthCode phone  " + phone);
        // getPhone has told the user already.
        if (!StringUtils.isPhone(phone)) {
            return;
        }
        showLoadProgress();
        sendCode(phone);
    }

    public void sendCode(final String phone) {
        CodeSendRequest codeSendRequest = new CodeSendRequest(this);
        codeSendRequest.setPhone(phone);
        // Marks the SMS code request as belonging to the forgot-password flow.
        codeSendRequest.setUseToForgetPassword();
        codeSendRequest.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                hidenLoadProgress();
                UIUtils.showShortToast("短信验证码已下发，请注意查收");
                // Starts the countdown only when none is running, so a success during a countdown
                // does not post a second chain of ticks that would make the label count twice as
                // fast.
                if (mCurrentGetAuthCodeTime == 0) {
                    mCurrentGetAuthCodeTime = GET_AUTH_CODE_GAP_SECOND;
                    mMainHandler.sendEmptyMessage(GET_AUTH_CODE_TIMER_WHAT);
                    mTvCodeTime.setTextColor(ContextCompat.getColor(ResetPasswordAct.this,R.color
                            .color_verification_code));
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hidenLoadProgress();
                UIUtils.showShortToast(errorMessage);
            }
        });
        codeSendRequest.sendPostRequest();
    }

    @Override
    protected void dispatcherMsg(Message message) {
        switch (message.what) {
            case GET_AUTH_CODE_TIMER_WHAT :
                // Each tick either shows the remaining seconds and reposts itself after 1000 ms,
                // or, once the counter is below 1, re-enables the label and shows the retry text.
                // Starting from 60 it shows 60 and drops to 59, and so on down to showing 1 and
                // dropping to 0; the next tick then resets the label, so it stays disabled for 60
                // ticks.
                if (mCurrentGetAuthCodeTime < 1) {
                    mTvCodeTime.setEnabled(true);
                    mCurrentGetAuthCodeTime = 0;
                    mTvCodeTime.setText("重新获取");
                    mTvCodeTime.setTextColor(ContextCompat.getColor(this, R.color
                            .check_code_text_color));
                } else {
                    // The label is disabled during the countdown so taps cannot request another
                    // code.
                    mTvCodeTime.setEnabled(false);
                    String getCodeLeftTip = mCurrentGetAuthCodeTime + "秒后重试";
                    mTvCodeTime.setText(getCodeLeftTip);
                    mCurrentGetAuthCodeTime--;
                    mMainHandler.sendEmptyMessageDelayed(GET_AUTH_CODE_TIMER_WHAT,1000);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMainHandler != null) {
            // Removes the pending tick so no delayed message updates the views after the activity
            // is destroyed.
            mMainHandler.removeMessages(GET_AUTH_CODE_TIMER_WHAT);
        }
    }
}
