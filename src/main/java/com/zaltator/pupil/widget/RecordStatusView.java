/*
 * A recording control that rebuilds its children for one of five states: attempts untouched, some
 * attempts used, attempts used up, recording, and scoring. Each public status setter stores the
 * state and calls init, which clears the children, runs the matching builder and requests layout.
 * Each builder adds an 80dp image plus a caption and then records the total size in mViewWidth and
 * mViewHeight, which onMeasure reports instead of LinearLayout's own result. Clicks on the start
 * or stop image are forwarded to the single OnRecordClickListener, if one is set.
 */
package com.zaltator.pupil.widget;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.utils.DisplayUtils;

public class RecordStatusView extends LinearLayout {

    private Context mContext;

    /**
     * Starts in the used-up state, so a newly constructed view shows that layout until a status
     * setter is called.
     */
    private int mCurrentStatus = STATUS_RECORD_COUNT_NOT;
    /**
     * Number of attempts already used; only the some-used builder reads it, to show
     * RECORD_COUNT_MAX minus this value.
     */
    private int mCurrentRecordCount = 0;
    /**
     * State codes compared in init; the values only need to be distinct.
     */
    private static final int STATUS_RECORD_COUNT_MAX = 1;
    private static final int STATUS_RECORD_COUNT_HAS = 2;
    private static final int STATUS_RECORD_COUNT_NOT = 3;
    private static final int STATUS_RECORD_ING = 4;
    private static final int STATUS_RECORD_POINT = 5;

    private int mTopMargin = DisplayUtils.dp2Px(8);

    /**
     * Written by whichever builder ran last and read by onMeasure, so the size always matches the
     * current state.
     */
    private int mViewWidth;
    private int mViewHeight;

    public static final int RECORD_COUNT_MAX = 5;
    private static final String STR_1 = "点击录音";
    private static final String STR_2_1 = "重新录音";
    /**
     * The builder colours the text from index 3 onward, which relies on %s coming right after the
     * three-character prefix.
     */
    private static final String STR_2_2 ="你还有%s\u6b21机会哦";
    private static final String STR_3 = "重录机会已用完哦";
    private static final String STR_4 = "录音中，点击结束";
    private static final String STR_5 = "评分中，稍等哦";

