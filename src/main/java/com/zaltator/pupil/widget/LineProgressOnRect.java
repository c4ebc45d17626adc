/*
 * Draws a plain rectangular progress bar: the whole view is filled with the unprogressed color,
 * then a left-aligned rectangle in the progress color covers the fraction mCurrProgs / mMaxProgres
 * of the width. Colors and an optional border come from styled attributes in initVar, and initData
 * builds the paints from them, so initVar must run first. Progress is set through setMaxProgress
 * and updateProgress, and colors, border and progress survive state saving through a Bundle.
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

public class LineProgressOnRect extends View {
    protected Paint mProgPaint;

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


    public LineProgressOnRect(final Context context) {
        this(context, null);
    }

    public LineProgressOnRect(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LineProgressOnRect(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // initData reads the colors and border width loaded here, so this order is required.
        initVar(context, attrs);
        initData();
    }

    protected void initData() {
        mProgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mProgPaint.setStyle(Paint.Style.FILL);



        // The border paint exists only for a positive width; onDraw checks the same condition
        // before using it.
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
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LineProgressOnRect);
        // Attributes are read by index within the LineProgressOnRect styleable.
        mProgColor = ta.getColor(2, Color.RED);
        mUnProgColor = ta.getColor(3, Color.MAGENTA);

        // The default of -1 means no border is drawn.
        mBorderWidth = ta.getDimension(1, -1);
        mBorderColor = ta.getColor(0, 0xff7cfc00);
        ta.recycle();
    }

    public void setMaxProgress(final float max) {
        mMaxProgres = max;
    }

    public void updateProgress(final float currentProgres) {
        // Values above the max are ignored without a redraw; values at the max or below it,
        // including negative ones, are stored.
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

        final RectF rection = new RectF();

        // The unprogressed color fills the whole view first, so the progress rectangle is painted
        // over it.
        mProgPaint.setColor(mUnProgColor);
        {
            rection.left = 0;
            rection.top = 0;
            rection.bottom = getHeight();

            rection.right = getWidth();
            canvas.drawRect(rection, mProgPaint);
        }

        final float prog = getProg();

        mProgPaint.setColor(mProgColor);
        {
            final RectF progRection = new RectF();

            progRection.left = 0;
            progRection.top = 0;
            progRection.bottom = getHeight();

            // For example, width 200 and progress 3 of 12 give a right edge of 50.
            progRection.right = getWidth() * prog;
            canvas.drawRect(progRection, mProgPaint);
        }

        // The border is a square-cornered stroke around the full view bounds.
        if (mBorderWidth > 0) {
            canvas.drawRect(0, 0, getWidth(), getHeight(), mBorderPaint);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        final Bundle bundle = new Bundle();
        // The parent view state is nested under its own key so it can be handed back to super on
        // restore.
        bundle.putParcelable("instanceState", super.onSaveInstanceState());
        bundle.putInt("mProgColor", mProgColor);
        bundle.putInt("mUnProgColor", mUnProgColor);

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

            mBorderWidth = bundle.getFloat("mBorderWidth", -1);
            mBorderColor = bundle.getInt("mBorderColor", 0xff7cfc00);

            mMaxProgres = bundle.getFloat("mMaxProgres", 0);
            mCurrProgs = bundle.getFloat("mCurrProgs", 0);

            // The paints are rebuilt so a restored border width and color take effect.
            initData();

            super.onRestoreInstanceState(bundle.getParcelable("instanceState"));
            return;
        }
        super.onRestoreInstanceState(state);
    }
}
