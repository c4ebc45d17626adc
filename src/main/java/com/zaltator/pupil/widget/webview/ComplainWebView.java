/*
 * A BaseWebView subclass that adds only the constructor used when inflating from layout XML.
 */
package com.zaltator.pupil.widget.webview;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 投诉页的网页视图
 */
public class ComplainWebView extends BaseWebView {

    public ComplainWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
