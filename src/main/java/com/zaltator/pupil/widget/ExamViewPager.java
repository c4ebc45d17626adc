/*
 * A ViewPager whose swiping can be turned off by a layout attribute, which defaults to allowed.
 * When it is off, both touch handlers return false without calling the ViewPager code, so drags
 * never change the page and the touches go to the child views or the parent.
 */
package com.zaltator.pupil.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.zaltator.pupil.R;

public class ExamViewPager extends ViewPager{

    private boolean isAllowDrag;

    public ExamViewPager(Context context) {
        this(context, null);
    }

    public ExamViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        initVar(context, attrs);
    }

    private void initVar(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ExamViewPager);
        // first attribute of the ExamViewPager styleable: whether dragging is allowed
        isAllowDrag = typedArray.getBoolean(0, true);
        typedArray.recycle();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (isAllowDrag){
            return super.onTouchEvent(ev);
        }
        return isAllowDrag;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (isAllowDrag){
            return super.onInterceptTouchEvent(ev);
        }
        return isAllowDrag;
    }
}
