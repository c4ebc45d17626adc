/*
 * A BaseWebView subclass that adds nothing but the constructor layout inflation calls with
 * attributes.
 */
package com.zaltator.pupil.widget.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 评价页的网页视图
 */
public class CommentWebView extends BaseWebView {

    public CommentWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
