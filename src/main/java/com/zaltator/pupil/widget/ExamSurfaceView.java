/*
 * A SurfaceView that records whether its drawing surface currently exists and forwards each
 * SurfaceHolder callback to one optional listener. The callback is registered in the constructor,
 * so the flag and the forwarding cover the whole surface life cycle; a listener set later only
 * misses calls that already happened. holderWasCreated lets callers check the flag before drawing.
 */
package com.zaltator.pupil.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class ExamSurfaceView extends SurfaceView {

    private SurfaceViewStateChanageListener mSurfaceViewStateChanageListener;
    private boolean isHolderCreate = false;

    public ExamSurfaceView(Context context) {
        this(context, null);
    }

    public ExamSurfaceView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ExamSurfaceView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {

        getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // Set before the listener runs, so holderWasCreated already returns true inside
                // its surfaceCreated.
                isHolderCreate = true;
                if (mSurfaceViewStateChanageListener != null) {
                    mSurfaceViewStateChanageListener.surfaceCreated(holder);
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
                if (mSurfaceViewStateChanageListener != null) {
                    mSurfaceViewStateChanageListener.surfaceChanged(holder, format, width, height);
                }
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                // Cleared before the listener is told, so code that checks the flag stops using
                // the surface.
                isHolderCreate = false;
                if (mSurfaceViewStateChanageListener != null) {
                    mSurfaceViewStateChanageListener.surfaceDestroyed(holder);
                }
            }
        });
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
    }

    public void setmSurfaceViewStateChanageListener(SurfaceViewStateChanageListener surfaceViewStateChanageListener) {
        this.mSurfaceViewStateChanageListener = surfaceViewStateChanageListener;
    }

    public boolean holderWasCreated() {
        return isHolderCreate;
    }

    public interface SurfaceViewStateChanageListener {
        void surfaceCreated(SurfaceHolder surfaceHolder);
        void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height);
        void surfaceDestroyed(SurfaceHolder surfaceHolder);
    }
}
