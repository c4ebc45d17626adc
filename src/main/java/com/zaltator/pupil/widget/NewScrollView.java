/*
 * Passes each scroll change of this ScrollView to an optional OnScrollListener, after ScrollView's
 * own handling. Only the new vertical offset t is passed on; the horizontal offsets and the old
 * offset are dropped.
 */
package com.zaltator.pupil.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that reports its vertical scroll position to a listener.
 */
public class NewScrollView extends ScrollView {
    private OnScrollListener mScrollListener;

    public NewScrollView(Context context) {
        super(context);
    }

    public NewScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(OnScrollListener scrollListener) {
        mScrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mScrollListener != null) {
            // t is the new scrollY in pixels, which is 0 when the content is at its top.
            mScrollListener.onScrollY(t);
        }
    }

    public interface OnScrollListener {
        void onScrollY(int scrollY);
    }
}