    public RecordStatusView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // Runs with the default state, so every constructor ends with the children built.
        init();
    }

    public RecordStatusView(Context context) {
        // Chains to the two-argument constructor, which passes 0 as defStyleAttr so all three
        // constructors reach init.
        this(context, null);
    }

    public RecordStatusView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The superclass pass is still needed so each child is measured and can be laid out; only
        // the reported size of this view is replaced.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        setMeasuredDimension(mViewWidth, mViewHeight);
    }

    private void init() {
        // Children are rebuilt from scratch on every state change, so old views, listeners and
        // animations are dropped.
        removeAllViews();
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_HORIZONTAL);
        if (mCurrentStatus == STATUS_RECORD_COUNT_MAX) {
            setRecordCountMaxView();
        } else if (mCurrentStatus == STATUS_RECORD_COUNT_HAS) {
            setRecordCountHasView();
        } else if (mCurrentStatus == STATUS_RECORD_COUNT_NOT) {
            setRecordCountNotView();
        } else if (mCurrentStatus == STATUS_RECORD_ING) {
            setRecordIngView();
        } else if (mCurrentStatus == STATUS_RECORD_POINT) {
            setRecordPointView();
        }

        requestLayout();
    }

    private void setRecordCountMaxView() {

        int ivWidth = DisplayUtils.dp2Px(80);
        int ivHeight = DisplayUtils.dp2Px(80);

        ImageView iv = new ImageView(mContext);
        addView(iv);
        iv.setImageResource(R.drawable.selector_record_start);
        // Layout params are set after addView because addView gives the child default LinearLayout
        // params, which setLinearLayoutParams casts and edits; called before addView,
        // getLayoutParams would return null.
        setLinearLayoutParams(iv, ivWidth, ivHeight, 0);
        iv.setEnabled(true);
        setOnClick(iv);

        TextView tv = getTextView(STR_1);
        addView(tv);
        // Zero is an UNSPECIFIED measure spec, so the caption is measured at its natural
        // single-line size before its params are fixed.
        tv.measure(0, 0);
        int tvWidth = tv.getMeasuredWidth();
        int tvHeight = tv.getMeasuredHeight();
        setLinearLayoutParams(tv, tvWidth, tvHeight, mTopMargin);

        mViewWidth = Math.max(ivWidth, tvWidth);
        // Height is the image, the top margin and the caption counted twice; width is the wider of
        // image and caption.
        mViewHeight = ivHeight + tvHeight * 2 + mTopMargin;
    }

    private void setRecordCountHasView() {

        int ivWidth = DisplayUtils.dp2Px(80);
        int ivHeight = DisplayUtils.dp2Px(80);

        /** 录音按钮 **/
        ImageView iv = new ImageView(mContext);
        addView(iv);
        iv.setImageResource(R.drawable.selector_record_start);
        setLinearLayoutParams(iv, ivWidth, ivHeight, 0);
        iv.setEnabled(true);
        setOnClick(iv);

        /** “重新录音” **/
        TextView tv1 = getTextView(STR_2_1);
        addView(tv1);
        tv1.measure(0, 0);
        int tv1Width = tv1.getMeasuredWidth();
        int tv1Height = tv1.getMeasuredHeight();
        setLinearLayoutParams(tv1, tv1Width, tv1Height, mTopMargin);

        /** “你还有%s次机会哦” **/
        String hasCountStr = "" + (RECORD_COUNT_MAX - mCurrentRecordCount);
        String str = String.format(STR_2_2, hasCountStr);
        TextView tv2 = getTextView(str);
        addView(tv2);
        SpannableString spannable = new SpannableString(str);
        // The span is applied to a separate SpannableString and then set on tv2, replacing the
        // plain text getTextView set.
        spannable.setSpan(new ForegroundColorSpan(0xff43cb75), 3, 3 + hasCountStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv2.setText(spannable);
        tv2.measure(0, 0);
        int tv2Width = tv2.getMeasuredWidth();
        int tv2Height = tv2.getMeasuredHeight();
        setLinearLayoutParams(tv2, tv2Width, tv2Height, 0);

        mViewWidth = Math.max(ivWidth, tv2Width);
        // Width comes from the image and the second caption only, not the first.
        mViewHeight = ivHeight + tv1Height + tv2Height + mTopMargin;
    }

    private void setRecordCountNotView() {

        int ivWidth = DisplayUtils.dp2Px(80);
        int ivHeight = DisplayUtils.dp2Px(80);

        /** 录音按钮 **/
        ImageView iv = new ImageView(mContext);
        addView(iv);
        iv.setImageResource(R.mipmap.ic_record_start_disable);
        setLinearLayoutParams(iv, ivWidth, ivHeight, 0);
        // The disabled-look image gets no click listener, so nothing is forwarded in this state.
        iv.setEnabled(true);

        /** “重录机会已用完” **/
        TextView tv = getTextView(STR_3);
        addView(tv);
        tv.measure(0, 0);
        int tvWidth = tv.getMeasuredWidth();
        int tvHeight = tv.getMeasuredHeight();
        setLinearLayoutParams(tv, tvWidth, tvHeight, mTopMargin);

        mViewWidth = Math.max(ivWidth, tvWidth);
        mViewHeight = ivHeight + tvHeight * 2 + mTopMargin;
    }

    private void setRecordIngView() {
        // The wave background spans 375dp and sets the width of the whole view in this state.
        int width = DisplayUtils.dp2Px(375);
        int height = DisplayUtils.dp2Px(80);
        int ivWidth = DisplayUtils.dp2Px(80);
        int ivHeight = DisplayUtils.dp2Px(80);

        FrameLayout frameLayout = new FrameLayout(mContext);
        addView(frameLayout);
        setLinearLayoutParams(frameLayout, width, height, 0);

        ImageView ivBg = new ImageView(mContext);
        frameLayout.addView(ivBg);
        ivBg.setImageResource(R.drawable.animation_record_wave);
        setFrameLayoutParams(ivBg, width, height);
        // The cast holds only while animation_record_wave is an animation-list drawable; start
        // makes the frames run as soon as the view is built.
        AnimationDrawable animationDrawable = (AnimationDrawable)ivBg.getDrawable();
        animationDrawable.start();

        ImageView iv = new ImageView(mContext);
        frameLayout.addView(iv);
        iv.setImageResource(R.drawable.selector_record_stop);
        // Both images are centred horizontally in the frame, so the 80dp stop button sits over the
        // middle of the wave.
        setFrameLayoutParams(iv, ivWidth, ivHeight);

        setOnClick(iv);

        /** “录音中，点击结束” **/
        TextView tv = getTextView(STR_4);
        addView(tv);
        tv.measure(0, 0);
        int tvWidth = tv.getMeasuredWidth();
        int tvHeight = tv.getMeasuredHeight();
        setLinearLayoutParams(tv, tvWidth, tvHeight, mTopMargin);

        mViewWidth = width;
        mViewHeight = height + tvHeight * 2 + mTopMargin;
    }

    private void setRecordPointView() {

        int ivWidth = DisplayUtils.dp2Px(80);
        int ivHeight = DisplayUtils.dp2Px(80);

        ImageView iv = new ImageView(mContext);
        addView(iv);
        iv.setImageResource(R.drawable.animation_record_point);
        setLinearLayoutParams(iv, ivWidth, ivHeight, 0);
        // Disabled and given no click listener, so the view ignores taps while scoring.
        iv.setEnabled(false);
        AnimationDrawable animationDrawable = (AnimationDrawable)iv.getDrawable();
        animationDrawable.start();

        TextView tv = getTextView(STR_5);
        addView(tv);
        tv.measure(0, 0);
        int tvWidth = tv.getMeasuredWidth();
        int tvHeight = tv.getMeasuredHeight();
        setLinearLayoutParams(tv, tvWidth, tvHeight, mTopMargin);

        mViewWidth = Math.max(ivWidth, tvWidth);
        mViewHeight = ivHeight + tvHeight * 2 + mTopMargin;
    }


    /*********************************************************************************
     * UI helpers
     *********************************************************************************/
    private TextView getTextView(String str) {
        TextView tv = new TextView(mContext);
        // Every caption uses 14sp text in white at about 70% alpha.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tv.setTextColor(0xb3ffffff);
        tv.setText(str);
        return tv;
    }

    private void setLinearLayoutParams(View view, int width, int height, int topMarin) {
        // Requires the view to be already added to a LinearLayout so its params are of this type.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.topMargin = topMarin;
        view.setLayoutParams(lp);
    }

    private void setFrameLayoutParams(View view, int width, int height) {
        // Same requirement, but the view must already be a child of a FrameLayout.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)view.getLayoutParams();
        lp.width = width;
        lp.height = height;
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        view.setLayoutParams(lp);
    }


    /*********************************************************************************
     * Listener
     *********************************************************************************/
    private void setOnClick(ImageView iv) {
        iv.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checked on each click, since the listener may be set or replaced after the views
                // were built.
                if (recordClickListener != null) {
                    recordClickListener.onClick();
                }
            }
        });
    }

    private OnRecordClickListener recordClickListener;

    /**
     * A class with an empty onClick, not an interface, so callers override only what they need.
     */
    public static class OnRecordClickListener {
        public void onClick() {
        }
    }

    /**
     * Maps a count of used attempts to a state: 0 or less means none used, 5 or more means none
     * left, and for example 3 shows the some-used view with 2 remaining.
     */
    public void setRecordCount(int currentCount) {
        if (currentCount <= 0) {
            setRecordCountMaxStatus();
        } else if (currentCount >= RECORD_COUNT_MAX) {
            setRecordCountNotStatus();
        } else {
            setRecordCountHasStatus(currentCount);
        }
    }

    /** 还能录，却没有录得时候 **/
    public void setRecordCountMaxStatus() {
        mCurrentStatus = STATUS_RECORD_COUNT_MAX;
        init();
    }

    /** 录了，还能录 **/
    public void setRecordCountHasStatus(int count) {
        mCurrentStatus = STATUS_RECORD_COUNT_HAS;
        // Out-of-range counts are clamped to RECORD_COUNT_MAX, which makes the caption show 0
        // remaining.
        mCurrentRecordCount = (count < 0 || count >= RECORD_COUNT_MAX) ? RECORD_COUNT_MAX : count;
        init();
    }

    /** 录了次数，已用完 **/
    public void setRecordCountNotStatus() {
        mCurrentStatus = STATUS_RECORD_COUNT_NOT;
        init();
    }

    /** 正在录 **/
    public void setRecordIngStatus() {
        // isRecording reports true from here until another setter changes the state.
        mCurrentStatus = STATUS_RECORD_ING;
        init();
    }

    /**
     * 评分中
     */
    public void setRecordPointStatus(){
        mCurrentStatus = STATUS_RECORD_POINT;
        init();
    }
    public void setOnRecordClickListener(OnRecordClickListener listener) {
        this.recordClickListener = listener;
    }

    public boolean isRecording() {
        return mCurrentStatus == STATUS_RECORD_ING;
    }

    public boolean isRecordPoint(){
        return mCurrentStatus == STATUS_RECORD_POINT;
    }
}
