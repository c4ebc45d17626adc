/*
 * Drives a two-page phone registration: an info page for name, phone and password, and a
 * verification page for the SMS code, switched by showRegisterInfoPage and showVerificationPage.
 * The next-step button validates the form and asks the server through checkPhone whether the phone
 * is registered. An unregistered phone gets a confirm dialog that sends the code and switches
 * pages, while a registered one is offered the login screen. The register button then checks the
 * code and the agreement toggle and posts everything; success stores login info and opens
 * EcardRecommendResAct. mCurrentGetAuthCodeTime is shared by sendCode, dispatcherMsg, the phone
 * focus listener and the back dialog to run the resend countdown on mMainHandler.
 */
package com.zaltator.pupil.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.LinkMovementMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.CheckPhoneRequest;
import com.zaltator.pupil.request.loginregister.CheckPhoneRes;
import com.zaltator.pupil.request.loginregister.CodeSendRequest;
import com.zaltator.pupil.request.loginregister.UserRegisterRequest;
import com.zaltator.pupil.ui.ecard.EcardRecommendResAct;
import com.zaltator.pupil.ui.main.BaseLoginAct;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.NetworkUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

public class RegisterActivity extends BaseLoginAct {

    /**
     * 验证码倒计时消息
     */
    private static final int GET_AUTH_CODE_TIMER_WHAT = 1;

    /**
     * 获取验证码间隔
     */
    private static final int GET_AUTH_CODE_GAP_SECOND = 60;

    /**
     * 页面布局对象
     */
    private EditText mEtUserName;
    private EditText mEtUserPhone;
    private EditText mEtAuthCode;
    private EditText mEtSetPassword;
    private TextView mTvNextStep;
    private TextView mTvRegister;
    private ToggleButton mTogglePwd;
    private TextView mTvCodeTime;
    private ToggleButton mToggleProtocol;
    private TextView mTvProtocol;
    private LinearLayout mLayoutRegisterInfo;
    private LinearLayout mLayoutVerification;
    private TextView mTvPhone;

