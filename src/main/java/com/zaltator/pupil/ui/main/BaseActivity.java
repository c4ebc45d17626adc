/*
 * Base screen that gives subclasses a main-thread Handler routed to dispatcherMsg, and one back
 * path shared by the back key and the top bar. It also sets up a top bar from an included layout,
 * a loading dialog with a minimum display time, and a load-failure view. onCreate must run before
 * loading is hidden, since a delayed hide posts through mMainHandler. The fail-view calls do
 * nothing until initDuckFailView has found the view. onDestroy undoes the EventBus registration,
 * drops pending messages and hides, and dismisses the dialog.
 */
package com.zaltator.pupil.ui.main;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.DelayHidenProgListener;
import com.zaltator.pupil.model.event.TestEvent;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.FileLogUtils;

import de.greenrobot.event.EventBus;

/**
 * 大多数界面的基类: 主线程 Handler, 返回, 顶部栏, 加载进度框, 加载鸭和加载失败视图, EventBus 注册.
 * 加载鸭的代码在 BaseSimpleAct 中.
 */
public class BaseActivity extends BaseSimpleAct {
    /** 加载进度框至少显示的时间 (毫秒) */
    public static final long SHOW_MIN_TIME = 800;

    /** 主线程的 Handler, 消息交给 dispatcherMsg 处理 */
    protected Handler mMainHandler;

    // 顶部栏
    protected LinearLayout mLayoutTopBarLeft;
    protected ImageView mIvTopBarLeft;
    protected TextView mTvTopBarLeft;
    protected TextView mTvTopBarTitle;
    protected LinearLayout mLayoutTopBarRight;
    protected TextView mTvTopBarRight;
    protected View mVTopBarLine;

    // 加载失败的视图
    protected LinearLayout mLayoutDuckLoadFail;

