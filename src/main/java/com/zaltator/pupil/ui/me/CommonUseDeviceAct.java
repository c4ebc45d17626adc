/*
 * Shows the account's device limit and the devices the account is used on. getDevList sends the
 * request; the success callback, the error callback and a JSONException while building the request
 * all post message 0, and dispatcherMsg answers any message by rebuilding the page with flushView.
 * The limit is read back from the EtsUtils config, so a success stores the server's number before
 * the redraw, while an error redraws with whatever number was stored before.
 */
package com.zaltator.pupil.ui.me;

import android.os.Bundle;
import android.os.Message;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.model.bean.DeviceListBean;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.DeviceListRequest;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class CommonUseDeviceAct extends BaseActivity {

    private TextView mTvDeviceNumTip;
    private LinearLayout mLayoutDevice;
    /**
     * Filled by the success callback and read by flushView; cleared on each success and left
     * unchanged on error.
     */
    List<DeviceListBean.DeviceBean> deviceList;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_commonuse_device);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();
    }

    public void initView(){
        initTopBarView("",getString(R.string.str_me_commonusedevice_title),"");
        mTvDeviceNumTip = (TextView) findViewById(R.id.tv_commonuse_device_num_tip);
        mLayoutDevice = (LinearLayout) findViewById(R.id.layout_device);
        deviceList = new ArrayList<>();
    }

    public void initData(){
        showLoadProgress();
        getDevList();
    }

    @Override
    protected void dispatcherMsg(Message msg) {
        flushView();
    }

    /**
     * Rebuilds the rows from scratch each time with removeAllViews, so repeated messages don't
     * stack duplicates. The last row's divider is hidden.
     */
    public void flushView(){
        String mTotalBindSize = EtsUtils.getConfigMobilDeviceNumber();
        mTvDeviceNumTip.setText(getHighLightText(mTotalBindSize));
        mLayoutDevice.removeAllViews();
        int linCount = deviceList.size();

        for (int i = 0; i < linCount; i++) {
            final DeviceListBean.DeviceBean deviceBean = deviceList.get(i);
            View rootView = UIUtils.getViewByLayoutId(R.layout.item_commomuse_device);
            TextView tvDeviceType = (TextView) rootView.findViewById(R.id.tv_device_type);
            TextView tvDeviceName = (TextView) rootView.findViewById(R.id.tv_device_name);
            View vLine = rootView.findViewById(R.id.v_deviceline);
            if (i == (linCount - 1)) {
                vLine.setVisibility(View.GONE);
            }
            // Null entries add no row. A row whose name is null, or whose system is neither "1"
            // nor "2", is still added, but its type and name keep the layout's text.
            if (deviceBean != null) {
                String mDeviceName = deviceBean.getName();
                String mStstem = deviceBean.getSystem();
                int lengthFilter = 0;
                if (mDeviceName != null) {
                    // "1" = iOS, "2" = Android
                    if (TextUtils.equals("1", mStstem) || TextUtils.equals("2", mStstem)) {
                        if (TextUtils.equals("1", mStstem)) {
                            tvDeviceType.setText("IOS");
                            lengthFilter = 20;
                        } else if (TextUtils.equals("2", mStstem)) {
                            tvDeviceType.setText("Android");
                            lengthFilter = 16;
                        }
                        // Longer names are cut to the limit and given "...", and the filter grows
                        // by 3 so the dots fit. For example, a 25-character Android name becomes
                        // 16 characters plus "..." with a filter of 19; a shorter name keeps the
                        // filter at 16.
                        if (mDeviceName.length() > lengthFilter) {
                            mDeviceName = mDeviceName.substring(0, lengthFilter) + "...";
                            lengthFilter += 3;
                        }
                        tvDeviceName.setFilters(new InputFilter[]{new InputFilter.LengthFilter(lengthFilter)});
                        tvDeviceName.setText(mDeviceName);
                    }
                }
                mLayoutDevice.addView(rootView);
            }
        }
    }

    /**
     * Formats the limit into the sentence and colours only the number. start is the length of the
     * fixed text before %s, and the span covers totalDeviceNum.length() characters, so "3" colours
     * one character. A null or empty number becomes "", which gives a zero-length span.
     */
    public CharSequence getHighLightText(String totalDeviceNum) {
        if (TextUtils.isEmpty(totalDeviceNum)) {
            totalDeviceNum = "";
        }
        String str = "为了您的账号安全,一个账号最多限制在%s台常用设备上登录和使用";
        str = String.format(str, totalDeviceNum);
        SpannableString spannable = new SpannableString(str);
        int start ="为了您的账号安全,一个账号最多限制在".length();
        int color = 0xffff6268;
        spannable.setSpan(new ForegroundColorSpan(color), start, start + totalDeviceNum.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannable;
    }

    public void getDevList(){
        DeviceListRequest deviceListRequest = new DeviceListRequest(this);
        try {
            // If getDevListByToken throws, the listener is never attached, and the catch still
            // posts message 0 so the page is drawn.
            deviceListRequest.getDevListByToken();
            deviceListRequest.setUiDataListener(new UIDataListener<DeviceListBean>() {
                @Override
                public void onSuccess(DeviceListBean data) {
                    hidenLoadProgress();
                    deviceList.clear();
                    if(data != null){
                        EtsUtils.setConfigMobilDeviceNumber(data.getDeviceNumber());
                    }
                    if(data != null && data.getDevice() != null){
                        deviceList.addAll(data.getDevice());
                    }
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
        }catch (JSONException e){
            mMainHandler.sendEmptyMessage(0);
        }
    }
}
