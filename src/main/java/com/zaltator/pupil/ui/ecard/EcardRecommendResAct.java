/*
 * Lets the user pick the province and city that learning resources are recommended for, then saves
 * that choice to the server. It starts a location lookup, and a successful lookup pre-selects the
 * located city. The adapter's city callback and the location callback both write the shared
 * mChosenProvince and mChosenCity fields. Confirm sends those names as ids looked up in
 * mProvinceIdData, and a city that differs from the located one is confirmed in a dialog first. On
 * success the cached user region is updated and the main tab screen opens in place of this one.
 */
package com.zaltator.pupil.ui.ecard;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.adapter.EcardRecommendResAdater;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.model.wheel.ProvinceItem;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.UserChangeInfoRequest;
import com.zaltator.pupil.ui.main.BaseLoginAct;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.LocationUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.util.List;
import java.util.Map;

/**
 * 卡片推荐地区
 */
public class EcardRecommendResAct extends BaseLoginAct {

    /**
     * Message codes that the location callback sends through mMainHandler; the switch in
     * dispatcherMsg handles them.
     */
    private static final int MSG_LOCATION_SUCCESS = 1;
    private static final int MSG_LOCATION_FAILURE = 2;
    private ImageView mIvBack, mIvLocation;
    private TextView mTvRegion, mTvConfirm;
    private ExpandableListView mExpandableListView;
    private EcardRecommendResAdater mRecommendResAdater;
    private List<ProvinceItem> mProvinceData;
    /**
     * Holds ids for both province names and city names, because sendUserChangeInfo looks up each
     * kind of name in this one map.
     */
    private Map<String, String> mProvinceIdData;
    /**
     * Set only by a location result in which both the province and the city are non-empty.
     */
    private String mLoactionCity;
    private String mLocationProvince;
    /**
     * 用户选择的地区
     */
    private String mChosenProvince, mChosenCity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_ecard_recommend_res);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        SystemBarUtils.getInstance().setStatusBarFullMode(this);
        initView();
        initData();
    }

    private void initView() {
        initDuckLoadView();
        mIvBack = findViewById(R.id.iv_back);
        mIvLocation = findViewById(R.id.iv_location);
        mTvRegion = findViewById(R.id.tv_region);
        mTvConfirm = findViewById(R.id.tv_confirm);
        mExpandableListView = findViewById(R.id.expandablelv);
        initListener();
    }

    private void initListener() {
        mIvBack.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                back();
            }
        });
        mTvConfirm.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                //选择的城市与定位城市相同时直接提交，否则先弹窗确认
                if (StringUtils.equals2Str(mChosenCity, mLoactionCity)) {
                    sendUserChangeInfo();
                } else {
                    openConfirmChooseDialog();
                }
            }
        });
    }

    /**
     * 此页面不响应返回
     */
    @Override
    public void back() {
    }

    private void initData() {
        mProvinceData = EtsUtils.parseProvinceMaptoList();
        mProvinceIdData = EtsUtils.getLocalProvinceIdData();
        mRecommendResAdater = new EcardRecommendResAdater(this, mProvinceData);
        // Centres the grid when the screen is wider than 326dp. For example, on a 1080px screen at
        // density 3, maxWidth is 978 and the padding is (1080 - 978) / 2 = 51px on each side.
        int screenWidth = DisplayUtils.getDisplayWidth();
        int maxWidth = DisplayUtils.dp2Px(326);
        if (screenWidth > maxWidth) {
            int padding = (screenWidth - maxWidth) / 2;
            mRecommendResAdater.setGridViewPadding(padding);
        }

        mRecommendResAdater.setmOnDataClickListener(new EcardRecommendResAdater.OnDataClickListener() {
            @Override
            public void onProvinceClick(boolean expand, int groupPosition) {
                //省份列表展开和收起
                if (expand) {
                    mExpandableListView.expandGroup(groupPosition, true);
                } else {
                    mExpandableListView.collapseGroup(groupPosition);
                }
            }

            @Override
            public void onCityClick(String province, String city) {
                //城市点击，未选中城市时回退到定位城市
                if (!StringUtils.strEmpty(city)) {
                    mChosenProvince = province;
                    mChosenCity = city;
                    mTvConfirm.setEnabled(true);
                } else {
                    // With no located city to fall back to, the choice is cleared and confirm is
                    // disabled until another city is picked.
                    if (!StringUtils.strEmpty(mLoactionCity)) {
                        mChosenProvince = mLocationProvince ;
                        mChosenCity = mLoactionCity;
                        mRecommendResAdater.setChosenCity(mChosenCity);
                        mTvConfirm.setEnabled(true);
                    } else {
                        mChosenProvince = null;
                        mChosenCity = null;
                        mTvConfirm.setEnabled(false);
                    }
                }
                // Redraws the list in every branch so the highlighted city matches the new choice.
                mRecommendResAdater.notifyDataSetChanged();
            }
        });
        mExpandableListView.setAdapter(mRecommendResAdater);
        // Confirm stays off until either a location succeeds or the user picks a city.
        mTvConfirm.setEnabled(false);
        startLocation();
    }

    @Override
    protected void dispatcherMsg(Message msg) {
        switch (msg.what) {
            case MSG_LOCATION_SUCCESS:
                String locationRegion = String.format("定位：%s", mLoactionCity);
                mTvRegion.setText(locationRegion);
                mIvLocation.setBackgroundResource(R.mipmap.ic_recommend_location_success);
                // A failed location leaves confirm as it was, so after a failure only a city pick
                // can enable it.
                mTvConfirm.setEnabled(true);
                // Expands the group of mChosenProvince, if the list has it. After a manual pick
                // this may differ from the located province.
                int position = getLocationPosition();
                // getLocationPosition returns the list size when no name matches, so this check
                // skips the expansion instead of passing an index past the end.
                if (position < mProvinceData.size()) {
                    mExpandableListView.expandGroup(position, true);
                }
                break;
            case MSG_LOCATION_FAILURE:
                mTvRegion.setText("定位失败，请手动选择地区");
                mTvRegion.setTextColor(ContextCompat.getColor(this, R.color.color_a3));
                mIvLocation.setBackgroundResource(R.mipmap.ic_recommend_location_failure);
                break;
        }
    }

    /**
     * 开始定位
     */
    public  void startLocation() {
        LocationUtils.getInstance().starLocation(this, new LocationUtils.OnAddressGeocodListener() {
            @Override
            public void onAddress(String provinceStr, String cityStr) {
                FileLogUtils.i(LOG_TAG, "provinceStr==" + provinceStr + "  cityStr==" + cityStr + "  mChosenCity==" + mChosenCity);
                // If either part is empty the lookup counts as failed, and the located fields keep
                // their previous values.
                if (StringUtils.strEmpty(provinceStr) || StringUtils.strEmpty(cityStr)) {
                    mMainHandler.sendEmptyMessage(MSG_LOCATION_FAILURE);
                } else {
                    mLocationProvince = provinceStr;
                    mLoactionCity = cityStr;
                    mMainHandler.sendEmptyMessage(MSG_LOCATION_SUCCESS);
                    // Fills the choice only if the user has not picked a city yet, so a manual
                    // pick is never overwritten by a late location result.
                    if (StringUtils.strEmpty(mChosenCity)) {
                        mChosenProvince = provinceStr;
                        mChosenCity = cityStr;
                        mRecommendResAdater.setChosenCity(mChosenCity);
                    }
                }
            }
        });
    }

    /**
     * 暂时没该地区资源
     */
    private void openNoResourceDialog(String errorMsg) {
        DialogUtils.showOkNotCancelDialog(this,
                errorMsg,
                getString(R.string.str_know),
                null);
    }

    /**
     * 选择地区提示弹窗
     */
    private void openConfirmChooseDialog() {
        // Reached when equals2Str reports that the chosen city differs from the located one,
        // including after a failed location. The dialog's OK button leads to the same request as a
        // direct confirm.
        String region = String.format("为了推荐合适的学习资源，请确认是否选择“%s”地区", mChosenCity);
        DialogUtils.showOkCancelDlg(this, "提示", region, "确定", "取消", new OnViolentClickListener() {
            @Override
            public void onClick(View v, String tag) {
                sendUserChangeInfo();
            }
        });
    }

    /**
     * Linear search for the first province whose name equals mChosenProvince. For example, with
     * [A, B, C] and a choice of "B" it returns 1, and with a name not in the list it returns 3,
     * the list size.
     */
    private int getLocationPosition() {
        int position = 0;
        for (ProvinceItem provinceItem : mProvinceData) {
            if (StringUtils.equals2Str(provinceItem.getName(), mChosenProvince)) {
                break;
            }
            position++;
        }
        return position;
    }

    /**
     * 修改用户地区
     */
    private void sendUserChangeInfo() {
        UserChangeInfoRequest request = new UserChangeInfoRequest(this);
        // Both ids come from the same name-to-id map, keyed by the chosen province name and the
        // chosen city name.
        request.setProvince_id(mProvinceIdData.get(mChosenProvince));
        request.setCity_id(mProvinceIdData.get(mChosenCity));
        request.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                hideDuckLoadView();
                // Stores the names and their ids locally before leaving, so later screens read the
                // region just saved.
                EtsApplication.userInfo.updateUserRegion(mChosenProvince, mProvinceIdData.get(mChosenProvince), mChosenCity, mProvinceIdData.get(mChosenCity));
                Intent intent = new Intent(EcardRecommendResAct.this, MainTabAct.class);
                intent.putExtra("key_go_tab_learn", true);
                startActivity(intent);
                // Finishing removes this screen, so the main tab screen does not lead back to it.
                finish();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hideDuckLoadView();
                // Server code 90001 shows the message in a dialog that needs acknowledging; any
                // other error shows only a short toast.
                if (TextUtils.equals("90001", errorCode)){
                    openNoResourceDialog(errorMessage);
                }else {
                    UIUtils.showShortToast(errorMessage);
                }
            }
        });
        request.sendPostRequest();
    }
}
