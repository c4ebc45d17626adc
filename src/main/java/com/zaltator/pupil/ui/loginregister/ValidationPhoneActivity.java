/*
 * Verifies the signed-in phone number with an SMS code so the account can be rebound to this
 * device. Tapping the countdown label sends a CodeSendRequest and starts a 60-second timer, driven
 * by mMainHandler messages that dispatcherMsg handles. Submitting the code sends a
 * RebindCodeRequest with the ticket from the launching intent; on success it stores the login info
 * and opens the start screen. Going back reopens SafetyTipActivity with the same device type and
 * ticket.
 */
package com.zaltator.pupil.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.CodeSendRequest;
import com.zaltator.pupil.request.loginregister.RebindCodeRequest;
import com.zaltator.pupil.request.report.LogCollectorReportRequest;
import com.zaltator.pupil.ui.main.BaseLoginAct;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

public class ValidationPhoneActivity extends BaseLoginAct {
    /**
     * Serves both as the "get code" button and as the countdown label.
     */
    TextView mTvCodeTime;
    private static final int GET_AUTH_CODE_GAP_SECOND = 60;
    private static final int GET_AUTH_CODE_TIMER_WHAT = 0x01;
    /**
     * Seconds left in the countdown. A value of 0 means no countdown is running, which sendCode
     * checks before starting a new one.
     */
    private int mCurrentGetAuthCodeTime = 0;
    private EditText etAuthCode;
    private TextView tvUserPhone;
    /**
     * mDeviceType and mTicketStr come from the launching intent and are passed back unchanged in
     * back().
     */
    private int mDeviceType = 0;
    private String mTicketStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_validation_phone_activity);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        Intent intent = getIntent();
        if(intent != null){
            mDeviceType = intent.getIntExtra("safety_device_type", 0);
            mTicketStr = intent.getStringExtra("key_safety_ticket");
        }
        // the ticket is a credential, so only its presence is logged
        FileLogUtils.i(LOG_TAG,"mDeviceType = "+mDeviceType+" , mTicketStr = "+(mTicketStr != null ? "***" : null));
        initView();
    }

    private void initView() {
        initTopBarView("", getString(R.string.str_validation_phone), "");


        mVTopBarLine.setVisibility(View.GONE);

        tvUserPhone  = (TextView)findViewById(R.id.tv_user_phone);
        // getAuthCode later reads the phone number back from this TextView, so what is shown here
        // is what the code is sent to.
        tvUserPhone.setText(EtsApplication.userInfo.getPhone());
        etAuthCode = (EditText)findViewById(R.id.et_auth_code);

        mTvCodeTime  = (TextView)findViewById(R.id.tv_code_time);
        mTvCodeTime.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                getAuthCode();
            }
        });

        TextView tvOk = (TextView)findViewById(R.id.tv_ok);
        tvOk.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                rebindCode();
            }
        });

        ImageView ivBottomBg = (ImageView)findViewById(R.id.iv_bottom_bg);
        FrameLayout.LayoutParams fpLayout = (FrameLayout.LayoutParams)ivBottomBg.getLayoutParams();

        fpLayout.width = DisplayUtils.getDisplayWidth();
        // Scales the height to keep a 375:140 ratio with the screen width. For example, at 3 px
        // per dp a 1080 px width gives 1080*420/1125 = 403 after integer division. Multiplying
        // before dividing keeps the fraction from truncating to 0.
        fpLayout.height = DisplayUtils.getDisplayWidth() * DisplayUtils.dp2Px(140)/DisplayUtils.dp2Px(375);


    }

    private void rebindCode(){
        String code = etAuthCode.getText().toString().trim();
        // The code is rejected locally, with no request sent, unless StringUtils.isDigitsNum
        // accepts it for length 4.
        if (!StringUtils.isDigitsNum(code, 4)) {
            UIUtils.showShortToast("验证码错误");
        }else{
            showLoadProgress();
            // The phone number is captured before the request so that onSuccess stores login info
            // under the same number that was verified.
            String mPhoneStr = EtsApplication.userInfo.getPhone();
            RebindCodeRequest rebindCodeRequest = new RebindCodeRequest(ValidationPhoneActivity.this);
            rebindCodeRequest.setTicket(mTicketStr);
            rebindCodeRequest.setPhone(mPhoneStr);
            rebindCodeRequest.setPassword(EtsApplication.userInfo.getTempPassword());
            rebindCodeRequest.setCode(code);
            rebindCodeRequest.setUiDataListener(new UIDataListener<UserInfoRes>() {
                @Override
                public void onSuccess(UserInfoRes pro) {
                    // Both callbacks hide the progress that was shown before the request.
                    hidenLoadProgress();
                    LogCollectorReportRequest.init().setType("switch_login").sendReport();
                    EtsApplication.userInfo.setUserLoginInfo(pro, mPhoneStr);
                    EtsUtils.downloadAvatar(pro.getCover());
                    // On success the user leaves this screen for good; startMainActivity finishes
                    // it.
                    startMainActivity();
                }

                @Override
                public void onError(String code, String msg) {
                    hidenLoadProgress();
                    UIUtils.showShortToast(msg);
                }
            });
            rebindCodeRequest.sendPostRequest();
        }
    }

    private void startMainActivity() {
        Intent intent = EtsUtils.getStartIntent(ValidationPhoneActivity.this);
        startActivity(intent);
        finish();
    }

    /**
     * The caller (getAuthCode) shows the progress indicator, and both callbacks hide it.
     */
    public void sendCode(String phone){
        CodeSendRequest codeSendRequest = new CodeSendRequest(ValidationPhoneActivity.this);
        codeSendRequest.setPhone(phone);
        codeSendRequest.setClassIdToDeviceBindCode();
        codeSendRequest.setUseToChangeDevice();
        codeSendRequest.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                hidenLoadProgress();
                UIUtils.showShortToast("短信验证码已下发，请注意查收");
                // A new countdown starts only when none is running. Otherwise a second success
                // would post a second chain of timer messages and the label would count down twice
                // as fast.
                if (mCurrentGetAuthCodeTime == 0) {
                    mCurrentGetAuthCodeTime = GET_AUTH_CODE_GAP_SECOND;
                    // The first tick runs at once, so the label shows "60秒后重试" right away and then
                    // counts down once per second.
                    mMainHandler.sendEmptyMessage(GET_AUTH_CODE_TIMER_WHAT);
                    mTvCodeTime.setTextColor(ContextCompat.getColor(ValidationPhoneActivity.this,R.color.color_verification_code));
                }
            }

            @Override
            public void onError(String code, String msg) {
                hidenLoadProgress();
                UIUtils.showShortToast(msg);
            }
        });

        codeSendRequest.sendPostRequest();
    }

    @Override
    public void back() {
        Intent intent =new Intent(ValidationPhoneActivity.this, SafetyTipActivity.class);
        intent.putExtra("safety_device_type",mDeviceType);
        intent.putExtra("key_safety_ticket",mTicketStr);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mMainHandler != null) {
            // Removes any pending tick so dispatcherMsg does not touch views after the activity is
            // destroyed.
            mMainHandler.removeMessages(GET_AUTH_CODE_TIMER_WHAT);
        }
    }

    public void getAuthCode(){
        String phone = tvUserPhone.getText().toString();
        FileLogUtils.i(LOG_TAG,"getAuthCode phone = "+phone);
        // The phone must pass StringUtils.isPhone before any request is sent.
        if (!StringUtils.isPhone(phone)) {
            UIUtils.showShortToast("手机号码格式不正确");
        }else{
            showLoadProgress();
            sendCode(phone);
        }
    }


    @Override
    protected void dispatcherMsg(Message message)
    {
        int what = message.what;

        switch (what)
        {
            case GET_AUTH_CODE_TIMER_WHAT:
                // Trace: after a successful send the value is 60. The ticks show 60 down to 1,
                // decrementing each time, and after 1 the value reaches 0. The next tick takes
                // this branch, which re-enables the label.
                if (mCurrentGetAuthCodeTime < 1)
                {
                    mTvCodeTime.setEnabled(true);
                    // Resetting to 0 lets the next successful send start a fresh countdown.
                    mCurrentGetAuthCodeTime = 0;
                    mTvCodeTime.setText("重新获取");
                    mTvCodeTime.setTextColor(ContextCompat.getColor(ValidationPhoneActivity.this,R.color.check_code_text_color));

                }
                else
                {
                    // The label is disabled while counting, so it cannot request another code
                    // until the timer ends.
                    mTvCodeTime.setEnabled(false);
                    String timeStr = mCurrentGetAuthCodeTime + "秒后重试";
                    mTvCodeTime.setText(timeStr);
                    mCurrentGetAuthCodeTime--;
                    mMainHandler.sendEmptyMessageDelayed(GET_AUTH_CODE_TIMER_WHAT, 1000);
                }
                break;
            default:
                break;
        }
    }
}
