/*
 * Draws a row of rating stars inside a FrameLayout, with a grey background image and a coloured
 * foreground image stacked at the same spot for each star. Styled attributes pick the star size,
 * half-star mode, animation mode and drawables, and flushUi rebuilds the child image arrays that
 * every later step indexes up to mStarTotalNum. setProg stores max and current, and getStarNum
 * turns their ratio into counts of whole and half stars that decide which foreground images show.
 * Without animation the visibilities are set at once. With animation a Handler message scales in
 * the background stars, then a second, delayed message grows the foreground stars one after
 * another, with wasPlayAnim shared by the listeners so a cancel stops the chain.
 */
package com.zaltator.pupil.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.BounceInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.utils.DisplayUtils;
import com.zaltator.pupil.utils.StringUtils;

public class RatingStarView extends FrameLayout {

    /**
     * Half-star modes read from attribute index 1, where only STAR_WITH_HALF lets getStarNum
     * produce a half star.
     */
    private static int STAR_WITH_HALF = 1;
    private static int STAR_NO_HALF = 2;

    //星星的尺寸类型
    public static int STAR_SIZE_N = 5;
    /**
     * Size types read from attribute index 2, and each one picks a fixed star width and gap in
     * flushUiNotAnim and flushUiWithAnim.
     */
    public static int STAR_SIZE_B = 6;
    public static int STAR_SIZE_S = 7;
    //设置星星是否需要显示动画，1 有动画效果
    public static int STAR_HAS_ANIM = 1;
    /**
     * Animation modes read from attribute index 0, which decide both the layout path in flushUi
     * and the progress path in setProg.
     */
    public static int STAR_NOT_ANIM = 2;

    private Context mContext;
    //是否需要带半颗星星,默认没有
    private int mHalfType = STAR_NO_HALF;

    //星星的大小
    private int mStarSize = STAR_SIZE_N;
    //星星是否需要动画
    public  int mStarAnimType = STAR_NOT_ANIM;

    //星星数量
    private int mStarTotalNum = 5;
    //半颗星星数量
    private int mStarHalfNum = 0;
    //整颗星星数量
    private int mStarEntireNum = 0;

    /**
     * Drawable resource ids for the grey background, the whole foreground star and the half
     * foreground star.
     */
    private int mStarBgId;
    private int mStarEntireId;
    private int mStarHalfId;

    /**
     * Gap in pixels between neighbouring stars.
     */
    private int mPadding;
    /**
     * Side length in pixels of each square star image.
     */
    private int mViewWidth;
    /**
     * Outer margin around the row, zero without animation and a tenth of the star width with it,
     * so each side has room for the 5% a star gains at the 1.1 peak of its grow animation.
     */
    private int mLeftPadding;
    /**
     * Last progress values, which startProgWithAnim compares against to decide whether to replay
     * and which playProgAnim reads back through getStarNum.
     */
    private float mCurrent;
    private float mMax;

    /**
     * Message codes posted to mHandler, one to run the foreground grow chain and one to run the
     * background scale-in.
     */
    private static final int PLAY_PROG_ANIM_WHAT = 1;
    private static final int PLAY_FULL_ANIM_WHAT = 2;

    private Handler mHandler;

    /**
     * Most recent foreground chain and background set, kept only so that they can be cancelled.
     */
    private AnimatorSet mAnimatorSet;
    private AnimatorSet mAnimatorBackGroundSet;

    /**
     * One background and one foreground image per star, each array of length mStarTotalNum and
     * replaced on every flushUi.
     */
    private ImageView mProgViews[];
    private ImageView mBackGroundViews[];
    /**
     * Set when the background animation starts, and cleared on any cancel or when the foreground
     * chain finishes, which gates both the delayed foreground step and showing each star.
     */
    private boolean wasPlayAnim;
    /**
     * Makes the first startProgWithAnim call animate even when max and current equal the stored
     * values.
     */
    private boolean isFirst = true;

