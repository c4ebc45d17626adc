/*
 * onLayout finds the first direct ListView child once and makes this layout its scroll listener.
 * dispatchTouchEvent records the raw Y of the finger's down and latest positions without consuming
 * any event. canLoad is checked both when the finger lifts and on every list scroll callback, so a
 * fling that reaches the last row after release can still trigger loading. mIsLoading blocks
 * repeats until the caller passes false to setIsLoading, which also zeroes the recorded drag.
 */
package com.zaltator.pupil.widget;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Pull down to refresh (SwipeRefreshLayout), and pull up at the bottom of the list inside it to
 * load more: OnLoadListener.onLoad fires when the list shows its last row, the finger moved up,
 * loading is enabled and nothing is loading yet.
 */
public class SwipePullRefreshLayout extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    private final int mTouchSlop;
    private ListView mListView;
    private OnLoadListener mOnLoadListener;
    private boolean mIsLoading;
    private boolean mEnableLoad;
    private float mDownY;
    private float mLastY;

    public SwipePullRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipePullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Touch slop in pixels: the smallest upward drag that counts as pulling up.
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnLoadListener {
        void onLoad();
    }

    public void setOnLoadListener(OnLoadListener onLoadListener) {
        mOnLoadListener = onLoadListener;
    }

    public void setIsLoading(boolean isLoading) {
        mIsLoading = isLoading;
        if (!isLoading) {
            // With both values zeroed the drag distance is 0, below the slop. Scroll callbacks
            // that follow when new rows arrive therefore cannot fire another load from the old
            // gesture.
            mDownY = 0;
            mLastY = 0;
        }
    }

    public void setEnableLoad(boolean enableLoad) {
        mEnableLoad = enableLoad;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (mListView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                View child = getChildAt(i);
                if (child instanceof ListView) {
                    mListView = (ListView) child;
                    // AbsListView keeps a single scroll listener, so this replaces any listener
                    // set on the list before.
                    mListView.setOnScrollListener(this);
                    break;
                }
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = event.getRawY();
                mLastY = mDownY;
                break;
            case MotionEvent.ACTION_MOVE:
                mLastY = event.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                mLastY = event.getRawY();
                if (canLoad()) {
                    loadData();
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (canLoad()) {
            loadData();
        }
    }

    private boolean canLoad() {
        // For example, a down at rawY 900 with the finger now at 880 and a slop of 16 gives 20 >=
        // 16, which counts as an upward drag.
        return mEnableLoad && !mIsLoading && mOnLoadListener != null && isBottom()
                && mDownY - mLastY >= mTouchSlop;
    }

    private boolean isBottom() {
        return mListView != null && mListView.getAdapter() != null && mListView.getAdapter().getCount() > 0
                && mListView.getLastVisiblePosition() == mListView.getAdapter().getCount() - 1;
    }

    private void loadData() {
        // Set before onLoad, so scroll callbacks raised while the listener adds rows see a load in
        // progress.
        mIsLoading = true;
        mOnLoadListener.onLoad();
    }
}
