package com.zaltator.pupil.utils;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 把 TabHost 的每个 tab 对应到一个 Fragment: 所有 Fragment 都加到同一个容器中, 切换 tab 时显示当前的,
 * 隐藏其他的 (Fragment 收到 onHiddenChanged).
 * Under Robolectric the TabHost is shadowed: addTab puts each indicator view into the TabHost itself,
 * not into its TabWidget (getTabWidget().getChildTabViewAt(i) is null there), and a click on it
 * selects nothing; a test selects a tab with setCurrentTabByTag (the shadow calls onTabChanged) and
 * reads an indicator's texts through shadowOf(tabHost).getSpecByTag(tag).
 */
public class TabUtils implements TabHost.OnTabChangeListener {

    public interface OnTabChangeListener {
        void tabChange(String tag);
    }

    private final FragmentActivity mActivity;
    private final TabHost mTabHost;
    private final int mContainerId;
    private final OnTabChangeListener mListener;
    private final Map<String, Fragment> mFragments = new LinkedHashMap<>();
    /** 显示着 Fragment 的 tab */
    private String mCurrentTag;

    public TabUtils(FragmentActivity activity, TabHost tabHost, int containerId, OnTabChangeListener listener) {
        mActivity = activity;
        mTabHost = tabHost;
        mContainerId = containerId;
        mListener = listener;
        mTabHost.setOnTabChangedListener(this);
    }

    /** tab 的内容区是空的 View, 真正的内容是 Fragment. */
    private static class EmptyTabFactory implements TabHost.TabContentFactory {
        private final Context mContext;

        EmptyTabFactory(Context context) {
            mContext = context;
        }

        @Override
        public View createTabContent(String tag) {
            View v = new View(mContext);
            v.setMinimumWidth(0);
            v.setMinimumHeight(0);
            return v;
        }
    }

    /** 加一个 tab 和它的 Fragment (先隐藏, 选中时显示). */
    public void addTab(TabHost.TabSpec tabSpec, Class<?> clss, Bundle args) {
        tabSpec.setContent(new EmptyTabFactory(mActivity));
        String tag = tabSpec.getTag();
        FragmentManager fm = mActivity.getSupportFragmentManager();
        Fragment fragment = fm.findFragmentByTag(tag);
        FragmentTransaction ft = fm.beginTransaction();
        if (fragment == null) {
            fragment = Fragment.instantiate(mActivity, clss.getName(), args);
            ft.add(mContainerId, fragment, tag);
        }
        ft.hide(fragment);
        ft.commitAllowingStateLoss();
        mFragments.put(tag, fragment);
        mTabHost.addTab(tabSpec);
        // 第一个 tab 加入时 TabHost 选中了它; 没有回调 onTabChanged 时 (如 Robolectric 的 TabHost) 在这里显示它
        if (tag.equals(mTabHost.getCurrentTabTag()) && !tag.equals(mCurrentTag)) {
            onTabChanged(tag);
        }
    }

    public Fragment getFragmentByTag(String tag) {
        return mFragments.get(tag);
    }

    @Override
    public void onTabChanged(String tabId) {
        mCurrentTag = tabId;
        FragmentTransaction ft = mActivity.getSupportFragmentManager().beginTransaction();
        for (Map.Entry<String, Fragment> entry : mFragments.entrySet()) {
            if (entry.getKey().equals(tabId)) {
                ft.show(entry.getValue());
            } else {
                ft.hide(entry.getValue());
            }
        }
        ft.commitAllowingStateLoss();
        if (mListener != null) {
            mListener.tabChange(tabId);
        }
    }
}