    public RatingStarView(@NonNull Context context)
    {
        this(context, null);
    }

    public RatingStarView(@NonNull Context context, @Nullable AttributeSet attrs)
    {
        this(context, attrs, 0);
    }

    public RatingStarView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        initVar(attrs);
    }

    @SuppressLint("HandlerLeak")
    private void initVar(AttributeSet attrs)
    {
        // Attributes are read by position in the styleable array, indices 0 to 5, each with a
        // built-in default.
        TypedArray typedArray = mContext.obtainStyledAttributes(attrs, R.styleable.RatingStarView);
        mStarSize = typedArray.getInt(2, STAR_SIZE_N);
        mHalfType = typedArray.getInt(1, STAR_NO_HALF);
        mStarAnimType = typedArray.getInt(0, STAR_NOT_ANIM);

        mStarBgId = typedArray.getResourceId(3, R.mipmap.ic_star_entire_grey_1);
        mStarEntireId = typedArray.getResourceId(4, R.mipmap.ic_star_entire_yellow_1);
        mStarHalfId = typedArray.getResourceId(5, R.mipmap.ic_star_half_yellow);

        // The TypedArray is recycled only after all six reads.
        typedArray.recycle();

        // Both animations run through this Handler, so a pending or delayed step can be withdrawn
        // with removeMessages before it starts.
        mHandler = new Handler() {
            @Override
            public void dispatchMessage(Message msg) {
                switch (msg.what)
                {
                    case PLAY_PROG_ANIM_WHAT:
                        playProgAnim();
                        break;

                    case PLAY_FULL_ANIM_WHAT:
                        playBackgroundStarAnim();
                        break;

                    default:
                        break;
                }
            }
        };

        // Building the children here makes sure the arrays exist before any setProg call indexes
        // them.
        flushUi();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int width = 0;
        int height = 0;
        // The row is as wide as all stars plus the gaps between them and as tall as one star; for
        // example five 24dp stars with 8dp gaps give 5*24 + 4*8 = 152dp by 24dp, and animated mode
        // adds mLeftPadding on every side.
        width = mViewWidth * mStarTotalNum + mPadding * (mStarTotalNum-1);
        height = mViewWidth;
        if(mStarAnimType == STAR_HAS_ANIM)
        {
            width += mLeftPadding*2;
            height += mLeftPadding*2;
        }
        setMeasuredDimension(width, height);
    }

    private void flushUi()
    {
        // Animated mode uses the layout with outer margins, while the other mode places stars
        // flush from the left edge.
        if(mStarAnimType == STAR_HAS_ANIM)
        {
            flushUiWithAnim();
        }
        else
        {
            flushUiNotAnim();
        }
    }

    private void flushUiNotAnim()
    {
        mBackGroundViews = new ImageView[mStarTotalNum];
        mProgViews = new ImageView[mStarTotalNum];
        // A size type other than the three leaves mPadding and mViewWidth at their previous
        // values.
        if(mStarSize == STAR_SIZE_N)
        {
            mPadding = DisplayUtils.dp2Px(8f);
            mViewWidth = DisplayUtils.dp2Px(24f);
        }
        else if(mStarSize == STAR_SIZE_B)
        {
            mPadding = DisplayUtils.dp2Px(6f);
            mViewWidth = DisplayUtils.dp2Px(16f);
        }
        else if(mStarSize == STAR_SIZE_S)
        {
            mPadding = DisplayUtils.dp2Px(4f);
            mViewWidth = DisplayUtils.dp2Px(12f);
        }
        mLeftPadding = 0;

        // The row size depends on mViewWidth and mPadding, so a new layout is requested once they
        // are set.
        requestLayout();
        // Old children are dropped so that only the images in the new arrays remain in the layout.
        removeAllViews();
        int marginLeft = mLeftPadding;
        for(int i = 0; i < mStarTotalNum; i++)
        {
            //------------------背景（灰色的）--------------────
            ImageView backGroundView = new ImageView(getContext());
            backGroundView.setBackgroundResource(mStarBgId);
            LayoutParams ll = new LayoutParams(mViewWidth, mViewWidth);
            ll.leftMargin = marginLeft;
            ll.width = mViewWidth;
            ll.height = mViewWidth;
            ll.gravity = Gravity.CENTER_VERTICAL;
            backGroundView
                    .setLayoutParams(ll);
            mBackGroundViews[i] = backGroundView;
            // Every star starts hidden, and startProgNotAnim later decides which images show.
            backGroundView.setVisibility(View.INVISIBLE);
            addView(backGroundView);

            //------------------前景（有颜色的）--------------────
            ImageView progView = new ImageView(getContext());
            progView.setBackgroundResource(mStarEntireId);
            LayoutParams ll2 = new LayoutParams(
                    mViewWidth,
                    mViewWidth);
            ll2.gravity = Gravity.CENTER_VERTICAL;
            ll2.width = mViewWidth;
            ll2.height = mViewWidth;
            ll2.leftMargin = marginLeft;
            progView.setLayoutParams(ll2);
            progView.setVisibility(View.INVISIBLE);

            mProgViews[i] = progView;
            progView.setVisibility(INVISIBLE);
            addView(progView);

            // The next star starts one width plus one gap further right; with 24dp stars and 8dp
            // gaps the margins run 0, 32, 64, 96 and 128dp.
            marginLeft = (i+1)*(mViewWidth + mPadding);
        }
    }

    private void flushUiWithAnim()
    {
        mBackGroundViews = new ImageView[mStarTotalNum];
        mProgViews = new ImageView[mStarTotalNum];
        if(mStarSize == STAR_SIZE_N)
        {
            mPadding = DisplayUtils.dp2Px(8f);
            mViewWidth = DisplayUtils.dp2Px(24f);
        }
        else if(mStarSize == STAR_SIZE_B)
        {
            mPadding = DisplayUtils.dp2Px(6f);
            mViewWidth = DisplayUtils.dp2Px(16f);
        }
        else if(mStarSize == STAR_SIZE_S)
        {
            mPadding = DisplayUtils.dp2Px(4f);
            mViewWidth = DisplayUtils.dp2Px(12f);
        }
        // Integer division, so a 24 pixel star gets a 2 pixel margin and a star under 10 pixels
        // gets none.
        mLeftPadding = mViewWidth/10;

        requestLayout();
        removeAllViews();
        int marginLeft = mLeftPadding;
        for(int i = 0; i < mStarTotalNum; i++)
        {
            //------------------背景（灰色的）--------------────
            ImageView backGroundView = new ImageView(getContext());
            backGroundView.setBackgroundResource(mStarBgId);
            LayoutParams ll = new LayoutParams(mViewWidth, mViewWidth);
            ll.leftMargin = marginLeft;
            ll.topMargin = mLeftPadding;
            // Only the last star carries a right margin, which closes the row with the same margin
            // it opens with.
            if(i == mStarTotalNum - 1)
            {
                ll.rightMargin = mLeftPadding;
            }
            else
            {
                ll.rightMargin = 0;
            }
            ll.bottomMargin = mLeftPadding;
            ll.width = mViewWidth;
            ll.height = mViewWidth;
            ll.gravity = Gravity.CENTER_VERTICAL;

            backGroundView
                    .setLayoutParams(ll);
            mBackGroundViews[i] = backGroundView;
            backGroundView.setVisibility(View.INVISIBLE);
            addView(backGroundView);

            //------------------前景（有颜色的）--------------────
            ImageView progView = new ImageView(getContext());
            progView.setBackgroundResource(mStarEntireId);
            LayoutParams ll2 = new LayoutParams(
                    mViewWidth,
                    mViewWidth);
            ll2.gravity = Gravity.CENTER_VERTICAL;
            ll2.width = mViewWidth;
            ll2.height = mViewWidth;
            ll2.leftMargin = marginLeft;
            ll2.topMargin = mLeftPadding;

            if(i == mStarTotalNum - 1)
            {
                ll2.rightMargin = mLeftPadding;
            }
            else
            {
                ll2.rightMargin = 0;
            }

            ll2.bottomMargin = mLeftPadding;

            progView.setLayoutParams(ll2);
            progView.setVisibility(View.INVISIBLE);

            mProgViews[i] = progView;
            progView.setVisibility(INVISIBLE);
            addView(progView);

            // Same step as the plain layout, shifted right by the outer margin.
            marginLeft = (i+1)*(mViewWidth + mPadding) + mLeftPadding;
        }
    }

    /**
     * Both counts are reset first, and with mMax of zero they stay zero, which also keeps the
     * ratio from dividing by zero.
     */
    public void getStarNumWithHalf()
    {
        mStarEntireNum = 0;
        mStarHalfNum = 0;
        if(mMax != 0)
        {
            float perent = mCurrent/mMax;
            int perentI = (int) (StringUtils.parseFloatD2(perent) * 100);
            // A ratio of 95 or more fills every star. Below that each star is a 100/total band, and
            // the second half of a band adds a half star. For example, with five stars 0.73
            // becomes 73, which gives 3 whole stars and one half star, while 67 gives 3 with no half.
            if(perentI >= 95){
                mStarEntireNum = mStarTotalNum;
                mStarHalfNum = 0;
            }
            else
            {
                // Integer division gives the number of full bands, and the remainder checked below
                // is how far into the next band the ratio reaches, in hundredths of a band.
                mStarEntireNum = perentI * mStarTotalNum / 100;
                //判断是否有半颗星
                int remainder = (perentI * mStarTotalNum % 100);
                if(remainder < 50){
                    mStarHalfNum = 0;
                }
                else{
                    mStarHalfNum = 1;
                }
            }

            //当整颗星星数量多于总星数
            if(mStarEntireNum > mStarTotalNum){
                mStarEntireNum = mStarTotalNum;
            }

            //当有半颗星星，但是整颗星星后再加半颗星大于总星数
            if((mStarEntireNum + mStarHalfNum) > mStarTotalNum)
            {
                mStarHalfNum = 0;
            }
        }
    }

    /**
     * mStarHalfNum is always zero here, so only whole stars are ever shown in this mode.
     */
    public void getStarNumNoHalf()
    {
        int perentI = 0;
        mStarHalfNum = 0;
        if(mMax == 0)
        {
            mStarEntireNum = 0;
        }
        else{
            float perent = mCurrent/mMax;
            perentI = (int) (StringUtils.parseFloatD2(perent) * 100);
            // Each star is a 100/total band, but the last star starts half a band early. With five
            // stars the bands are 20 wide up to 80, so 85 gives 4 and 90 gives 5.
            if(perentI * mStarTotalNum < 100 * mStarTotalNum - 50)
            {
                mStarEntireNum = perentI * mStarTotalNum / 100;
            }
            else{
                mStarEntireNum = mStarTotalNum;
            }

            if(mStarEntireNum > mStarTotalNum)
            {
                mStarEntireNum = mStarTotalNum;
            }
        }
    }

    /**
     * 设置星星总数
     * @param starNum
     */
    public void setStarNum(int starNum)
    {
        // Pending messages and running sets are stopped before flushUi replaces the arrays, since
        // their callbacks loop over mStarTotalNum images. isFirst is reset so setProg replays the
        // stored progress even though max and current are unchanged.
        mStarTotalNum = starNum;
        mHandler.removeMessages(PLAY_FULL_ANIM_WHAT);
        mHandler.removeMessages(PLAY_PROG_ANIM_WHAT);
        if(mAnimatorBackGroundSet != null)
        {
            mAnimatorBackGroundSet.cancel();
        }
        if(mAnimatorSet != null)
        {
            mAnimatorSet.cancel();
        }
        flushUi();

        isFirst = true;
        setProg(mMax, mCurrent);
    }

    /**
     * @description 获得星星数量
     */
    public void getStarNum()
    {
        // Any other half type leaves the counts as they were, and startProgNotAnim zeroes them
        // beforehand.
        if(mHalfType == STAR_WITH_HALF)
        {
            getStarNumWithHalf();
        }
        else if(mHalfType == STAR_NO_HALF)
        {
            getStarNumNoHalf();
        }
    }

    public void setProg(float max, float currProg){
        if(mStarAnimType == STAR_HAS_ANIM)
        {
            startProgWithAnim(max,currProg);
        }
        else{
            startProgNotAnim(max,currProg);
        }
    }

    /**
     * 设置进度
     * @param max
     * @param currProg
     */
    public void startProgWithAnim(float max, float currProg)
    {
        // Only a changed value or the first call posts the background step; a repeat with the same
        // values leaves the current display alone. A run still in progress has its pending
        // messages removed and its sets cancelled, which fires the cancel listeners and clears
        // wasPlayAnim.
        if((mMax != max) ||(mCurrent != currProg) )
        {
            if(wasPlayAnim)
            {
                mHandler.removeMessages(PLAY_FULL_ANIM_WHAT);
                mHandler.removeMessages(PLAY_PROG_ANIM_WHAT);
                if(mAnimatorBackGroundSet != null)
                {
                    if(mAnimatorBackGroundSet.isRunning())
                    {
                        mAnimatorBackGroundSet.cancel();
                    }
                }

                if(mAnimatorSet != null)
                {
                    if(mAnimatorSet.isRunning())
                    {
                        mAnimatorSet.cancel();
                    }
                }
            }
            mMax = max;
            mCurrent = currProg;
            //------------隐藏所有的前景图------------
            mHandler.sendEmptyMessage(PLAY_FULL_ANIM_WHAT);
        }
        else
        {
            if(isFirst)
            {
                //------------隐藏所有的前景图------------
                mHandler.sendEmptyMessage(PLAY_FULL_ANIM_WHAT);
            }
        }
        if(isFirst)
        {
            isFirst = false;
        }
    }

    /**
     * 设置进度
     * @param max
     * @param currProg
     */
    public void startProgNotAnim(float max, float currProg)
    {
        // Counts are zeroed before getStarNum so that a half type it ignores shows no foreground
        // stars.
        mMax = max;
        mCurrent = currProg;
        mStarEntireNum = 0;
        mStarHalfNum = 0;
        getStarNum();

        //--------------------背景图标显示---------------------
        for(int i = 0; i < mStarTotalNum; i++){
            //显示背景（灰色）
            mBackGroundViews[i].setVisibility(VISIBLE);

            //整颗星
            if(i < mStarEntireNum)
            {
                //前景
                mProgViews[i].setBackgroundResource(mStarEntireId);
                mProgViews[i].setVisibility(VISIBLE);
            }
            //半颗星
            else if( i < mStarEntireNum + mStarHalfNum)
            {
                // The drawable is set again on every call, because an earlier call may have left a
                // half image at this index.
                mProgViews[i].setBackgroundResource(mStarHalfId);
                mProgViews[i].setVisibility(VISIBLE);
            }
            else
            {
                mProgViews[i].setVisibility(INVISIBLE);
            }
        }

    }

    /**
     * 显示背景图标图标动画，并且达成渐显效果
     */
    private void playBackgroundStarAnim()
    {
        // A new set is built on each call, and the field keeps only the latest one for cancelling.
        mAnimatorBackGroundSet = new AnimatorSet();

        for(int i = 0; i < mStarTotalNum; i++)
        {
            View view = mBackGroundViews[i];
            ObjectAnimator animX = ObjectAnimator.ofFloat(view, "scaleX", 0.1f, 1f);
            ObjectAnimator animY = ObjectAnimator
                    .ofFloat(view, "scaleY", 0.1f, 1f);

            // Each call adds this star's pair to the same set, so all background stars scale from
            // 0.1 to full size together over 250 ms.
            mAnimatorBackGroundSet.playTogether(animX, animY);
        }

        mAnimatorBackGroundSet.setDuration(250);
        mAnimatorBackGroundSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation)
            {
                // At the start all foreground stars are hidden and all backgrounds shown, so a
                // replay begins from empty stars.
                wasPlayAnim = true;
                for(int i = 0; i < mStarTotalNum; i++)
                {
                    mProgViews[i].setVisibility(INVISIBLE);
                    mBackGroundViews[i].setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animator animation)
            {
                // Android also calls onAnimationEnd after a cancel, and the flag cleared by
                // onAnimationCancel keeps a cancelled run from going on to the foreground step.
                if(wasPlayAnim)
                {
                    // The foreground chain begins 150 ms after the background finishes.
                    mHandler.sendEmptyMessageDelayed(PLAY_PROG_ANIM_WHAT,150);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation)
            {
                wasPlayAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimatorBackGroundSet.start();
    }


    private void playProgAnim()
    {
        // Counts are recomputed from the stored mMax and mCurrent, and the drawables are assigned
        // before any star becomes visible.
        getStarNum();
        for(int i = 0; i < mStarEntireNum; i++)
        {
            //前景
            mProgViews[i].setBackgroundResource(mStarEntireId);
        }
        //半颗星
        for(int i = 0; i < mStarHalfNum; i++)
        {
            // mStarHalfNum is zero or one, so the half image goes at most on the star right after
            // the last whole one.
            mProgViews[mStarEntireNum + i].setBackgroundResource(mStarHalfId);
        }
        //隐藏所有的前景图
        for(int i = 0; i < mStarTotalNum; i++)
        {
            mProgViews[i].setVisibility(INVISIBLE);
        }

        //--------------------前景图标增长动画---------------------
        mAnimatorSet = new AnimatorSet();

        AnimatorSet beforeAnimSet = null;
        // Only stars that end up filled are animated, and the rest stay hidden from the loop
        // above.
        int mProgTotalStar = mStarEntireNum + mStarHalfNum;
        for(int i = 0; i < mProgTotalStar; i++)
        {
            final View view = mProgViews[i];

            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.setInterpolator(new BounceInterpolator());

            // Each star scales from 0.1 up past full size to 1.1, back to 0.9 and then settles at
            // 1, under a BounceInterpolator over 250 ms.
            ObjectAnimator animX = ObjectAnimator.ofFloat(view, "scaleX", .1f, 1.1f, 0.9f, 1f);
            ObjectAnimator animY = ObjectAnimator
                    .ofFloat(view, "scaleY", .1f, 1.1f, 0.9f, 1f);

            animatorSet.playTogether(animX, animY);

            //每个动画执行之前显示出来
            animatorSet.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation)
                {
                    // A star is made visible only while the run is still flagged as playing.
                    if(wasPlayAnim)
                    {
                        view.setVisibility(VISIBLE);
                    }
                }

                @Override
                public void onAnimationEnd(Animator animation)
                {

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });
            animatorSet.setDuration(250);
            if(i > 0)
            {
                // The previous star waits for a 100 ms delay and this star starts when the
                // previous one ends, so the stars grow one at a time; with three stars they start
                // at about 100, 350 and 600 ms, while a single star starts at once.
                mAnimatorSet.play(beforeAnimSet).after(100).before(animatorSet);
            }
            else
            {
                mAnimatorSet.play(animatorSet);
            }
            beforeAnimSet = animatorSet;
        }
        mAnimatorSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag when the chain ends means the next startProgWithAnim skips its
                // cancel step.
                wasPlayAnim = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                wasPlayAnim = false;
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        mAnimatorSet.start();
    }

    /**
     * True from the start of the background animation until the foreground chain ends or either
     * set is cancelled.
     */
    public boolean wasPlayAnim()
    {
        return wasPlayAnim;
    }
}
