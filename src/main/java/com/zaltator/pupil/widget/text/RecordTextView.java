/*
 * Shows a reading text block for recitation and read-along practice: a bold original line,
 * optionally recoloured from HTML, followed by optional phonics and translation lines, all centred
 * in widths derived from the screen. The text and style setters only store values. Nothing is
 * rebuilt until one of the setMode methods runs init, which discards every child view and builds
 * the layout again for the current mode. Read-along and closed recitation share one layout, and
 * closed recitation only adds a top margin. Open recitation builds that layout, then stacks a
 * frame on top whose shelter view covers the original line, growing over 200 ms unless the mode
 * was already open.
 */
package com.zaltator.pupil.widget.text;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.widget.HtmlTextView;

public class RecordTextView extends FrameLayout {

    private static final String LOG_TAG = "RecordTextView";
    /**
     * Mode codes compared in init and setReadReciteCloseView. The default is READ_MODE_REPEAT, so
     * a newly built view uses the read-along layout with no top margin.
     */
    private static final int READ_MODE_RECITE_CLOSE = 1;//背诵模式
    private static final int READ_MODE_RECITE_OPEN = 2;//背诵模式
    private static final int READ_MODE_REPEAT = 3; //跟读模式

    private Context mContext;

    private int mCurrentReadMode = READ_MODE_REPEAT;

    /**
     * These text fields are never null, because each setter turns null or empty input into an
     * empty string. Later emptiness checks on them decide which rows are added.
     */
    private String mReadTextOriginal = "";
    private String mReadTextColor = ""; //带有颜色的 文本
    private String mReadTextTranslate = "";
    private String mReadTextPhonics = "";

    /**
     * Pixel values from DisplayUtils. The two width starting values are replaced on every init
     * call with widths computed from the current display.
     */
    private int topMargin = DisplayUtils.dp2Px(16);
    private int mTotalWidth = DisplayUtils.dp2Px(343);
    private int mViewWidth = DisplayUtils.dp2Px(327);
    private int mOriginalColor = Color.WHITE;
    private int mOriginalSize = 24;

    /**
     * Pixel height given to the original line, computed by getLineHeight in
     * setReadReciteCloseView. Open recitation mode reuses it as the basis of the shelter height,
     * so both must come from the same build.
     */
    private int mOriginalTextHeight;

    public RecordTextView(@NonNull Context context) {
        this(context, null);
    }

    public RecordTextView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordTextView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;

