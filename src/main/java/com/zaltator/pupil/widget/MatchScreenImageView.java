/*
 * Sizes an ImageView from its drawable. The width is mMinWidth when it is positive, otherwise the
 * drawable's intrinsic width, and the height keeps the drawable's aspect ratio; FIT_XY stretches
 * the image into exactly that box. Clicks reach the optional ViewClickListener through a click
 * listener installed once in the constructor.
 */
package com.zaltator.pupil.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * Shows its image mMinWidth wide (the screen width), the height following the image's aspect
 * ratio; a tap is reported to the ViewClickListener.
 */
public class MatchScreenImageView extends ImageView {
    private int mMinWidth;
    private ViewClickListener mViewClickListener;

    public MatchScreenImageView(Context context) {
        this(context, null);
    }

    public MatchScreenImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MatchScreenImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.FIT_XY);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mViewClickListener != null) {
                    mViewClickListener.onViewClick(v);
                }
            }
        });
    }

    public void setmMinWidth(int minWidth) {
        mMinWidth = minWidth;
        // Asks for a new measure so the new width takes effect.
        requestLayout();
    }

    public void setViewClickListener(ViewClickListener viewClickListener) {
        mViewClickListener = viewClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Drawable drawable = getDrawable();
        // A drawable with no intrinsic size reports -1, as colour drawables do, and so gives no
        // ratio; in that case ImageView's own measuring is kept.
        if (drawable == null || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        int width = mMinWidth > 0 ? mMinWidth : drawable.getIntrinsicWidth();
        // Integer math truncates: a width of 1080 with an 800×600 image gives 1080*600/800 = 810.
        // The parent's measure specs are not consulted here.
        int height = width * drawable.getIntrinsicHeight() / drawable.getIntrinsicWidth();
        setMeasuredDimension(width, height);
    }

    public interface ViewClickListener {
        void onViewClick(View view);
    }
}
