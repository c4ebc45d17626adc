/*
 * Lets the user change their study region in two steps: first a province list, then the cities of
 * the chosen province. The new region is then posted to the server and a success panel is shown.
 * Loading runs from initData through getAvailbleAreaData, whose success callback fills
 * mProvinceData and posts message 4096, so dispatcherMsg calls loadData on the main handler.
 * mCurrentPage decides what the adapter, the header row, back() and both click handlers do, so a
 * page change sets it before the adapter is notified. The user's current province and city are
 * kept out of the lists and shown in the header row instead.
 */
package com.zaltator.pupil.ui.me;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.UserChangeInfoRequest;
import com.zaltator.pupil.request.resource.AvailableAreaRequest;
import com.zaltator.pupil.request.resource.AvailableAreaRes;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.ui.main.MainTabAct;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.util.ArrayList;
import java.util.List;

public class ChangeRegionAct extends BaseActivity {

    /**
     * Values held in mCurrentPage: the province list, the city list, and the success panel, which
     * is reached only after the change request succeeds.
     */
    private static final int PAGE_PROVINCE = 1;
    private static final int PAGE_CITY = 2;
    private static final int PAGE_START_STUDY = 3;

    private int mCurrentPage = PAGE_PROVINCE;
    private TextView mTvCurRegion;
    private TextView mTvChangeSuccess;
    private ImageView mIvArrow;
    private ListView mLvRegion;
    private Button mBtnStart;

    private FrameLayout mLayoutCurRegion;
    private RelativeLayout mLayoutChangeSuccess;
    private ChangeRegionAdater mChangeRegionAdater;

    //省份数据（所有数据包含当前区域的省市）
    private List<AvailableAreaRes.ProvinceBean> mProvinceData;
    //列表显示的省份数数据
    private List<AvailableAreaRes.ProvinceBean> mShowProvinceData;
    //列表显示的省市数据
    private List<AvailableAreaRes.ProvinceBean.CityBean> mShowCityData;

    //当前区域的数据
    private AvailableAreaRes.ProvinceBean mCurProvinceBean;
    private AvailableAreaRes.ProvinceBean.CityBean mCurCityBean;

