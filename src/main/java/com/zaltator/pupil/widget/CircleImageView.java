/*
 * Draws an image clipped to a circle or a rounded rectangle by filling that shape with a Paint
 * whose shader is a BitmapShader, rather than drawing the bitmap itself. The constructor reads the
 * shape and corner radii from XML attributes and builds the paint, matrix and path. onMeasure
 * squares the view in circle mode, and onSizeChanged computes the radius or rectangle and then
 * rebuilds the shader scaled to the content size. setImageBitmap and updateBitmap store a bitmap
 * that takes priority over the drawable and rerun the size logic; onDraw only fills the chosen
 * shape with the prepared paint.
 */
package com.zaltator.pupil.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.zaltator.pupil.R;
import com.zaltator.pupil.utils.ImageLoaderUtils;
import com.zaltator.pupil.utils.LogUtils;

public class CircleImageView extends AppCompatImageView {
    private final String LOG_TAG = "CircleImageView";

    /**
     * Shape modes read from attribute index 5; any other value still builds the shader but onDraw
     * draws nothing.
     */
    public final static int ROUND_TYPE = 0;
    public final static int CIRCLE_TYPE = 1;

    // 绘制图片的区域
    private RectF mRoundRectF;
    // 绘制图片使用的画笔Paint
    private Paint mBitmapPaint;
    // 用来设置图片对应的Matrix
    private Matrix mMatrix;
    // 使用BitmapShader对图片进行绘制
    private BitmapShader mBitmapShader;

    /**
     * Circle radius, set to half the square side in both onMeasure and onSizeChanged; onDraw
     * centres it in the view.
     */
    private float mRadius;
    /**
     * Uniform corner radius for ROUND_TYPE; the value -1 makes onDraw use the per-corner radii in
     * mRadiusArray instead.
     */
    private float mBorderRadius;

    private int mCricleType = CIRCLE_TYPE;
    //外部传入的bitmap转化后的bitmap
    private Bitmap mSrcBitmap;
    /**
     * Reused by onDraw, which resets it each frame before adding the rounded rectangle.
     */
    private Path mRadiusPath;

