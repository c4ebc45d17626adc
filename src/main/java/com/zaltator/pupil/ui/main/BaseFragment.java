/*
 * Base for fragments that build their root view once and return the same view on every
 * onCreateView, so initView and initData run only on the first creation. It also holds a loading
 * view with a frame animation and a minimum display time, and a load-failure view.
 * initDuckLoadView and initDuckFailView must be called after mRootView exists. Hiding reports the
 * caller's showLayout value to an OnHideViewListener.
 */
package com.zaltator.pupil.ui.main;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnHideViewListener;
import com.zaltator.pupil.utils.FileLogUtils;

/**
 * 主界面三个 tab 的基类: 根视图只创建一次 (getFrgView, initView, initData), 以及加载鸭和加载失败视图.
 */
public abstract class BaseFragment extends Fragment {
    /** 加载鸭至少显示的时间 (毫秒) */
    private static final long DUCK_MIN_TIME = 800L;

    /**
     * Each subclass's simple class name, used to tag the log lines.
     */
    protected String LOG_TAG = getClass().getSimpleName();
    protected View mRootView;
    protected Activity mActivity;

    protected LinearLayout mLayoutDuckLoad;
    protected ImageView mIvDuckLoad;
    protected TextView mTvDuckLoadTip;
    protected AnimationDrawable animationDrawable;
    protected long mShowDuckTime;
    protected LinearLayout mLayoutDuckLoadFail;

    /** 本页面的根视图 */
    public abstract View getFrgView();

    public abstract void initView();

    public abstract void initData();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // On the first call, getFrgView must return an unattached root that initView and initData
        // can then use. On later calls, the kept root is removed from its old parent first,
        // because a view can have only one parent and the container attaches it again.
        if (mRootView == null) {
            FileLogUtils.i(LOG_TAG, "onCreateView");
            mRootView = getFrgView();
            initView();
            initData();
        } else if (mRootView.getParent() instanceof ViewGroup) {
            ((ViewGroup) mRootView.getParent()).removeView(mRootView);
        }
        return mRootView;
    }

    public void initDuckLoadView() {
        // Looks the ids up in mRootView, so it must run after the root is built; the loading view
        // starts hidden.
        mLayoutDuckLoad = (LinearLayout) mRootView.findViewById(R.id.layout_duck_loading);
        mIvDuckLoad = (ImageView) mRootView.findViewById(R.id.iv_load_duck);
        mTvDuckLoadTip = (TextView) mRootView.findViewById(R.id.tv_load_duck_tip);
        mLayoutDuckLoad.setVisibility(View.GONE);
    }

    public void showDuckLoadView() {
        if (mLayoutDuckLoad == null) {
            return;
        }
        mLayoutDuckLoad.setVisibility(View.VISIBLE);
        // 拦截加载视图下方的点击
        mLayoutDuckLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        // The drawable is taken once, and only if it is an AnimationDrawable; any other image
        // shows without animation.
        if (animationDrawable == null && mIvDuckLoad.getDrawable() instanceof AnimationDrawable) {
            animationDrawable = (AnimationDrawable) mIvDuckLoad.getDrawable();
        }
        if (animationDrawable != null) {
            // The show time is reset only when the animation wasn't already running, so a repeated
            // show keeps the first time for the minimum. Without an animation, each call resets
            // it.
            if (!animationDrawable.isRunning()) {
                mShowDuckTime = System.currentTimeMillis();
            }
            animationDrawable.start();
        } else {
            mShowDuckTime = System.currentTimeMillis();
        }
    }

    /**
     * showLayout is passed through unchanged; what it means is up to the listener.
     */
    public void hideDuckLoadView(int showLayout, OnHideViewListener hideViewListener) {
        if (mLayoutDuckLoad != null) {
            mLayoutDuckLoad.setVisibility(View.GONE);
        }
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        if (hideViewListener != null) {
            hideViewListener.hideView(showLayout);
        }
    }

    /** 隐藏加载鸭: 延时 delay 毫秒, 且加载鸭至少显示 800 毫秒. */
    public void hideDelayDuckLoadView(final int showLayout, int delay, final OnHideViewListener hideViewListener) {
        if (mLayoutDuckLoad != null && mLayoutDuckLoad.getVisibility() == View.VISIBLE) {
            // Example with delay 200: shown 300 ms ago gives space 300 < 800, so time = 200 + 800
            // - 300 = 700 ms; shown 1000 ms ago gives time = 200. With a non-negative delay, the
            // hide is immediate only for delay 0 once 800 ms have passed.
            long space = System.currentTimeMillis() - mShowDuckTime;
            long time = space >= DUCK_MIN_TIME ? delay : delay + DUCK_MIN_TIME - space;
            if (time == 0) {
                hideDuckLoadView(showLayout, hideViewListener);
            } else {
                // Posted through the view, so the hide runs on the UI thread after time ms.
                mLayoutDuckLoad.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        hideDuckLoadView(showLayout, hideViewListener);
                    }
                }, time);
            }
        } else {
            // When the loading view is not visible or was never found, the hide is immediate, and
            // the listener still gets showLayout.
            hideDuckLoadView(showLayout, hideViewListener);
        }
    }

    public void initDuckFailView() {
        // Looks the id up in mRootView, so it must run after the root exists; the view starts
        // hidden.
        mLayoutDuckLoadFail = (LinearLayout) mRootView.findViewById(R.id.layout_duck_load_fail);
        mLayoutDuckLoadFail.setVisibility(View.GONE);
    }

    public void showDuckLoadFailView() {
        if (mLayoutDuckLoadFail != null) {
            mLayoutDuckLoadFail.setVisibility(View.VISIBLE);
        }
    }

    public void hideDuckLoadFialView() {
        if (mLayoutDuckLoadFail != null) {
            mLayoutDuckLoadFail.setVisibility(View.GONE);
        }
    }
}