    // 加载进度框
    private Dialog mLoadProgressDialog;
    /**
     * When the dialog was last newly shown, from System.currentTimeMillis. Swapping the tip text
     * of a shown dialog keeps the first time.
     */
    private long mLoadProgressShowTime;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Bound to the main looper, so messages and posted hides run on the UI thread even when
        // they are sent from another thread.
        mMainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                dispatcherMsg(msg);
            }
        };
        // onEventMainThread(TestEvent) below gives every subclass an event method for this
        // registration.
        EventBus.getDefault().register(this);
    }

    /**
     * 处理 mMainHandler 的消息, 子类覆盖.
     */
    protected void dispatcherMsg(Message msg) {
    }

    /**
     * Called by EventBus on the main thread for each posted TestEvent; it only logs the event's
     * key.
     */
    public void onEventMainThread(TestEvent event) {
        FileLogUtils.i(LOG_TAG, "onEventMainThread TestEvent " + event.getKeyStr());
    }

    /**
     * 返回: 默认关闭本界面. 返回键和顶部栏的返回都走这里.
     */
    public void back() {
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is taken over. It goes to back() and is reported as handled, so
        // subclasses change back behaviour by overriding back() alone.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            back();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 初始化顶部栏 (布局中 include 了 layout_top_bar).
     * @param left 左边的文字, 为空时显示返回图标
     * @param title 标题
     * @param right 右边的文字, 为空时隐藏
     */
    public void initTopBarView(String left, String title, String right) {
        // The views are looked up again on every call. Without the included top bar the casts give
        // null, and the setVisibility calls below throw.
        mLayoutTopBarLeft = (LinearLayout) findViewById(R.id.layout_top_bar_left);
        mIvTopBarLeft = (ImageView) findViewById(R.id.iv_top_bar_left);
        mTvTopBarLeft = (TextView) findViewById(R.id.tv_top_bar_left);
        mTvTopBarTitle = (TextView) findViewById(R.id.tv_top_bar_title);
        mLayoutTopBarRight = (LinearLayout) findViewById(R.id.layout_top_bar_right);
        mTvTopBarRight = (TextView) findViewById(R.id.tv_top_bar_right);
        mVTopBarLine = findViewById(R.id.v_top_bar_line);

        // The left side shows either the text or the back icon, never both: left "" gives the
        // icon, left "Cancel" gives the text.
        if (TextUtils.isEmpty(left)) {
            mTvTopBarLeft.setVisibility(View.GONE);
            mIvTopBarLeft.setVisibility(View.VISIBLE);
        } else {
            mTvTopBarLeft.setText(left);
            mTvTopBarLeft.setVisibility(View.VISIBLE);
            mIvTopBarLeft.setVisibility(View.GONE);
        }
        // The whole left area is clickable, not only the icon or text, and it leads to the same
        // back() as the back key.
        mLayoutTopBarLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        setTopBarTitle(title);
        // An empty right part is INVISIBLE rather than GONE, so it still takes its space in the
        // layout.
        if (TextUtils.isEmpty(right)) {
            mTvTopBarRight.setText("");
            mLayoutTopBarRight.setVisibility(View.INVISIBLE);
        } else {
            mTvTopBarRight.setText(right);
            mLayoutTopBarRight.setVisibility(View.VISIBLE);
        }
    }

    public void setTopBarTitle(String title) {
        // Null-safe, so calling it before initTopBarView does nothing.
        if (mTvTopBarTitle != null) {
            mTvTopBarTitle.setText(title);
        }
    }

    /** 页面名称 (界面的标题). */
    public void setPageTitle(String title) {
        setTitle(title);
    }

    public void showLoadProgress() {
        showLoadProgress(getString(R.string.str_loading));
    }

    /** 显示加载进度框 (加载鸭), 已显示时只换提示文字. */
    public void showLoadProgress(String tip) {
        // A finishing screen gets no dialog and no new show time.
        if (isFinishing()) {
            return;
        }
        // When a dialog is already shown, only its tip changes and the show time is kept, so the
        // minimum still counts from the first show.
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            TextView tv = (TextView) mLoadProgressDialog.findViewById(R.id.tv_load_duck_tip);
            if (tv != null) {
                tv.setText(tip);
            }
            return;
        }
        mLoadProgressDialog = DialogUtils.createLoadingDialog(this, tip, R.style.Dialog);
        // Not cancelable: the back key leaves the dialog open, and only hidenLoadProgress or
        // onDestroy closes it.
        mLoadProgressDialog.setCancelable(false);
        mLoadProgressDialog.show();
        mLoadProgressShowTime = System.currentTimeMillis();
    }

    /** 隐藏加载进度框, 至少显示 SHOW_MIN_TIME. */
    public void hidenLoadProgress() {
        hidenLoadProgress(true, null);
    }

    /**
     * @param delay true 时至少显示 SHOW_MIN_TIME 再隐藏, false 时立即隐藏
     */
    public void hidenLoadProgress(boolean delay) {
        hidenLoadProgress(delay, null);
    }

    /** 隐藏加载进度框 (至少显示 SHOW_MIN_TIME), 隐藏后执行 listener. */
    public void hidenLoadProgress(DelayHidenProgListener listener) {
        hidenLoadProgress(true, listener);
    }

    private void hidenLoadProgress(boolean delay, final DelayHidenProgListener listener) {
        long wait = 0;
        // The wait is what remains of SHOW_MIN_TIME. Shown 300 ms ago gives 800 - 300 = 500 ms.
        // Shown 1000 ms ago gives -200, which hides at once. Without delay, or with no shown
        // dialog, the wait stays 0.
        if (delay && mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            wait = SHOW_MIN_TIME - (System.currentTimeMillis() - mLoadProgressShowTime);
        }
        // Captured at this call, so a delayed hide closes the dialog that is current now. A show
        // in the meantime only updates that same dialog's tip, so this hide still closes it.
        final Dialog dialog = mLoadProgressDialog;
        Runnable hide = new Runnable() {
            @Override
            public void run() {
                // The dismiss is skipped once the screen is destroyed, but the listener below
                // still runs. It also runs when no dialog was ever shown.
                if (dialog != null && dialog.isShowing() && !isDestroyed()) {
                    dialog.dismiss();
                }
                if (listener != null) {
                    listener.delayFinshed();
                }
            }
        };
        // A call on the main thread with no wait hides at once. Calls from other threads post the
        // hide, since the dialog must be touched on the UI thread.
        if (wait > 0) {
            mMainHandler.postDelayed(hide, wait);
        } else if (Looper.myLooper() == Looper.getMainLooper()) {
            hide.run();
        } else {
            mMainHandler.post(hide);
        }
    }

    /** 初始化加载失败视图 (布局中 include 了 layout_duck_load_fail), 初始隐藏. */
    public void initDuckFailView() {
        // Needs layout_duck_load_fail included in the content view, or the next line throws.
        mLayoutDuckLoadFail = (LinearLayout) findViewById(R.id.layout_duck_load_fail);
        mLayoutDuckLoadFail.setVisibility(View.GONE);
    }

    public void showDuckLoadFailView() {
        if (mLayoutDuckLoadFail != null) {
            mLayoutDuckLoadFail.setVisibility(View.VISIBLE);
        }
    }

    public void hideDuckLoadFialView() {
        if (mLayoutDuckLoadFail != null) {
            mLayoutDuckLoadFail.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Handler callbacks are removed here, so a pending delayed hide and its listener never run
        // after this screen is destroyed.
        EventBus.getDefault().unregister(this);
        mMainHandler.removeCallbacksAndMessages(null);
        if (mLoadProgressDialog != null && mLoadProgressDialog.isShowing()) {
            mLoadProgressDialog.dismiss();
        }
        super.onDestroy();
    }
}