    private float mLeftTopRadius;
    private float mLeftBottomRadius;
    private float mRightTopRadius;
    private float mRightBottomRadius;
    /**
     * Corner radii as the x,y pairs Path.addRoundRect expects, in the order top-left, top-right,
     * bottom-right, bottom-left, each corner using one value for both x and y.
     */
    private float[] mRadiusArray = new float[8];

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
        // 初始化资源
        initVar(context, attrs);
        init();
    }

    /**
     * 初始化界面资源
     *
     * @param context
     * @param attrs
     */
    private void initVar(Context context, AttributeSet attrs) {
        // The numbers are positions in the CircleImageView styleable array, and every value must
        // be read before recycle() below.
        TypedArray t = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        mCricleType = t.getInt(5, CIRCLE_TYPE);
        mBorderRadius = t.getDimension(2, 0);
        // This read is the one kept, so a missing attribute gives -1 and selects per-corner
        // drawing in onDraw.
        mBorderRadius = t.getDimension(2, -1);
        mLeftTopRadius = t.getDimension(1, 0);
        mLeftBottomRadius = t.getDimension(0, 0);
        mRightTopRadius = t.getDimension(4, 0);
        mRightBottomRadius = t.getDimension(3, 0);
        mRadiusArray[0] = mRadiusArray[1] = mLeftTopRadius;
        mRadiusArray[2] = mRadiusArray[3] = mRightTopRadius;
        mRadiusArray[4] = mRadiusArray[5] = mRightBottomRadius;
        mRadiusArray[6] = mRadiusArray[7] = mLeftBottomRadius;
        t.recycle();
    }

    /**
     * 初始化资源
     */
    private void init() {
        mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mBitmapPaint.setStyle(Paint.Style.FILL);
        mMatrix = new Matrix();
        mRadiusPath = new Path();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Sizes exclude padding. In circle mode a 200x150 content area becomes a 150 side with
        // radius 75.
        int width = w - getPaddingLeft() - getPaddingRight();
        int height = h - getPaddingTop() - getPaddingBottom();
        if (mCricleType == CIRCLE_TYPE) {
            width = Math.min(width, height);
            height = width;
            // Integer division, so an odd side of 151 gives a radius of 75.
            mRadius = (int) width / 2;
        } else if (mCricleType == ROUND_TYPE) {
            // The rectangle starts at 0,0 with the content size; onDraw draws it at that position.
            mRoundRectF = new RectF(0, 0, width, height);
        }
        setUpShader(width, height);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 圆形时强制为正方形
        if (mCricleType == CIRCLE_TYPE) {
            // Forces a square of the smaller measured side so the circle fills the view.
            int width = Math.min(getMeasuredWidth(), getMeasuredHeight());
            mRadius = width / 2f;
            setMeasuredDimension(width, width);
        }
    }

    /**
     * Null or empty URLs are only logged; otherwise loading goes to ImageLoaderUtils, and
     * OutOfMemoryError or any exception thrown by that call is printed and swallowed.
     */
    public void setAvatarUrl(String avatrUrl, int resId) {
        if (avatrUrl != null && avatrUrl.length() > 0) {
            try {
                ImageLoaderUtils.getInstance().loadImage(avatrUrl, this, resId);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            LogUtils.e(LOG_TAG, "setAvatarUrl:[" + avatrUrl
                    + "]");
        }
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        // super is not called, so getDrawable() is unchanged. setUpShader draws this bitmap
        // even when no drawable is set.
        updateBitmap(bm);
    }

    /**
     * 重置bitmap
     *
     * @param bm
     */
    public void updateBitmap(Bitmap bm) {
        mSrcBitmap = bm;
        // Reruns the size logic at the current size so the shader is rebuilt around the new
        // bitmap. Before layout the size is 0, which gives a scale of 0 until a real onSizeChanged
        // arrives.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
        postInvalidate();
    }

    /**
     * 缩放获取相应的shader
     *
     * @param width
     * @param height
     */
    private void setUpShader(int width, int height) {
        Drawable drawable = getDrawable();
        // With no drawable and no bitmap, the paint's shader is left as it was.
        if (drawable == null && mSrcBitmap == null) {
            return;
        }
        // draw2Bitmap returns mSrcBitmap when set, so a stored bitmap wins over the drawable.
        Bitmap srcBitmap = draw2Bitmap(drawable);
        // CLAMP repeats the edge pixels wherever the scaled image does not reach.
        mBitmapShader = new BitmapShader(srcBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);

        // 放大或缩小图片
        float scale = 1;
        int sourceWidth = srcBitmap.getWidth();
        int sourceHeight = srcBitmap.getHeight();
        float laySrcWidth = width;
        float laySrcHeight = height;
        if (mCricleType == CIRCLE_TYPE) {
            // The shorter bitmap side is matched to the circle's side: a 300x200 bitmap in a 150
            // circle gets 0.75 and becomes 225x150.
            scale = laySrcWidth / Math.min(sourceHeight, sourceWidth);
        } else if (mCricleType == ROUND_TYPE) {
            if (sourceWidth != laySrcWidth || sourceHeight != laySrcHeight) {
                float sx = laySrcWidth / (float) sourceWidth;
                float sy = laySrcHeight / (float) sourceHeight;
                // The larger ratio lets the image cover the rectangle: 400x200 into 200x200 gives
                // sx 0.5 and sy 1, so scale 1 and the extra width is cut off on the right.
                scale = sx > sy ? sx : sy;
            }
        }
        // The scale is applied about the origin with no translation, so the image stays anchored
        // at its top-left corner.
        mMatrix.setScale(scale, scale);
        mBitmapShader.setLocalMatrix(mMatrix);
        mBitmapPaint.setShader(mBitmapShader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mCricleType == CIRCLE_TYPE) {
            float c_x = getWidth() / 2;
            float c_y = getHeight() / 2;
            canvas.drawCircle(c_x, c_y, mRadius, mBitmapPaint);
        } else if (mCricleType == ROUND_TYPE) {
            if (mBorderRadius == -1) {//如果-1
                mRadiusPath.reset();
                mRadiusPath.addRoundRect(
                        mRoundRectF,
                        mRadiusArray,
                        Path.Direction.CW);
                canvas.drawPath(mRadiusPath, mBitmapPaint);
            } else {
                canvas.drawRoundRect(mRoundRectF, mBorderRadius, mBorderRadius, mBitmapPaint);
            }

        }
    }

    /**
     * drawable转bitmap
     *
     * @param drawable
     * @return
     */
    public Bitmap draw2Bitmap(Drawable drawable) {
        // A BitmapDrawable's own bitmap is used directly; any other drawable is rendered into a
        // new ARGB_8888 bitmap at its intrinsic size. The result is stored in mSrcBitmap, so later
        // calls return it even if the drawable changes.
        Bitmap bitmap = null;
        if (mSrcBitmap != null) {
            bitmap = mSrcBitmap;
        } else {
            if (drawable instanceof BitmapDrawable) {
                BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
                bitmap = bitmapDrawable.getBitmap();
            } else {
                //先获取drawable的宽高. One without a size, such as a colour, fills a single pixel.
                int width = Math.max(drawable.getIntrinsicWidth(), 1);
                int height = Math.max(drawable.getIntrinsicHeight(), 1);
                bitmap = Bitmap.createBitmap(width, height,
                        Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                // Drawable.draw paints into its bounds, so they must match the new bitmap first.
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            }
            mSrcBitmap = bitmap;
        }
        return bitmap;
    }

    /**
     * Both return the current drawable's intrinsic size, ignoring any bitmap set through
     * setImageBitmap.
     */
    public int getSuggestWidth() {
        Drawable mDrawable = getDrawable();
        return mDrawable.getIntrinsicWidth();
    }

    public int getSuggestHeight() {
        Drawable mDrawable = getDrawable();
        return mDrawable.getIntrinsicHeight();
    }
}
