/*
 * Animates the inherited rounded text progress bar from its current fill to a new value over one
 * second. While the bar moves, the live centered text is hidden and drawLastText prints the target
 * value stored by the setter instead. setProg reveals the live text from its end listener, while
 * setProgWithText never reveals it and keeps printing the separate logical value it was given.
 * Each new call cancels the running animator first, so only one animation drives mCurrProgs at a
 * time.
 */
package com.zaltator.pupil.widget;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.zaltator.pupil.utils.StringUtils;

/**
 * 带线性动画的进度条
 */
public class LineProgressAnim extends LineProgressOnText {
    /**
     * The max and current last passed to a setter, printed by drawLastText while the live text is
     * hidden.
     */
    private float mPreMaxProg;
    private float mPreCurrProg;
    private ValueAnimator mValueAnimator;
    protected String mLastTextProg;
    /**
     * Set true by drawTextProg and cleared by drawLastText within the same onDraw pass, so the
     * fallback text is skipped on frames that already drew the live text.
     */
    private boolean wasDrawCurrTextProg = false;

    public LineProgressAnim(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        initVar(context, attrs);
    }

    public LineProgressAnim(final Context context) {
        this(context, null);
    }

    public LineProgressAnim(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void initVar(final Context context, final AttributeSet attrs) {
        super.initVar(context, attrs);

        // Overrides any XML value so onDraw skips the live text until an animation ends.
        isHiddenTextProg = true;
    }

    /**
     * 设置进度
     * @param max
     * @param current
     */
    public void setProg(float max, final float current) {
        isHiddenTextProg = true;
        final float preCurrProg = mCurrProgs;
        final float nowProg = current - preCurrProg;

        mPreMaxProg = max;
        mPreCurrProg = current;

        //没有任何进度的更改
        if (nowProg == 0) {
            if (mCurrProgs == 0) {
                mLastTextProg = "0" + "/" + max;
                wasDrawCurrTextProg = false;
                postInvalidate();
            }
            return;
        }

        // The max must be set before animating because updateProgress drops any frame value above
        // mMaxProgres.
        super.setMaxProgress(max);
        if(mValueAnimator != null) {
            // Listeners are removed before cancel because cancelling also fires onAnimationEnd,
            // which would reveal the live text during the new animation.
            mValueAnimator.removeAllListeners();
            mValueAnimator.cancel();
            mValueAnimator = null;
        }

        // Starting from the drawn value lets an interrupted animation continue from where the bar
        // stopped, e.g. mCurrProgs 2 and setProg(10, 6) animate 2 to 6.
        mValueAnimator = ValueAnimator.ofFloat(mCurrProgs, current);
        mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mValueAnimator.setDuration(1000);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final float animValue = (Float) valueAnimator.getAnimatedValue();

                updateProgress(animValue);
            }
        });
        mValueAnimator.start();

        mValueAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(final Animator animator) {
            }

            @Override
            public void onAnimationEnd(final Animator animator) {
                drawColorTextProg();
            }

            @Override
            public void onAnimationCancel(final Animator animator) {
            }

            @Override
            public void onAnimationRepeat(final Animator animator) {
            }
        });
    }

    /**
     * 设置进度
     * @param pxMax
     * @param pxCurrent
     * @param max
     * @param current
     */
    public void setProgWithText(float pxMax, final float pxCurrent, float max, final float current) {
        // The bar animates in pixel units while the text uses max and current; with no end
        // listener the text stays hidden and drawLastText keeps showing current / max.
        isHiddenTextProg = true;

        wasDrawCurrTextProg = false;
        mPreMaxProg = max;
        mPreCurrProg = current;
        mLastTextProg = current + "/" + max;

        super.setMaxProgress(pxMax);
        if(mValueAnimator != null) {
            mValueAnimator.removeAllListeners();
            mValueAnimator.cancel();
            mValueAnimator = null;
        }

        mValueAnimator = ValueAnimator.ofFloat(mCurrProgs, pxCurrent);
        mValueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        mValueAnimator.setDuration(1000);
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(final ValueAnimator valueAnimator) {
                final float animValue = (Float) valueAnimator.getAnimatedValue();

                updateProgress(animValue);
            }
        });
        mValueAnimator.start();
    }



    /**
     * 释放进度条的最新进度文字
     * 使动画结束才释放
     */
    public void drawColorTextProg() {
        isHiddenTextProg = false;
        postInvalidate();
    }

    @Override
    protected void drawTextProg(final Canvas canvas) {
        // Marks this frame as having drawn the live text, so drawLastText skips the fallback.
        wasDrawCurrTextProg = true;
        drawTextProg(canvas, mMaxProgres, mCurrProgs);
    }


    @Override
    protected void drawLastText(final Canvas canvas) {
        // Draws the stored target only after a setter has filled mLastTextProg and the live text
        // was not drawn this frame.
        if ((!StringUtils.strEmpty(mLastTextProg) && (!wasDrawCurrTextProg))){
            drawTextProg(canvas, mPreMaxProg, mPreCurrProg);
        }

        wasDrawCurrTextProg = false;
    }

    protected void drawTextProg(final Canvas canvas, final float maxValue, final float currValue) {
        final Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        mBaseLine = (getHeight() - fontMetrics.bottom - fontMetrics.top) / 2;

        // The casts truncate, so 6.7 of 10.0 prints "6 / 10"; this overwrites mLastTextProg with
        // the drawn string.
        mLastTextProg = (int)currValue + " / " + (int)maxValue;
        final float textLen = mTextPaint.measureText(mLastTextProg);
        final float stringLeft = (getWidth() - textLen) / 2;
        canvas.drawText(mLastTextProg, stringLeft, mBaseLine, mTextPaint);
    }
}