        // Builds the view at once, so an empty read-along layout exists before any text is set.
        init();
    }

    /**
     * Default rebuild path; in open recitation mode it animates the shelter.
     */
    private void init() {
        init(true);
    }

    private void init(boolean isRunAnim) {
        // Every rebuild starts with no children, so switching modes never leaves views from the
        // previous mode behind.
        removeAllViews();

        int screenWidth = DisplayUtils.getDisplayWidth();
        // Outer width is the screen width minus 24dp and text width is the screen width minus
        // 32dp. On a 360dp-wide screen that gives 336dp and 328dp, leaving 4dp on each side of the
        // text inside the container.
        mTotalWidth = screenWidth - DisplayUtils.dp2Px(24);
        mViewWidth = screenWidth - DisplayUtils.dp2Px(32);

        // Any other mode value builds nothing and leaves the view empty.
        if (mCurrentReadMode == READ_MODE_RECITE_CLOSE || mCurrentReadMode == READ_MODE_REPEAT) {
            setReadReciteCloseView();
        } else if (mCurrentReadMode == READ_MODE_RECITE_OPEN) {
            setReadModeReciteOpenView(isRunAnim);
        }

        requestLayout();
    }

    private void setReadReciteCloseView() {
        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setGravity(Gravity.CENTER_HORIZONTAL);
        // The child is added before its layout params are read. addView fills in default
        // FrameLayout params, so getLayoutParams is non-null and the cast holds; the same order is
        // used for every child below.
        addView(linearLayout);

        FrameLayout.LayoutParams linearLayoutLp = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        linearLayoutLp.width = mTotalWidth;
        linearLayoutLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Both recitation modes push the block down by topMargin, leaving room for the strip drawn
        // above it in open mode. Read-along mode keeps the text at the very top.
        if (mCurrentReadMode == READ_MODE_RECITE_CLOSE || mCurrentReadMode == READ_MODE_RECITE_OPEN) {
            linearLayoutLp.topMargin = topMargin;
        }
        linearLayout.setLayoutParams(linearLayoutLp);

        HtmlTextView tvOriginal = new HtmlTextView(mContext);
        linearLayout.addView(tvOriginal);

        tvOriginal.setTextSize(TypedValue.COMPLEX_UNIT_SP, mOriginalSize);
        tvOriginal.setTextColor(mOriginalColor);
        tvOriginal.setGravity(Gravity.CENTER_HORIZONTAL);
        tvOriginal.setText(mReadTextOriginal);
        tvOriginal.setTypeface(Typeface.DEFAULT_BOLD);

        // Height is measured from the plain original text and set as a fixed height rather than
        // wrap_content, so that the shelter can be sized to match it.
        mOriginalTextHeight = getLineHeight(tvOriginal, mReadTextOriginal, mViewWidth);
        LinearLayout.LayoutParams tvOriginalLp = (LinearLayout.LayoutParams) tvOriginal.getLayoutParams();
        tvOriginalLp.width = mViewWidth;
        tvOriginalLp.height = mOriginalTextHeight;
        // The 12dp gap below the original line appears only when a phonics or translation row
        // follows it.
        if (!StringUtils.strEmpty(mReadTextPhonics) || !StringUtils.strEmpty(mReadTextTranslate)) {
            tvOriginalLp.bottomMargin = DisplayUtils.dp2Px(12);
        }
        tvOriginal.setLayoutParams(tvOriginalLp);

        // Coloured HTML, when present, replaces the plain text set above, but the plain text still
        // decided the measured height.
        if (!StringUtils.strEmpty(mReadTextColor)) {
            tvOriginal.setHtml(mReadTextColor);
        }

        // The phonics row comes before the translation row. Each row is added only when its text
        // is non-empty, and each wraps its own height at 16sp in white.
        if (!StringUtils.strEmpty(mReadTextPhonics)) {
            TextView tvTranslate = new TextView(mContext);
            linearLayout.addView(tvTranslate);
            tvTranslate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvTranslate.setTextColor(Color.WHITE);
            tvTranslate.setGravity(Gravity.CENTER);
            tvTranslate.setText(mReadTextPhonics);

            LinearLayout.LayoutParams tvTranslateLp = (LinearLayout.LayoutParams) tvTranslate.getLayoutParams();
            tvTranslateLp.width = mViewWidth;
            tvTranslateLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tvTranslate.setLayoutParams(tvTranslateLp);
        }

        if (!StringUtils.strEmpty(mReadTextTranslate)) {
            TextView tvTranslate = new TextView(mContext);
            linearLayout.addView(tvTranslate);
            tvTranslate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            tvTranslate.setTextColor(Color.WHITE);
            tvTranslate.setGravity(Gravity.CENTER);
            tvTranslate.setText(mReadTextTranslate);

            LinearLayout.LayoutParams tvTranslateLp = (LinearLayout.LayoutParams) tvTranslate.getLayoutParams();
            tvTranslateLp.width = mViewWidth;
            tvTranslateLp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tvTranslate.setLayoutParams(tvTranslateLp);
        }
    }

    /**
     * Open recitation first builds the normal recitation layout, then adds this frame last so that
     * it draws above the text.
     */
    private void setReadModeReciteOpenView(boolean isRunAnim) {
        setReadReciteCloseView();

        FrameLayout frameLayout = new FrameLayout(mContext);
        addView(frameLayout);

        FrameLayout.LayoutParams frameLayoutLp = (FrameLayout.LayoutParams) frameLayout.getLayoutParams();
        frameLayoutLp.width = mTotalWidth;
        // Frame height is the text height plus topMargin, equal to the text's top margin plus its
        // height, so the frame ends at the bottom edge of the original line.
        frameLayoutLp.height = mOriginalTextHeight + topMargin;
        frameLayoutLp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        frameLayout.setLayoutParams(frameLayoutLp);

        View view1 = new View(mContext);
        Drawable drawable1 = ContextCompat.getDrawable(mContext, R.drawable.shape_record_top_bg);
        view1.setBackground(drawable1);
        frameLayout.addView(view1);

        ViewGroup.LayoutParams p = view1.getLayoutParams();
        FrameLayout.LayoutParams view1Lp = (FrameLayout.LayoutParams) p;
        view1Lp.width = mTotalWidth;
        // Strip of height topMargin across the full outer width, filling the space above the text.
        view1Lp.height = topMargin;
        view1Lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        view1.setLayoutParams(view1Lp);

        View view2 = new View(mContext);
        Drawable drawable2 = ContextCompat.getDrawable(mContext, R.drawable.shape_record_top_shelter_bg);
        view2.setBackground(drawable2);
        frameLayout.addView(view2);

        ViewGroup.LayoutParams p2 = view2.getLayoutParams();
        FrameLayout.LayoutParams view2Lp = (FrameLayout.LayoutParams) p2;
        view2Lp.width = mViewWidth;
        // The shelter starts at zero height, topMargin/2 from the top. At its full height of
        // mOriginalTextHeight + topMargin/2, its bottom reaches topMargin + mOriginalTextHeight,
        // the bottom of the original line. With a 90px line and a 48px topMargin, it spans from
        // 24px to 138px.
        view2Lp.height = 0;
        view2Lp.topMargin = topMargin / 2;
        view2Lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        view2.setLayoutParams(view2Lp);

        View view3 = new View(mContext);
        Drawable drawable3 = ContextCompat.getDrawable(mContext, R.drawable.shape_record_top_shelter_shadow_bg);
        view3.setBackground(drawable3);
        frameLayout.addView(view3);

        ViewGroup.LayoutParams p3 = view3.getLayoutParams();
        FrameLayout.LayoutParams view3Lp = (FrameLayout.LayoutParams) p3;
        // Shadow band 4dp high at the same top offset as the shelter, added after it and so drawn
        // over its top edge.
        view3Lp.width = mViewWidth;
        view3Lp.height = DisplayUtils.dp2Px(4);
        view3Lp.topMargin = topMargin / 2;
        view3Lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        view3.setLayoutParams(view3Lp);

        // Without animation, which happens when open mode is set again while already open, the
        // shelter gets its full height at once.
        if (!isRunAnim) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view2.getLayoutParams();
            lp.height = mOriginalTextHeight + topMargin / 2;
            view2.setLayoutParams(lp);
        } else {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            valueAnimator.setDuration(200);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float val = (float) animation.getAnimatedValue();
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view2.getLayoutParams();
                    // Height scales linearly with the animated fraction. With a full height of
                    // 114px, a fraction of 0.5 gives 57px, and a fraction of 1.0 gives the full
                    // 114px.
                    lp.height = (int) ((mOriginalTextHeight + topMargin / 2) * val);
                    view2.setLayoutParams(lp);
                }
            });
            valueAnimator.start();
        }
    }

    /**
     * Estimates the pixel height of text wrapped to tvViewWidth from its single-line paint width
     * and font height. Integer division plus one gives the line count; if the last line would fill
     * more than 80% of the width, one more line is added. Width 560 in 300 gives 2 lines with a
     * remainder of 260, which exceeds 240, so 3 lines; width 700 gives 3 lines with a remainder of
     * 100, so it stays at 3. The result is the line count times the rounded bottom-to-top font
     * height.
     */
    private int getLineHeight(TextView tv, String text, int tvViewWidth) {
        TextPaint paint = tv.getPaint();
        int textWidth = (int) (paint.measureText(text) + 0.5f);
        Paint.FontMetrics fontMetrics = paint.getFontMetrics();
        int fontHeight = Math.abs((int) (fontMetrics.bottom - fontMetrics.top + 0.5f));

        int line = (int) (textWidth / tvViewWidth + 1);
        if (((textWidth - (line - 1) * tvViewWidth)) > tvViewWidth * 0.8f) {
            line++;
        }

        return line * fontHeight;
    }

    /**
     * 背诵模式（关闭遮挡）
     */
    public void setModeReciteClose() {
        mCurrentReadMode = READ_MODE_RECITE_CLOSE;
        init();
    }

    /**
     * 设置背诵模式
     */
    public void setModeReciteOpen() {
        // Calling this while already open rebuilds the view without the grow animation; switching
        // into open mode from another mode animates the shelter.
        if (mCurrentReadMode == READ_MODE_RECITE_OPEN) {
            // 直接显示
            init(false);
        } else {
            // 加载动画显示
            mCurrentReadMode = READ_MODE_RECITE_OPEN;
            init();
        }
    }

    /**
     * 跟读模式
     */
    public void setModeRepeat() {
        mCurrentReadMode = READ_MODE_REPEAT;
        init();
    }

    /**
     * 设置 文本
     *
     * @param readTextOriginal 原始文本显示
     */
    public void setReadTextOriginal(String readTextOriginal) {
        // Text setters store text only; call a setMode method afterwards to rebuild the views with
        // it.
        mReadTextOriginal = StringUtils.strEmpty(readTextOriginal) ? "" : readTextOriginal;
    }

    /**
     * 设置颜色格式的 文本
     *
     * @param readTextColor 颜色文本内容
     */
    public void setReadTextColor(String readTextColor) {
        mReadTextColor = StringUtils.strEmpty(readTextColor) ? "" : readTextColor;
    }

    /**
     * 设置 翻译
     *
     * @param readTextTranslate 翻译文本
     */
    public void setReadTextTranslate(String readTextTranslate) {
        mReadTextTranslate = StringUtils.strEmpty(readTextTranslate) ? "" : readTextTranslate;
    }

    /**
     * 设置音标
     *
     * @param readTextPhonics 音标文本
     */
    public void setReadTextPhonics(String readTextPhonics) {
        mReadTextPhonics = StringUtils.strEmpty(readTextPhonics) ? "" : readTextPhonics;
    }

    /**
     * 设置 原文本字体颜色 默认白色
     *
     * @param originalColor 原始文本字体颜色
     */
    public void setOriginalColor(int originalColor) {
        // Style setters also take effect only at the next setMode call.
        this.mOriginalColor = originalColor;
    }

    /**
     * 设置 原文显示的字体大小
     *
     * @param originalSize 字体大小
     */
    public void setOriginalSize(int originalSize) {
        // Size is applied in sp units.
        this.mOriginalSize = originalSize;
    }
}
