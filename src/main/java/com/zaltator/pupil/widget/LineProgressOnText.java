/*
 * Draws a pill-shaped progress bar with centered progress text and an optional square border.
 * onDraw draws the unfilled rounded part, then the filled rounded part, then the text unless
 * isHiddenTextProg is set, then the drawLastText hook (empty here) and the border. initVar loads
 * colors, text size, border and the hidden flag from styled attributes, and initData builds the
 * paints from those values, so initVar must run first. updateProgress stores a value only when it
 * does not exceed mMaxProgres, and getProg turns it into the fraction the drawing uses. Colors,
 * text style, border and progress are saved to and restored from a Bundle.
 */
package com.zaltator.pupil.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.View;

import com.zaltator.pupil.R;
import com.zaltator.pupil.utils.DisplayUtils;

/**
 * 圆角矩形带文本的进度条
 */
public class LineProgressOnText extends View {
    protected Paint mProgPaint;
    /**
     * 带有文本显示的画笔
     */
    protected Paint mTextPaint;
    protected int mTextColor;
    /**
     * 文本大小
     */
    protected float mTextSize;

    /**
     * When true, onDraw skips drawTextProg; subclasses toggle it.
     */
    protected boolean isHiddenTextProg;

    protected int mProgColor;
    protected int mUnProgColor;
    protected float mMaxProgres;
    protected float mCurrProgs;

    //绘制边框的画笔
    protected Paint mBorderPaint;
    //边框的颜色
    protected int mBorderColor;
    //边框宽度，大于0表示需要绘制边框
    protected float mBorderWidth;
    //基线
    protected float mBaseLine;

    public LineProgressOnText(final Context context) {
        this(context, null);
    }

    public LineProgressOnText(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgressOnText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // Subclass overrides of initVar also run from here, before any subclass field
        // initializers.
        initVar(context, attrs);
        initData();
    }

    protected void initData() {
        //进度条画笔
        mProgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgPaint.setStyle(Paint.Style.FILL);

        mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mTextPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(mTextColor);
        mTextPaint.setTextSize(mTextSize);

        // The border paint is created only for a positive width; onDraw uses it under the same
        // check.
        if (mBorderWidth > 0) {
            mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mBorderPaint.setStyle(Paint.Style.STROKE);
            mBorderPaint.setStrokeWidth(mBorderWidth);
            mBorderPaint.setColor(mBorderColor);
        }
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    protected void initVar(final Context context, final AttributeSet attrs) {
        // Attributes are read by index within the LineProgressOnText styleable; the text size
        // defaults to 18 dp in pixels.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineProgressOnText);
        mProgColor = ta.getColor(3, Color.RED);
        mUnProgColor = ta.getColor(6, Color.MAGENTA);
        mTextColor = ta.getColor(4, 0xffff8c00);
        mTextSize = ta.getDimension(5, DisplayUtils.dp2Px(18.0F));

        mBorderWidth = ta.getDimension(1, -1);
        mBorderColor = ta.getColor(0, 0xff7cfc00);

        isHiddenTextProg = ta.getBoolean(2, false);
        ta.recycle();
    }

    public void setMaxProgress(final float max) {
        mMaxProgres = max;
    }

    public void updateProgress(final float currentProgres) {
        // Values above the max are dropped with no redraw; negative values are accepted.
        if (currentProgres > mMaxProgres) {
        } else {
            mCurrProgs = currentProgres;
            postInvalidate();
        }
    }

    public void initProgress(final float max, final float current) {
        setMaxProgress(max);
        updateProgress(current);
    }

    public float getProg() {
        float progres = 0;
        // A max of zero or less yields 0 instead of dividing by it.
        if (mMaxProgres > 0) {
            progres = mCurrProgs/mMaxProgres;
        }
        return progres;
    }

    @Override
    protected void onDraw(final Canvas canvas) {
        super.onDraw(canvas);

        mProgPaint.setColor(mUnProgColor);
        final float prog = getProg();
        //半径大小
        final float radius = getHeight() * 0.5f;
        //进度线的位置
        final float progWidth = getWidth() * prog;

        RectF rection = new RectF();
        // The unfilled shape starts one diameter left of the fill edge so its rounded left end
        // sits under the filled shape; e.g. width 200, height 20 and progress 0.5 give radius 10,
        // a fill up to 100 and an unfilled part from 80 to 200.
        if (prog > 0) {
            rection.left = progWidth - radius * 2.0f;
            if (rection.left < 0) {
                rection.left = 0;
            }
        } else {
            rection.left = 0;
        }
        rection.top = 0;
        rection.right = getWidth();
        rection.bottom = getHeight();
        canvas.drawRoundRect(rection, radius, radius, mProgPaint);

        // The filled shape is drawn second so it covers the overlapping end of the unfilled one.
        mProgPaint.setColor(mProgColor);
        rection.left = 0;
        rection.top = 0;
        rection.right = progWidth;
        rection.bottom = getHeight();
        canvas.drawRoundRect(rection, radius, radius, mProgPaint);


        if (!isHiddenTextProg) {
            drawTextProg(canvas);
        }

        // The hook runs after the optional text so a subclass can tell whether the text was drawn
        // in this pass.
        drawLastText(canvas);

        if (mBorderWidth > 0) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mBorderPaint);
        }
    }

    protected void drawLastText(Canvas canvas) {

    }

    protected void drawTextProg(Canvas canvas) {
        final Paint.FontMetrics fontMetrics = mTextPaint.getFontMetrics();
        // fontMetrics.top is negative, so this baseline centers the text vertically within the
        // view height.
        mBaseLine = (getHeight() - fontMetrics.bottom - fontMetrics.top) / 2;

        // Float concatenation prints decimals, e.g. "3.0 / 10.0".
        final String textProg = mCurrProgs + " / " + mMaxProgres;
        final float textLen = mTextPaint.measureText(textProg);
        final float stringLeft = (getWidth() - textLen) / 2;
        canvas.drawText(textProg, stringLeft, mBaseLine, mTextPaint);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("mProgColor", mProgColor);
        bundle.putInt("mUnProgColor", mUnProgColor);

        bundle.putFloat("mTextSize", mTextSize);
        bundle.putInt("mTextColor", mTextColor);

        bundle.putFloat("mBorderWidth", mBorderWidth);
        bundle.putInt("mBorderColor", mBorderColor);

        bundle.putFloat("mMaxProgres", mMaxProgres);
        bundle.putFloat("mCurrProgs", mCurrProgs);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(final Parcelable state) {
        if (state instanceof Bundle) {
            final Bundle bundle = (Bundle) state;
            mProgColor = bundle.getInt("mProgColor", Color.RED);
            mUnProgColor = bundle.getInt("mUnProgColor", Color.MAGENTA);

            // The text size and color are restored, but isHiddenTextProg is not saved and keeps
            // its current value.
            mTextSize = bundle.getFloat("mTextSize", DisplayUtils.dp2Px(18.0F));
            mTextColor = bundle.getInt("mTextColor", 0xffff8c00);

            mBorderWidth = bundle.getFloat("mBorderWidth", -1);
            mBorderColor = bundle.getInt("mBorderColor", 0xff7cfc00);

            mMaxProgres = bundle.getFloat("mMaxProgres", 0);
            mCurrProgs = bundle.getFloat("mCurrProgs", 0);

            // The paints are rebuilt so the restored text and border values take effect.
            initData();

            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
            return;
        }
        super.onRestoreInstanceState(state);
    }
}