    /**
     * 数据对象
     */
    private int mCurrentGetAuthCodeTime = 0;
    /**
     * Starts true, so the agreement counts as accepted until the protocol toggle reports
     * unchecked.
     */
    private boolean isSelectProtect = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_register_activity);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();
    }

    private void initView() {
        initTopBarView("", "", "");
        initDuckLoadView();
        mVTopBarLine.setVisibility(View.GONE);

        mTvNextStep = (TextView) findViewById(R.id.tv_next_step);
        mTvRegister = (TextView) findViewById(R.id.tv_register);
        mTvProtocol = (TextView) findViewById(R.id.tv_protocol);
        mTvPhone = (TextView) findViewById(R.id.tv_phone);
        mTvCodeTime = (TextView) findViewById(R.id.tv_code_time);
        mEtUserName = (EditText) findViewById(R.id.et_user_name);
        mEtUserPhone = (EditText) findViewById(R.id.et_user_phone);
        mEtAuthCode = (EditText) findViewById(R.id.et_auth_code);
        mEtSetPassword = (EditText) findViewById(R.id.et_user_password);
        mTogglePwd = (ToggleButton) findViewById(R.id.toggle_pwd);
        mToggleProtocol = (ToggleButton) findViewById(R.id.toggle_select_protocol);
        mLayoutRegisterInfo =
                (LinearLayout) findViewById(R.id.layout_fill_in_registration_information);
        mLayoutVerification =
                (LinearLayout) findViewById(R.id.layout_fill_in_verification_code);
        // Leaving the phone field with a valid number checks it early with isClickNext false, so
        // an already registered number is flagged before next is pressed; an unregistered one
        // shows nothing.
        mEtUserPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus) {
                    String phone = mEtUserPhone.getText().toString().trim();
                    if (StringUtils.isPhone(phone)) {
                        // Zeroing here lets the next successful send start a full countdown; a
                        // countdown already running stops at its next tick.
                        mCurrentGetAuthCodeTime = 0;
                        checkPhone(phone, false);
                    }
                }
            }
        });

        initListener();
        toggleListener();
        setAgreeProtocol();

        ImageView iv_bottom_bg = (ImageView) findViewById(R.id.iv_bottom_bg);

        FrameLayout.LayoutParams laparams = (FrameLayout.LayoutParams)
                iv_bottom_bg.getLayoutParams();
        laparams.width = DisplayUtils.getDisplayWidth();
        // Sizes the image to the display width with a 375:140 aspect; multiplying before dividing
        // keeps integer math from truncating the ratio, e.g. width 1080 with dp2Px(140)=420 and
        // dp2Px(375)=1125 gives 1080 * 420 / 1125 = 403.
        laparams.height = DisplayUtils.getDisplayWidth() * DisplayUtils.dp2Px(140) / DisplayUtils.dp2Px(375);

    }


    private void initData() {
        // Prefills the phone field from the stored user info.
        String phone = EtsApplication.userInfo.getPhone();
        mEtUserPhone.setText(phone);
    }

    @Override
    public void back() {
        // Visibility of the verification layout is how back tells which of the two pages is
        // showing.
        if (mLayoutVerification.getVisibility() == View.VISIBLE) {
            // 验证码页面返回按钮点击则提示用户验证码短信可能有延迟
            showConfirmBackDialog();
        } else {
            // 注册信息页面返回按钮点击则跳转到引导页
            Intent intent = new Intent(this, GuidePageActivity.class);
            startActivity(intent);
            finish();
        }
    }

    /**
     * 分发主线程消息
     */
    @Override
    protected void dispatcherMsg(Message msg) {
        switch (msg.what) {
            case GET_AUTH_CODE_TIMER_WHAT:
                // Each tick shows the remaining count, decrements it and reschedules itself one
                // second later; starting from 60 the label runs from "60秒后重试" down to "1秒后重试", and
                // the 61st tick, seeing 0, re-enables the label. Zeroing the counter from
                // elsewhere ends the chain at the next tick.
                if (mCurrentGetAuthCodeTime < 1) {
                    mTvCodeTime.setEnabled(true);
                    mCurrentGetAuthCodeTime = 0;
                    mTvCodeTime.setText("重新获取");
                    mTvCodeTime.setTextColor(ContextCompat.getColor(RegisterActivity.this,
                            R.color.check_code_text_color));
                } else {
                    mTvCodeTime.setEnabled(false);
                    mTvCodeTime.setText(mCurrentGetAuthCodeTime + "秒后重试");
                    mCurrentGetAuthCodeTime--;
                    mMainHandler.sendEmptyMessageDelayed(
                            GET_AUTH_CODE_TIMER_WHAT, 1000);
                }
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending countdown tick so it cannot update views after the activity is
        // destroyed.
        if (mMainHandler != null) {
            mMainHandler.removeMessages(
                    GET_AUTH_CODE_TIMER_WHAT);
        }
    }

    private void initListener() {
        mTvNextStep.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // Disabled only for the synchronous part of clickNextStep; it is re-enabled as
                // soon as that call returns, not when a network response arrives.
                mTvNextStep.setEnabled(false);
                clickNextStep();
                mTvNextStep.setEnabled(true);
            }
        });

        mTvRegister.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                mTvRegister.setEnabled(false);
                userRegister();
                mTvRegister.setEnabled(true);
            }
        });

        mTvCodeTime.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                // Reads the phone from the info page field, which keeps its text while that page
                // is hidden.
                String phone = mEtUserPhone.getText().toString().trim();
                getAuthCode(phone);
            }
        });
    }

    /**
     * 点击下一步按钮
     */
    private void clickNextStep() {
        String name = mEtUserName.getText().toString().trim();
        if (StringUtils.strEmpty(name)) {
            UIUtils.showShortToast("请填写学生姓名");
            return;
        }
        String phone = mEtUserPhone.getText().toString().trim();
        if (StringUtils.strEmpty(phone)) {
            UIUtils.showShortToast("请填写手机号");
            return;
        }
        if (!StringUtils.isPhone(phone)) {
            UIUtils.showShortToast("请填写正确的手机号");
            return;
        }
        String password = mEtSetPassword.getText().toString().trim();
        // Length is measured after trimming, so "  abc12  " counts as 5 and is rejected.
        int pwdLen = password.length();
        if (pwdLen < 6 || pwdLen > 20) {
            UIUtils.showShortToast("请填写6-20位字符组成的密码");
            return;
        }
        if (NetworkUtils.isNetworkConnected()) {
            // Only this path shows the duck load view; checkPhone's callbacks hide it.
            showDuckLoadView();
            checkPhone(phone, true);
        } else {
            UIUtils.showShortToast("网络异常");
        }
    }

    private void userRegister() {
        String name = mEtUserName.getText().toString().trim();
        String phone = mEtUserPhone.getText().toString().trim();
        String inputCode = mEtAuthCode.getText().toString().trim();
        // Trimmed, as the length check in clickNextStep and log-in read it.
        String password = mEtSetPassword.getText().toString().trim();
        // Name and phone are not rechecked here; the verification page is reached only after
        // clickNextStep validated them and the phone was confirmed in the dialog.
        if (!StringUtils.isDigitsNum(inputCode, 4)) {
            UIUtils.showShortToast("验证码错误");
            return;
        }
        if (!isSelectProtect) {
            UIUtils.showShortToast("请选择同意用户协议");
            return;
        }
        register(phone, password, name, inputCode);

    }

    /**
     * phone is final because the success callback stores it with the login info.
     */
    private void register(final String phone, String password, String name,
                          String inputCode) {

        FileLogUtils.i(LOG_TAG, "register" + " phone = " + phone);
        showLoadProgress();
        UserRegisterRequest req = new UserRegisterRequest(RegisterActivity.this);
        req.setPhone(phone);
        req.setPassword(password);
        req.setCode(inputCode);
        req.setUserName(name);
        req.setUiDataListener(new UIDataListener<UserInfoRes>() {
            @Override
            public void onSuccess(UserInfoRes data) {
                hidenLoadProgress();
                UIUtils.showShortToast("注册成功");
                // Stores the phone the user typed, unlike ticket login, which takes the phone from
                // the response.
                EtsApplication.userInfo.setUserLoginInfo(data, phone);
                Intent intent = new Intent(RegisterActivity.this, EcardRecommendResAct.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onError(String errorCode, String msg) {
                // On failure the user stays on the verification page with the message shown and
                // can try again.
                hidenLoadProgress();
                UIUtils.showShortToast(msg);
            }
        });
        req.sendPostRequest();
    }

    private void toggleListener() {
        mTogglePwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                if (isChecked) {
                    //如果选中，显示明文

                    mEtSetPassword.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                    // Puts the cursor back at the end of the text after the transformation
                    // changes; both branches do the same.
                    mEtSetPassword.setSelection(mEtSetPassword.getText().length());

                } else {

                    mEtSetPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                    mEtSetPassword.setSelection(mEtSetPassword.getText().length());

                }
            }
        });

        mToggleProtocol
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Only records the state; userRegister reads it when the register button
                        // is pressed.
                        isSelectProtect = isChecked;
                    }
                });
    }

    // 点击获取验证码
    private void getAuthCode(String phone) {
        // The progress indicator shown here is hidden by both callbacks in sendCode.
        showLoadProgress();
        sendCode(phone);
    }

    private void sendCode(String phone) {
        FileLogUtils.i(LOG_TAG, "getAuthCode" + " = " + phone);
        CodeSendRequest req = new CodeSendRequest(
                RegisterActivity.this);
        req.setPhone(phone);
        req.setUseToRegister();
        req.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                hidenLoadProgress();
                UIUtils.showShortToast("短信验证码已下发，请注意查收");
                // A success during a running countdown does not restart it; only an idle counter
                // starts a new 60-second run.
                if (mCurrentGetAuthCodeTime == 0) {
                    mCurrentGetAuthCodeTime = GET_AUTH_CODE_GAP_SECOND;
                    mMainHandler.sendEmptyMessage(GET_AUTH_CODE_TIMER_WHAT);
                    mTvCodeTime.setTextColor(ContextCompat.getColor(RegisterActivity.this, R.color.color_verification_code));
                }

            }

            @Override
            public void onError(String errorCode, String msg) {
                hidenLoadProgress();
                UIUtils.showShortToast(msg);
                // Zeroing and posting a tick at once re-enables the resend label right after a
                // failed send.
                mCurrentGetAuthCodeTime = 0;
                mMainHandler.sendEmptyMessage(GET_AUTH_CODE_TIMER_WHAT);

            }



        });
        req.sendPostRequest();
    }

    private void setAgreeProtocol() {
        SpannableStringBuilder builder = new SpannableStringBuilder();

        builder.append("我已经阅读并接受《讯飞易听说用户注册协议》和《讯飞易听说隐私权政策》");
        ClickableSpan clickableSpan1 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                showUserAgreement();
            }

        };
        ClickableSpan clickableSpan2 = new ClickableSpan() {

            @Override
            public void onClick(View widget) {
                showUserPrivacy();
            }

        };
        // The offsets cover the two bracketed titles, brackets included: the prefix is 8
        // characters, the first title spans indices 8 to 20 (end 21 is exclusive), index 21 is the
        // joining character, and the second title spans 22 to 33.
        builder.setSpan(clickableSpan1, 8, 21,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(clickableSpan2, 22, 34,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // Both titles are drawn in green_color over the same ranges as their click spans.
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.green_color));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.green_color));
        builder.setSpan(colorSpan1, 8, 21, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        builder.setSpan(colorSpan2, 22, 34, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
        // LinkMovementMethod is what lets the ClickableSpans receive taps.
        mTvProtocol.setMovementMethod(LinkMovementMethod.getInstance());
        mTvProtocol.setText(builder);
    }

    private void showUserAgreement() {
        Intent intent = new Intent(this, UserAgreementAct.class);
        startActivity(intent);
    }

    private void showUserPrivacy() {
        Intent intent = new Intent(this, UserPrivacyTextAct.class);
        startActivity(intent);
    }

    private void showPhoneHaveRegisteredDialog(final String phone) {
        // Not cancelable, so one of the buttons must be chosen; the login choice opens
        // LoginActivity with the phone but leaves this screen open underneath.
        DialogUtils.showOkCancelNotCancelableDlg(RegisterActivity.this,
                "手机号码已注册",
                "该手机号码已注册，请直接登录",
                "直接登录",
                "取消",
                new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String tag) {
                        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
                        intent.putExtra("key_login_phone", phone);
                        startActivity(intent);
                    }
                });

    }

    private void showConfirmPhoneDialog(final String phone) {
        String tips = "我们将发送验证码短信到这个号码\n" + phone;
        DialogUtils.showOkCancelNotCancelableDlg(RegisterActivity.this,
                "确认手机号码",
                tips,
                "确认", "取消", new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String tag) {
                        // The code request and the page switch happen together, so the
                        // verification page appears before the send result arrives.
                        getAuthCode(phone);
                        showVerificationPage(phone);
                    }
                });
    }

    private void showConfirmBackDialog() {
        // Confirming returns to the info page and zeroes the counter, which stops a running
        // countdown at its next tick.
        DialogUtils.showOkCancelDlg(RegisterActivity.this,
                null,
                "验证码短信可能略有延迟，确定返回并重新开始吗？",
                "确认", "取消", true, new OnViolentClickListener() {
                    @Override
                    public void onClick(View v, String tag) {
                        showRegisterInfoPage();
                        mCurrentGetAuthCodeTime = 0;
                    }
                });

    }

    private void showVerificationPage(String phone) {
        mLayoutRegisterInfo.setVisibility(View.GONE);
        mLayoutVerification.setVisibility(View.VISIBLE);
        mTvPhone.setText(phone);
    }

    private void showRegisterInfoPage() {
        mLayoutVerification.setVisibility(View.GONE);
        mLayoutRegisterInfo.setVisibility(View.VISIBLE);
    }


    private void checkPhone(final String phone, final boolean isClickNext) {
        CheckPhoneRequest mCheckPhoneRequest = new CheckPhoneRequest(this);
        mCheckPhoneRequest.setPhone(phone);
        mCheckPhoneRequest.setUiDataListener(new UIDataListener<CheckPhoneRes>() {
            @Override
            public void onSuccess(final CheckPhoneRes data) {
                // Hidden on every result, including checks started by focus loss that never showed
                // it.
                hideDuckLoadView();
                // A null response ends the check with no dialog or message.
                if (data != null) {
                    UIUtils.runUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A registered number gets the login dialog on either path; the
                            // confirm dialog for an unregistered number appears only on the
                            // next-step path.
                            if (data.isRegister()) {
                                // 已注册
                                showPhoneHaveRegisteredDialog(phone);
                            } else {
                                // 未注册
                                if (isClickNext) {
                                    showConfirmPhoneDialog(phone);
                                }
                            }
                        }
                    });
                }
            }

            @Override
            public void onError(String errorCode, String msg) {
                hideDuckLoadView();
                // Errors only show the message; the user stays on the info page.
                UIUtils.showShortToast(msg);
            }
        });
        mCheckPhoneRequest.sendPostRequest();
    }

}
