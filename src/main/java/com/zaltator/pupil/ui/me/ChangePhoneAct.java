/*
 * Changes the user's phone number: shows the masked current number and collects the old number,
 * new number and a four-digit SMS code. The send-code button requests a code for the new number
 * and, on success, starts a 60-second countdown that ticks through mMainHandler messages into
 * dispatcherMsg. Submit checks network and inputs in a fixed order before sending the change
 * request. Success clears the stored phone, returns RESULT_OK and finishes; back returns
 * RESULT_CANCELED, and onDestroy drops any pending countdown tick.
 */
package com.zaltator.pupil.ui.me;

import android.app.Activity;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.CodeSendRequest;
import com.zaltator.pupil.request.loginregister.UserChangePhoneRequest;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.NetworkUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

/**
 * 更换手机号
 */
public class ChangePhoneAct extends BaseActivity {

    /**
     * Required length of the SMS code checked in submit.
     */
    private static final int FOUT_DIGIT = 4;
    /**
     * Seconds the send-code button stays disabled after a code is sent.
     */
    private static final int GET_AUTH_CODE_GAP_SECOND = 60;

    /**
     * Message what for the countdown ticks handled in dispatcherMsg.
     */
    private static final int GET_AUTH_CODE_TIMER_WHAT = 1;

    // 获取验证码时的倒计时秒数
    private int mCurrentGetAuthCodeTime = 0;

    private TextView mTvCodeTime;
    private EditText mEtAuthCode;

