package com.zaltator.pupil.widget;

import android.content.Context;
import android.text.Html;
import android.widget.TextView;

/**
 * A TextView that shows html (the scored text with its coloured words).
 */
public class HtmlTextView extends TextView {

    public HtmlTextView(Context context) {
        super(context);
    }

    public void setHtml(String html) {
        setText(Html.fromHtml(html == null ? "" : html));
    }
}
