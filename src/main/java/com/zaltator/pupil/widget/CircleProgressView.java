/*
 * Draws a ring-shaped progress indicator: a full stroked circle in the unprogressed colour and
 * width, with an arc in the progress colour laid over it that starts at the top and sweeps
 * clockwise in proportion to current over maximum progress. Widths, colours and progress values
 * come from XML attributes in the constructor. onSizeChanged centres the ring and sizes it so the
 * wider stroke fits inside the smaller view side, and onDraw reuses one paint for both strokes by
 * switching its colour and width. The progress setters clamp to the maximum and request a redraw,
 * and the values are saved to and restored from a Bundle.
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

public class CircleProgressView extends View {

    /**
     * Key under which the superclass state is nested inside the saved Bundle.
     */
    private static final String INSTANCE_STATE = "instance_state";

    public CircleProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 初始化变量资源
        initVar(context, attrs);
        // 画笔设置
        initView();
    }

    private float mProgWidth;
    private int mProgColor;
    /**
     * Square around the ring, used as the arc's bounds; it stays null until the first
     * onSizeChanged, which is why onDraw checks it.
     */
    private RectF mUnProgRectF;
    private float mUnProgWidth;
    private int mUnProgColor;
    /**
     * 最大进度
     */
    private float mMaxProg;
    /**
     * 当前进度
     */
    private float mCurrProg;
    private Paint mPaint;
    private float mCenterX;
    private float mCenterY;
    private float mRadius;
    private int mViewWidth;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Integer division before widening, so a width of 301 puts the centre at 150.
        mCenterX = w / 2;
        mCenterY = h / 2;
        mViewWidth = Math.min(w, h);
        float orgRadius = mViewWidth / 2;
        // A stroke is centred on its path, so the radius shrinks by half the wider stroke. A
        // 200x300 view with widths 5 and 10 gives radius 95 and a rectangle from (5,55) to
        // (195,245).
        if (mProgWidth > mUnProgWidth) {
            mRadius = orgRadius - mProgWidth / 2f;
        } else {
            mRadius = orgRadius - mUnProgWidth / 2f;
        }
        float left = w / 2 - mRadius;
        float top = h / 2 - mRadius;
        mUnProgRectF = new RectF();
        mUnProgRectF.left = left;
        mUnProgRectF.top = top;
        mUnProgRectF.right = mRadius * 2 + left;
        mUnProgRectF.bottom = mRadius * 2 + top;
    }

    private void initView() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.STROKE);
    }

    /**
     * 初始化变量
     *
     * @param attrs
     * @param context
     */
    private void initVar(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.CircleProgressView);
        // Defaults: stroke widths of 5dp and 10dp, red progress on green, maximum 10 and current
        // progress 0.
        mProgWidth = typedArray.getDimension(3,
                DisplayUtils.dp2Px(5f));
        mUnProgWidth = typedArray.getDimension(5,
                DisplayUtils.dp2Px(10f));
        mProgColor = typedArray.getColor(2, Color.RED);
        mUnProgColor = typedArray.getColor(4, Color.GREEN);
        mMaxProg = typedArray.getFloat(1, 10);
        mCurrProg = typedArray.getFloat(0, 0);
        typedArray.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The full circle is drawn first so the progress arc paints over it.
        mPaint.setColor(mUnProgColor);
        mPaint.setStrokeWidth(mUnProgWidth);
        canvas.drawCircle(mCenterX, mCenterY, mRadius, mPaint);
        mPaint.setColor(mProgColor);
        mPaint.setStrokeWidth(mProgWidth);
        // 3 of 10 gives 108 degrees. With a maximum of 0 the float division yields infinity or NaN
        // instead of throwing.
        float sweeAngle = mCurrProg * 1f / mMaxProg * 360;
        if (mUnProgRectF != null) {
            // 270 degrees is twelve o'clock, and a positive sweep runs clockwise.
            canvas.drawArc(mUnProgRectF, 270,
                    sweeAngle, false, mPaint);
        }
    }

    public void setStrokeCap(Paint.Cap cap) {
        // Both strokes share mPaint, so the cap applies to the ring and the arc from the next
        // draw.
        mPaint.setStrokeCap(cap);
    }

    public void setmProgWidth(float mProgWidth) {
        // Width and colour setters neither redraw nor recompute mRadius; a new width affects the
        // radius only at the next onSizeChanged.
        this.mProgWidth = mProgWidth;
    }

    public void setmUnProgWidth(float mUnProgWidth) {
        this.mUnProgWidth = mUnProgWidth;
    }

    public void setmProgColor(int mProgColor) {
        this.mProgColor = mProgColor;
    }

    public void setmUnProgColor(int mUnProgColor) {
        this.mUnProgColor = mUnProgColor;
    }

    public float getmMaxProg() {
        return mMaxProg;
    }

    public void setmMaxProg(float mMaxProg) {
        this.mMaxProg = mMaxProg;
    }

    public float getmCurrProg() {
        return mCurrProg;
    }

    public void setmCurrProg(float mCurrProg) {
        // Only the upper bound is clamped; negative values are kept and give a counter-clockwise
        // sweep.
        if (mCurrProg > mMaxProg) {
            this.mCurrProg = mMaxProg;
        } else {
            this.mCurrProg = mCurrProg;
        }
        postInvalidate();
    }

    public void setProg(float maxpro, float currPro) {
        // The maximum is set first so the clamp in setmCurrProg checks against the new value.
        setmMaxProg(maxpro);
        setmCurrProg(currPro);
    }

    public boolean wasFinsh() {
        // True once current progress reaches or passes the maximum.
        return mCurrProg >= mMaxProg;
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putFloat("mProgWidth", mProgWidth);
        bundle.putFloat("mUnProgWidth", mUnProgWidth);
        bundle.putFloat("mMaxProg", mMaxProg);
        bundle.putFloat("mCurrProg", mCurrProg);
        bundle.putFloat("mCenterX", mCenterX);
        bundle.putFloat("mCenterY", mCenterY);
        bundle.putFloat("mRadius", mRadius);
        bundle.putInt("mProgColor", mProgColor);
        bundle.putInt("mUnProgColor", mUnProgColor);
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            mProgWidth = bundle.getFloat("mProgWidth");
            mUnProgWidth = bundle.getFloat("mUnProgWidth");
            mMaxProg = bundle.getFloat("mMaxProg");
            mCurrProg = bundle.getFloat("mCurrProg");
            mCenterX = bundle.getFloat("mCenterX");
            mCenterY = bundle.getFloat("mCenterY");
            mRadius = bundle.getFloat("mRadius");
            mProgColor = bundle.getInt("mProgColor");
            mUnProgColor = bundle.getInt("mUnProgColor");
            // The nested superclass state is handed back only after the fields are restored; a
            // state that is not a Bundle goes to super unchanged.
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
            return;
        }
        super.onRestoreInstanceState(state);
    }
}