    private EditText mEtOldPhone;
    private EditText mEtNewPhone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chanage_phone);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
    }

    private void initView() {
        initTopBarView("", "更换手机号", "");

        TextView mTvOldPhone = (TextView) findViewById(R.id.tv_old_phone);
        mTvOldPhone.setText(getOldPhoneTip());

        mEtOldPhone = (EditText) findViewById(R.id.et_old_phone);
        mEtNewPhone = (EditText) findViewById(R.id.et_new_phone);

        mEtAuthCode = (EditText) findViewById(R.id.et_auth_code);

        mTvCodeTime = (TextView) findViewById(R.id.tv_code_time);
        TextView mTvConfirm = (TextView) findViewById(R.id.tv_confirm);

        mTvCodeTime.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                getAuthCode();
            }
        });

        mTvConfirm.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                submit();
            }
        });
    }

    /**
     * Checks run in order: network, old number present, new number present, old format, new
     * format, four-digit code; the first failure shows a toast and stops.
     */
    private void submit() {

        if (!NetworkUtils.isNetworkConnected()) {
            UIUtils.showShortToast("网络异常，请检查网络");
            return;
        }

        String oldPhone = mEtOldPhone.getText().toString();
        if (StringUtils.strEmpty(oldPhone)) {
            UIUtils.showShortToast("请输入原手机号码");
            return;
        }

        String newPhone = mEtNewPhone.getText().toString();

        if (StringUtils.strEmpty(newPhone)) {
            UIUtils.showShortToast("请输入新手机号码");
            return;
        }


        //验证格式
        if (!StringUtils.isPhone(oldPhone)) {
            UIUtils.showShortToast("原手机号码格式不正确");
            return;
        }
        if (!StringUtils.isPhone(newPhone)) {
            UIUtils.showShortToast("新手机号码格式不正确");
            return;
        }

        String authCode = mEtAuthCode.getText().toString();
        if (!StringUtils.isDigitsNum(authCode, FOUT_DIGIT)) {
            UIUtils.showShortToast("验证码为4位数字");
            return;
        }


        // Both numbers are written to the log.
        FileLogUtils.i(LOG_TAG, "submit oldPhone  = " + oldPhone + " , newPhone = " + newPhone);

        showLoadProgress();

        //请求
        UserChangePhoneRequest req = new UserChangePhoneRequest(this);
        req.setOld_phone(oldPhone);
        req.setNew_phone(newPhone);
        req.setCode(authCode);

        req.setUiDataListener(new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {

                FileLogUtils.i(LOG_TAG, "submit onSuccess  " + (data == null));

                hidenLoadProgress();

                // The server message is shown only when a response body came back, but the change
                // counts as successful either way.
                if(data!=null){
                    UIUtils.showShortToast(data.getMsg());
                }

                changePhoneSuccess();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "submit onError errorCode = " + errorCode
                        + " , errorMessage = " + errorMessage);
                hidenLoadProgress();
                UIUtils.showShortToast(errorMessage);
            }
        });


        req.sendPostRequest();
    }

    private void changePhoneSuccess(){
        // The stored phone is set to an empty string, not to the new number.
        EtsApplication.userInfo.setPhone("");
        // Tells the caller the change succeeded; back() sends RESULT_CANCELED instead.
        setResult(Activity.RESULT_OK);
        finish();
    }

    private String getOldPhoneTip(){
        String pre = "原手机号：";
        String oldPhone = EtsApplication.userInfo.getPhone();

        // If the stored phone fails the format check, the tip line is left empty.
        if (!StringUtils.isPhone(oldPhone)){
            return "";
        } else {
            // Example with "13812345678": length 11 gives substring(0, 3) = "138" and substring(7,
            // 11) = "5678", so the tip shows "138****5678".
            String sub = oldPhone.substring(0, oldPhone.length() / 3) + "****"
                    + oldPhone.substring(oldPhone.length() / 3 * 2 + 1, oldPhone.length());
            return pre + sub;
        }

    }

    private void getAuthCode() {
        // The code is requested for the new number, not the old one.
        String phone = mEtNewPhone.getText().toString();

        FileLogUtils.i(LOG_TAG, "getAuthCode phone  " + phone);

        if (!StringUtils.isPhone(phone)) {
            UIUtils.showShortToast("请填写正确的手机号");
        } else {
            // 发送短信验证码
            sendCode(phone);
        }
    }

    /**
     * 发送短信
     */
    public void sendCode(String phone) {

        CodeSendRequest req = new CodeSendRequest(this);

        req.setPhone(phone);
        // Both setters mark this SMS request as part of the change-phone flow.
        req.setUseToChangePhone();
        req.setClassIdToChangePhone();

        req.setUiDataListener(new UIDataListener<BaseRespone>() {
            @Override
            public void onSuccess(BaseRespone data) {
                FileLogUtils.i(LOG_TAG, "sendCode onSuccess  " + (data == null));

                UIUtils.showShortToast(
                        "短信验证码已下发，请注意查收");
                // The countdown starts only when none is running, so a second success
                // mid-countdown does not reset it.
                if (mCurrentGetAuthCodeTime == 0) {
                    mCurrentGetAuthCodeTime = GET_AUTH_CODE_GAP_SECOND;
                    // The first tick is sent at once, so "60秒后重试" appears straight away.
                    mMainHandler.sendEmptyMessage(GET_AUTH_CODE_TIMER_WHAT);

                    mTvCodeTime.setTextColor(ContextCompat.getColor(ChangePhoneAct.this,
                            R.color.color_verification_code));
                }
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                FileLogUtils.i(LOG_TAG, "sendCode onError errorCode = " + errorCode
                        + " , errorMessage = " + errorMessage);
                UIUtils.showShortToast("" + errorMessage);
            }
        });


        req.sendPostRequest();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    @Override
    public void back() {
        setResult(Activity.RESULT_CANCELED);
        super.back();
    }

    @Override
    protected void dispatcherMsg(Message message) {
        int what = message.what;
        switch (what) {

            case GET_AUTH_CODE_TIMER_WHAT:
                // Trace: the count starts at 60, each tick shows it and then decrements, and the
                // tick after "1秒后重试" finds 0 and re-enables the button about 60 s after the first
                // tick.
                if (mCurrentGetAuthCodeTime < 1) {
                    mTvCodeTime.setEnabled(true);
                    mCurrentGetAuthCodeTime = 0;
                    mTvCodeTime.setText("重新获取");
                    mTvCodeTime.setTextColor(ContextCompat.getColor(ChangePhoneAct.this,
                            R.color.check_code_text_color));
                } else {
                    mTvCodeTime.setEnabled(false);

                    String tip = mCurrentGetAuthCodeTime + "秒后重试";
                    mTvCodeTime.setText(tip);

                    mCurrentGetAuthCodeTime--;
                    // Each tick posts the next one a second later, until the count reaches zero.
                    mMainHandler.sendEmptyMessageDelayed(GET_AUTH_CODE_TIMER_WHAT, 1000);
                }
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mMainHandler != null) {
            // Removing the pending tick stops the countdown from touching views after the activity
            // is destroyed.
            mMainHandler.removeMessages(GET_AUTH_CODE_TIMER_WHAT);
        }

    }


}
