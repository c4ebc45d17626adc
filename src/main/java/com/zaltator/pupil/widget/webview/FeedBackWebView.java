/*
 * A BaseWebView subclass whose only member is the attribute constructor that layout inflation
 * needs.
 */
package com.zaltator.pupil.widget.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 意见反馈页的网页视图
 */
public class FeedBackWebView extends BaseWebView {

    public FeedBackWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
