/*
 * Shows a security notice for a login from a changed or new mobile device, listing the devices
 * already bound to the account and how many slots remain. onCreate reads the device type and
 * ticket from the intent, and initData then chains a system-config request into a device-list
 * request. Each outcome of the device-list step sends message 0, and dispatcherMsg answers any
 * message by redrawing through flushView. flushView picks texts, colors and visibility by device
 * type. The action button then goes to phone validation, back to login, or a direct rebind request
 * that logs the user in and starts the intent from EtsUtils.getStartIntent.
 */
package com.zaltator.pupil.ui.loginregister;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.bean.DeviceListBean;
import com.zaltator.pupil.model.bean.SystemConfigBean;
import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.DeviceListRequest;
import com.zaltator.pupil.request.loginregister.RebindCodeRequest;
import com.zaltator.pupil.request.report.LogCollectorReportRequest;
import com.zaltator.pupil.request.system.SystemConfigRequest;
import com.zaltator.pupil.ui.main.BaseLoginAct;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SafetyTipActivity extends BaseLoginAct {

    private TextView mTvValidation;
    private TextView mTvSafe;
    private TextView mTvSafetyTip;
    private TextView mTvSafetyNumberTip;
    private TextView mTvSafetyRelateDeviceTips;
    private LinearLayout mLayoutDevice;
    private FrameLayout mLayoutSafety;
    private TextView mTvAllowDevices;
    /**
     * Devices already bound to the account; created empty in initView, filled by getDevList and
     * drawn by addDeviceData.
     */
    private List<DeviceListBean.DeviceBean> deviceList;
    /**
     * Which notice to show, from the safety_device_type extra; flushView and validation compare it
     * with the EtsConstant DEVICETYPE_* values.
     */
    private int mDeviceType = 0;
    //票据
    private String mTicketStr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_safety_tip_activity);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        Intent intent = getIntent();
        if (intent != null) {
            // Both extras are forwarded unchanged to ValidationPhoneActivity, and the ticket also
            // goes into the device-list and rebind requests.
            mDeviceType = intent.getIntExtra("safety_device_type", 0);
            mTicketStr = intent.getStringExtra("key_safety_ticket");
        }
        FileLogUtils.i(LOG_TAG, "mDeviceType = " + mDeviceType + " , mTicketStr = " + mTicketStr);

        // initView runs first because the request callbacks fill deviceList, and the redraw they
        // trigger reads the views found there.
        initView();
        initData();
    }

    private void initView() {
        initTopBarView("", "", "");
        mVTopBarLine.setVisibility(View.GONE);
        deviceList = new ArrayList<>();
        mTvSafetyTip = (TextView) findViewById(R.id.tv_safety_tip);
        mTvSafetyNumberTip = (TextView) findViewById(R.id.tv_safety_number);
        mTvSafetyRelateDeviceTips = (TextView) findViewById(R.id.tv_safety_relatedevice_tips);
        mTvAllowDevices = (TextView) findViewById(R.id.tv_allow_devices);
        mLayoutDevice = (LinearLayout) findViewById(R.id.layout_device);
        mLayoutSafety = (FrameLayout) findViewById(R.id.layout_safety);
        mTvValidation = (TextView) findViewById(R.id.tv_validation);
        mTvSafe = (TextView) findViewById(R.id.tv_safe);

        mTvValidation.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                validation();
            }
        });
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mLayoutSafety
                .getLayoutParams();
        // The card width is the display width minus 32 dp, and the card is resized only when that
        // exceeds 343 dp, keeping a 343:172 ratio; e.g. at density 2 on an 800 px display the
        // width is 736 and the height is 344*736/686 = 369 px.
        int width = DisplayUtils.getDisplayWidth() - DisplayUtils.dp2Px(32f);
        if (width > DisplayUtils.dp2Px(343f)){
            int height = DisplayUtils.dp2Px(172f) * width / DisplayUtils.dp2Px(343f);
            layoutParams.height = height;
            layoutParams.width = width;
        }
    }

    /**
     * Shows progress and starts the request chain; getDevList's callbacks hide the progress again.
     */
    public void initData() {
        showLoadProgress();
        getMaxBindDevicesNum();

    }

    @Override
    public void dispatcherMsg(Message msg) {
        // Ignores the message code: any handler message redraws the screen from the current
        // deviceList and the stored config.
        flushView();
    }

    public void flushView() {
        // Total device allowance as a string from the stored config, which getDevList may just
        // have updated from the server response.
        String totalBindSize = EtsUtils.getConfigMobilDeviceNumber();
        if (deviceList != null) {
            // Free slots are the allowance minus the bound devices; e.g. an allowance of 5 with 2
            // devices shows 3.
            int num = StringUtils.parseInt(totalBindSize) - deviceList.size();
            String allowDevices = String.format(getString(R.string.str_devices_be_allowed), num);
            mTvAllowDevices.setText(allowDevices);
            mTvAllowDevices.setVisibility(View.VISIBLE);
        } else {
            mTvAllowDevices.setVisibility(View.GONE);
        }

        // The changed-device type hides the device list and uses the red warning image; the other
        // three types show the list with the green image and the highlighted allowance text.
        if (mDeviceType == EtsConstant.DEVICETYPE_CHANGE) {
            mTvSafetyTip.setText("您的账号存在被泄漏的风险，为了您的账号安全，需要您进行手机验证");
            mTvValidation.setText("马上验证手机");
            mTvSafetyRelateDeviceTips.setVisibility(View.GONE);
            mLayoutDevice.setVisibility(View.GONE);
            mTvSafetyNumberTip.setVisibility(View.GONE);
            mLayoutSafety.setBackgroundResource(R.mipmap.ic_safety_warning_red);
            mTvSafe.setTextColor(ContextCompat.getColor(this,R.color.color_a3));
        } else if (mDeviceType == EtsConstant.DEVICETYPE_NEW) {
            mTvSafetyTip.setText(getHighLightText(totalBindSize));
            mTvValidation.setText("验证并加入常用移动设备");
            mTvSafetyRelateDeviceTips.setVisibility(View.VISIBLE);
            mLayoutDevice.setVisibility(View.VISIBLE);
            mTvSafetyNumberTip.setVisibility(View.GONE);
            mLayoutSafety.setBackgroundResource(R.mipmap.ic_safety_warning_green);
            mTvSafe.setTextColor(ContextCompat.getColor(this,R.color.text_7));
            addDeviceData();
        } else if (mDeviceType == EtsConstant.DEVICETYPE_NEW_NO_CODE) {
            mTvSafetyTip.setText(getHighLightText(totalBindSize));
            mTvValidation.setText("加入常用移动设备");
            mTvSafetyRelateDeviceTips.setVisibility(View.VISIBLE);
            mLayoutDevice.setVisibility(View.VISIBLE);
            mTvSafetyNumberTip.setVisibility(View.GONE);
            mLayoutSafety.setBackgroundResource(R.mipmap.ic_safety_warning_green);
            mTvSafe.setTextColor(ContextCompat.getColor(this,R.color.text_7));
            addDeviceData();
        } else if (mDeviceType == EtsConstant.DEVICETYPE_NONE) {
            mTvSafetyTip.setText(getHighLightText(totalBindSize));
            mTvValidation.setText("我知道了");
            mTvSafetyRelateDeviceTips.setVisibility(View.VISIBLE);
            mLayoutDevice.setVisibility(View.VISIBLE);
            mTvSafetyNumberTip.setText(String.format("如有疑问请咨询%s",EtsUtils
                    .getCustomerServicePhone()));
            mTvSafetyNumberTip.setVisibility(View.VISIBLE);
            // For this type the free-slot line set above is overwritten with a no-change message,
            // and the customer-service phone line is shown.
            mTvAllowDevices.setText("不可变更设备");
            mTvAllowDevices.setVisibility(View.VISIBLE);
            mLayoutSafety.setBackgroundResource(R.mipmap.ic_safety_warning_green);
            mTvSafe.setTextColor(ContextCompat.getColor(this,R.color.text_7));
            addDeviceData();
        }
    }

    public void addDeviceData() {
        // Rebuilds the list from scratch, so repeated redraws do not stack rows.
        mLayoutDevice.removeAllViews();
        View line = new View(this);
        int size = deviceList.size();
        // A divider goes on top only when at least one device exists.
        if (size > 0) {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout
                    .LayoutParams.MATCH_PARENT,
                    DisplayUtils.dp2Px(1f));
            line.setBackgroundColor(ContextCompat.getColor(this,R.color.bg_3));
            line.setLayoutParams(layoutParams);
            mLayoutDevice.addView(line);
            for (int i = 0; i < size; i++) {
                DeviceListBean.DeviceBean deviceBean = deviceList.get(i);
                View rootView = UIUtils.getViewByLayoutId(R.layout.item_commomuse_device);
                TextView tvDeviceType = (TextView) rootView.findViewById(R.id.tv_device_type);
                TextView tvDeviceName = (TextView) rootView.findViewById(R.id.tv_device_name);
                // A null entry adds nothing. A non-null entry adds a row, but its labels are
                // filled only when the name is non-null and the system is "1" or "2".
                if (deviceBean != null) {
                    String mDeviceName = deviceBean.getName();
                    String mStstem = deviceBean.getSystem();
                    boolean isHasSystem = false;
                    int lengthFilter = 0;
                    if (mDeviceName != null) {
                        if (TextUtils.equals("1", mStstem) || TextUtils.equals("2", mStstem)) {
                            isHasSystem = true;
                        }
                    }
                    if (isHasSystem) {
                        // System "1" gets the iOS label with a 20-character limit, and "2" the
                        // Android label with 16.
                        if (TextUtils.equals("1", mStstem)) {
                            tvDeviceType.setText(R.string.str_ios);
                            lengthFilter = 20;
                        } else if (TextUtils.equals("2", mStstem)) {
                            tvDeviceType.setText(R.string.str_android);
                            lengthFilter = 16;
                        }
                        // A name over the limit keeps its first limit characters plus an ellipsis,
                        // and the filter grows by 3 so the ellipsis is not cut; e.g. a
                        // 20-character Android name becomes 16 characters plus three dots, 19 in
                        // all, with filter 19.
                        if (mDeviceName.length() > lengthFilter) {
                            mDeviceName = mDeviceName.substring(0, lengthFilter) + "...";
                            lengthFilter = lengthFilter + 3;
                        }
                        tvDeviceName.setFilters(new InputFilter[]{new InputFilter.LengthFilter
                                (lengthFilter)});
                        tvDeviceName.setText(mDeviceName);
                    }

                    mLayoutDevice.addView(rootView);
                }
            }
        }
    }

    /**
     * Formats the allowance into the notice and colors only the number. The span starts at the
     * length of the text before the placeholder and runs for the number's length, so an allowance
     * of "3" colors one character. A null allowance is replaced with an empty string before
     * formatting and measuring.
     */
    public CharSequence getHighLightText(String totalDeviceNum) {
        if (TextUtils.isEmpty(totalDeviceNum)) {
            totalDeviceNum = "";
        }
        String str = "当前手机为新的设备，为了您的账号安全，一个账号最多能在%s台常用移动设备上使用，不可解绑替换，请勿滥用名额";
        String content = String.format(str, totalDeviceNum);
        SpannableString spannable = new SpannableString(content);
        // Must equal the text before %s in str exactly, or the colored range shifts off the
        // number.
        int currentNumStar = "当前手机为新的设备，为了您的账号安全，一个账号最多能在".length();
        int heightColor = 0xFFFF6268;
        spannable.setSpan(new ForegroundColorSpan(heightColor), currentNumStar, currentNumStar + totalDeviceNum.length(), Spannable
                .SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    /**
     * Changed and new-device types go to phone validation, passing type and ticket on and closing
     * this screen; the no-change type returns to login; the new-device-without-code type rebinds
     * directly.
     */
    private void validation() {
        if (mDeviceType == EtsConstant.DEVICETYPE_CHANGE || mDeviceType == EtsConstant.DEVICETYPE_NEW) {
            Intent intent = new Intent(SafetyTipActivity.this, ValidationPhoneActivity.class);
            intent.putExtra("safety_device_type", mDeviceType);
            intent.putExtra("key_safety_ticket", mTicketStr);
            startActivity(intent);
            finish();
        } else if (mDeviceType == EtsConstant.DEVICETYPE_NONE) {
            back();
        } else if (mDeviceType == EtsConstant.DEVICETYPE_NEW_NO_CODE) {
            rebindCode();
        }
    }

    @Override
    public void back() {
        // Back opens LoginActivity and finishes instead of returning to the previous screen.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Loads the system config first so the device allowance is fresh, then loads the device list;
     * getDevList runs after both success and error.
     */
    public void getMaxBindDevicesNum() {
        SystemConfigRequest mSystemConfigRequest = new SystemConfigRequest(this);
        mSystemConfigRequest.setUiDataListener(new UIDataListener<SystemConfigBean>() {

            @Override
            public void onSuccess(SystemConfigBean data) {
                EtsUtils.setSystemConfigBeanInfo(data);
                getDevList();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                UIUtils.showShortToast(errorMessage);
                //若失败仍往下走
                getDevList();
            }
        });
        mSystemConfigRequest.sendPostRequest();
    }

    public void getDevList() {
        DeviceListRequest deviceListRequest = new DeviceListRequest(this);
        // The device list is requested with the ticket plus the phone and temporary password held
        // in the application user info.
        deviceListRequest.setTicket(mTicketStr);
        try {
            // This call can throw JSONException, and then no request is sent, but message 0 still
            // triggers a redraw with whatever deviceList already holds.
            deviceListRequest.getDevListByPhoneAndPwd(EtsApplication.userInfo.getPhone(),
                    EtsApplication.userInfo.getTempPassword());
            deviceListRequest.setUiDataListener(new UIDataListener<DeviceListBean>() {
                @Override
                public void onSuccess(DeviceListBean data) {
                    hidenLoadProgress();
                    if (data != null) {
                        // The allowance is stored so that flushView, which reads it back through
                        // EtsUtils, shows the server's value.
                        EtsUtils.setConfigMobilDeviceNumber(data.getDeviceNumber());
                    }
                    // The list is replaced only when the response carries one, so a response
                    // without devices keeps the previous entries.
                    if (data != null && data.getDevice() != null) {
                        deviceList.clear();
                        deviceList.addAll(data.getDevice());
                    }
                    // Message 0 reaches dispatcherMsg, which redraws through flushView.
                    mMainHandler.sendEmptyMessage(0);
                }

                @Override
                public void onError(String errorCode, String errorMessage) {
                    hidenLoadProgress();
                    UIUtils.showShortToast(errorMessage);
                    mMainHandler.sendEmptyMessage(0);
                }
            });
            deviceListRequest.sendPostRequest();
        } catch (JSONException e) {
            mMainHandler.sendEmptyMessage(0);
        }
    }

    /**
     * Binds this device without an SMS code by sending the ticket, phone, temporary password and
     * the fixed code "0". On success it reports a switch_login event, stores the login data,
     * downloads the avatar and starts the next screen.
     */
    public void rebindCode() {
        final String phone = EtsApplication.userInfo.getPhone();
        showLoadProgress();
        final RebindCodeRequest request = new RebindCodeRequest(this);
        request.setTicket(mTicketStr);
        request.setPhone(phone);
        request.setPassword(EtsApplication.userInfo.getTempPassword());
        request.setCode("0");
        request.setUiDataListener(new UIDataListener<UserInfoRes>() {

            @Override
            public void onSuccess(UserInfoRes data) {
                hidenLoadProgress();
                LogCollectorReportRequest.init()
                        .setType("switch_login").sendReport();
                // The login data is saved before the next screen is started.
                EtsApplication.userInfo.setUserLoginInfo(data, phone);
                EtsUtils.downloadAvatar(data.getCover());
                startMainActivity();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hidenLoadProgress();
                UIUtils.showShortToast(errorMessage);
            }
        });
        request.sendPostRequest();
    }

    public void startMainActivity() {
        // EtsUtils.getStartIntent chooses the target, and this screen finishes so back does not
        // return to the notice.
        Intent intent = EtsUtils.getStartIntent(this);
        startActivity(intent);
        finish();
    }
}