    //用户选择后的数据
    private AvailableAreaRes.ProvinceBean mChosenProinceBean;
    private AvailableAreaRes.ProvinceBean.CityBean mChosenCityBean;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_chanage_region);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        initView();
        initData();
    }

    private void initView() {
        initTopBarView("", "修改地区", "");
        initDuckLoadView();
        initDuckFailView();

        mTvCurRegion = (TextView) findViewById(R.id.tv_cur_region);
        mTvChangeSuccess = (TextView) findViewById(R.id.tv_change_success);
        mIvArrow = (ImageView) findViewById(R.id.iv_arrow);
        mLvRegion = (ListView) findViewById(R.id.lv_region);
        mBtnStart = (Button) findViewById(R.id.btn_start);

        mLayoutCurRegion = (FrameLayout) findViewById(R.id.layout_cur_region);
        mLayoutChangeSuccess = (RelativeLayout) findViewById(R.id.layout_change_success);

        // On the province page, tapping the header row opens the cities of the current province,
        // as if it had been picked from the list. On any other page the tap closes the screen with
        // RESULT_OK.
        mLayoutCurRegion.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v,String str) {
                if (mCurrentPage == PAGE_PROVINCE) {
                    mCurrentPage = PAGE_CITY;
                    // dealCityData must run before setShowCityList, because it sets mCurCityBean,
                    // whose name setShowCityList puts in the header.
                    dealCityData(mCurProvinceBean.getCity());
                    setShowCityList();
                    mChosenProinceBean = mCurProvinceBean;
                } else {
                    setResult(Activity.RESULT_OK);
                    finish();
                }
            }
        });

        // Opens MainTabAct with key_go_tab_learn set to true; the button sits in the success panel
        // shown by setShowChangeSuccess.
        mBtnStart.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v,String str) {
                Intent intent = new Intent(ChangeRegionAct.this,MainTabAct.class);
                intent.putExtra("key_go_tab_learn",true);
                startActivity(intent);
            }
        });

        // Retry: getAvailbleAreaData hides the fail view and shows the loader again before it
        // resends.
        mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
            @Override
            public void onClick(View v,String str) {
                getAvailbleAreaData();
            }
        });

    }

    private void initData() {

        // The lists are created before the request is sent, so the success callback has a list to
        // fill. The adapter made next counts zero rows until loadData runs.
        mProvinceData = new ArrayList<>();
        mShowProvinceData = new ArrayList<>();
        mShowCityData = new ArrayList<>();

        getAvailbleAreaData();
        mChangeRegionAdater = new ChangeRegionAdater();
        mLvRegion.setAdapter(mChangeRegionAdater);
        mLvRegion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the shown lists, which leave out the user's current province
                // and city, so position 0 is the first entry other than the user's own.
                if (mCurrentPage == PAGE_PROVINCE) {
                    mCurrentPage = PAGE_CITY;
                    dealCityData(mShowProvinceData.get(position).getCity());
                    setShowCityList();
                    mChosenProinceBean = mShowProvinceData.get(position);
                    // The header row is hidden only on this path; back() makes it visible again.
                    mLayoutCurRegion.setVisibility(View.GONE);
                } else if (mCurrentPage == PAGE_CITY) {
                    // Picking a city sends the change at once; mCurrentPage stays PAGE_CITY until
                    // the request succeeds.
                    mChosenCityBean = mShowCityData.get(position);
                    sendUserChangeInfo();
                }
            }
        });
    }

    /**
     * Runs on the main thread after the areas arrive. It splits out the current province, then
     * that province's cities, then shows the province page. dealProvinceData must come first,
     * because it sets mCurProvinceBean, whose city list is read next.
     */
    private void loadData() {
        dealProvinceData();
        dealCityData(mCurProvinceBean.getCity());
        setShowProvinceList();
        mChangeRegionAdater.notifyDataSetChanged();
    }

    @Override
    protected void dispatcherMsg(Message msg) {
        // 4096 is the code posted by getAvailbleAreaData's success callback; other messages are
        // ignored.
        if (msg.what == 4096) {
            loadData();
        }
    }

    /**
     * From the city page, back returns to the province page; from the province page it finishes
     * with RESULT_OK. On PAGE_START_STUDY neither branch matches, so back does nothing there.
     */
    @Override
    public void back() {
        if (mCurrentPage == PAGE_PROVINCE) {
            setResult(Activity.RESULT_OK);
            finish();
        } else if (mCurrentPage == PAGE_CITY) {
            mCurrentPage = PAGE_PROVINCE;
            setShowProvinceList();
            mLayoutCurRegion.setVisibility(View.VISIBLE);
        }
    }

    private void setShowProvinceList() {
        // On the province page the header shows the province name, and the arrow marks the row as
        // one that opens.
        mTvCurRegion.setText(mCurProvinceBean.getName());
        mIvArrow.setVisibility(View.VISIBLE);
        mChangeRegionAdater.notifyDataSetChanged();
    }

    private void setShowCityList() {
        setTopBarTitle("修改地区");
        mVTopBarLine.setVisibility(View.VISIBLE);
        mLayoutChangeSuccess.setVisibility(View.GONE);
        // Shows mCurCityBean, which dealCityData sets when the user's city name appears in the
        // list passed to it.
        mTvCurRegion.setText(mCurCityBean.getName());

        mIvArrow.setVisibility(View.GONE);
        mChangeRegionAdater.notifyDataSetChanged();
    }

    /**
     * Clears the title and hides the back arrow and top line, then names the chosen city. For a
     * city named X, the text reads "已更换成X地区的学习资源".
     */
    private void setShowChangeSuccess() {
        setTopBarTitle("");
        mIvTopBarLeft.setVisibility(View.GONE);
        mVTopBarLine.setVisibility(View.GONE);
        mLayoutChangeSuccess.setVisibility(View.VISIBLE);

        mTvChangeSuccess.setText(String.format("已更换成%s地区的学习资源", mChosenCityBean.getName()));
    }

    /**
     * Splits mProvinceData by the user's province name: each province that doesn't match goes to
     * mShowProvinceData, and a match becomes mCurProvinceBean. If no match has ever been found, an
     * empty ProvinceBean is used, so the header code reads an object rather than null.
     */
    private void dealProvinceData() {
        mShowProvinceData.clear();
        for (AvailableAreaRes.ProvinceBean provinceBean : mProvinceData) {
            if (!TextUtils.equals(provinceBean.getName(), EtsApplication.userInfo.getUserProvinceName())) {
                mShowProvinceData.add(provinceBean);
            } else {
                mCurProvinceBean = provinceBean;
            }
        }

        if (mCurProvinceBean == null) {
            mCurProvinceBean = new AvailableAreaRes.ProvinceBean();
        }
    }

    /**
     * Does the same split for cities against the user's city name, filling mShowCityData and
     * mCurCityBean. cityData is iterated directly, so it must be non-null.
     */
    private void dealCityData(List<AvailableAreaRes.ProvinceBean.CityBean> cityData) {
        mShowCityData.clear();

        for (AvailableAreaRes.ProvinceBean.CityBean cityBean : cityData) {
            if (!TextUtils.equals(cityBean.getName(), EtsApplication.userInfo.getUserCityName())) {
                mShowCityData.add(cityBean);
            } else {
                mCurCityBean = cityBean;
            }
        }

        if (mCurCityBean == null) {
            mCurCityBean = new AvailableAreaRes.ProvinceBean.CityBean();
        }
    }

    /**
     * Posts the chosen ids. mChosenProinceBean is set when the city page opens, and
     * mChosenCityBean just before this call. On success the cached user info gets both names and
     * ids before the success panel reads mChosenCityBean. On error only a toast shows, and the
     * city page stays open.
     */
    private void sendUserChangeInfo() {
        showDuckLoadView();

        UserChangeInfoRequest userChangeInfoRequest = new UserChangeInfoRequest(this);
        userChangeInfoRequest.setProvince_id(mChosenProinceBean.getId());
        userChangeInfoRequest.setCity_id(mChosenCityBean.getId());
        userChangeInfoRequest.setUiDataListener(new UIDataListener() {
            @Override
            public void onSuccess(BaseRespone data) {
                hideDuckLoadView();
                EtsApplication.userInfo.updateUserRegion(mChosenProinceBean.getName(),mChosenProinceBean.getId(),
                        mChosenCityBean.getName(),mChosenCityBean.getId());
                mCurrentPage = PAGE_START_STUDY;
                setShowChangeSuccess();
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hideDuckLoadView();
                UIUtils.showShortToast(errorMessage);
            }
        });
        userChangeInfoRequest.sendPostRequest();
    }

    private void getAvailbleAreaData() {
        hideDuckLoadFialView();
        showDuckLoadView();
        AvailableAreaRequest request = new AvailableAreaRequest(this);
        request.setUiDataListener(new UIDataListener<AvailableAreaRes>() {
            @Override
            public void onSuccess(AvailableAreaRes data) {
                hideDuckLoadView();

                mProvinceData.clear();
                // Clears first, so a retry replaces the earlier provinces instead of adding to
                // them.
                mProvinceData.addAll(data.getProvince());

                // The list work is handed to the main handler rather than done inside the
                // callback.
                mMainHandler.sendEmptyMessage(4096);
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hideDuckLoadView();
                showDuckLoadFailView();
            }
        });
        request.sendPostRequest();
    }

    /**
     * Serves whichever shown list mCurrentPage selects; any page other than PAGE_PROVINCE falls
     * through to the city list. Callers notify it after changing the page so the count and the
     * rows agree.
     */
    private class ChangeRegionAdater extends BaseAdapter {

        @Override
        public int getCount() {
            return mCurrentPage == PAGE_PROVINCE ? mShowProvinceData.size() : mShowCityData.size();
        }

        @Override
        public Object getItem(int position) {
            return mCurrentPage == PAGE_PROVINCE ? mShowProvinceData.get(position) : mShowCityData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row gets its ViewHolder stored as the tag, and a reused row
            // reads it back.
            if (convertView == null) {
                convertView = UIUtils.getViewByLayoutId(R.layout.item_change_region,null);
                viewHolder = new ViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            if (mCurrentPage == PAGE_PROVINCE) {
                viewHolder.tvRegion.setText(mShowProvinceData.get(position).getName());
                viewHolder.ivArrow.setVisibility(View.VISIBLE);
            } else {
                viewHolder.tvRegion.setText(mShowCityData.get(position).getName());
                viewHolder.ivArrow.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    /**
     * Holds a row's text and arrow views so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView  tvRegion;
        private ImageView ivArrow;

        private ViewHolder(View view) {
            tvRegion = (TextView) view.findViewById(R.id.tv_region);
            ivArrow = (ImageView) view.findViewById(R.id.iv_arrow);
        }
    }

}
