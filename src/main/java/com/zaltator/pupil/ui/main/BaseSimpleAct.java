package com.zaltator.pupil.ui.main;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnHideViewListener;
import com.zaltator.pupil.mark.CopyRight;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;

public class BaseSimpleAct extends FragmentActivity
{
	/**
	 * Set in onCreate from the simple name of the runtime class, so each subclass logs under its
	 * own name; empty until then.
	 */
	protected String LOG_TAG = "";
	// 动态加载鸭的视图
	protected LinearLayout mLayoutDuckLoad;
	// 动态加载鸭的视图
	protected ImageView mIvDuckLoad;
	/**
	 * Taken from mIvDuckLoad's drawable on the first show and reused afterwards; the ImageView's
	 * drawable must be an AnimationDrawable for the cast to succeed.
	 */
	protected AnimationDrawable	 animationDrawable;
	// 显示鸭的加载时间
	protected long			 mShowDuckTime;
	// 动态加载鸭的说明文字
	protected TextView		 mTvDuckLoadTip;
	// 版权拦截
	private CopyRight		 mCopyRight;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before the log call below, which uses LOG_TAG.
		initLogTag();
		FileLogUtils.i(LOG_TAG, "onCreate");
		mCopyRight = new CopyRight(this, 14);
	}

	/**
	 * 得到LOG 标签
	 */
	public void initLogTag()
	{
		String logtagStr = "";
		try
		{
			logtagStr = getClass().getName();
			// Keeps the text after the last dot, e.g. "x.y.FooAct" becomes "FooAct"; a nested
			// class keeps its "Outer$Inner" form.
			logtagStr = logtagStr.substring(logtagStr.lastIndexOf(".") + 1);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// Falls back to the base class name if the lookup threw or produced an empty string.
		if (StringUtils.strEmpty(logtagStr))
		{
			LOG_TAG = "BaseSimpleAct";
			return;
		}
		LOG_TAG = logtagStr;
	}
	/**
	 * 钩子函数，处理版权问题
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		try
		{
			mCopyRight.onEvent(event, true);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			FileLogUtils.i(LOG_TAG, "mCopyRight dispatchKeyEvent Exception");
		}		
		return super.dispatchKeyEvent(event);
	}

	/**
	 * 钩子函数，处理版权问题
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
		try
		{
			// Same as for keys, with false marking a touch event.
			mCopyRight.onEvent(ev, false);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			FileLogUtils.i(LOG_TAG, "mCopyRight dispatchTouchEvent Exception");
		}		
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onDestroy()
	{
		try
		{
			// Released before super.onDestroy; a failure here is only logged, so the activity
			// still completes its teardown.
			mCopyRight.onDestroy();
		}
		catch (Exception e)
		{
			e.printStackTrace();
			FileLogUtils.i(LOG_TAG, "mCopyRight onDestroy Exception");
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		FileLogUtils.i(LOG_TAG, "onActivityResult  requestCode==" + requestCode + "  resultCode==" + resultCode);
	}

	/**
	 * 初始化动态加载鸭的视图.
	 */
	public void initDuckLoadView()
	{
		// The current layout must contain these three ids, so call this after setContentView;
		// otherwise findViewById gives null and setVisibility below fails.
		mLayoutDuckLoad = (LinearLayout) findViewById(R.id.layout_duck_loading);
		mIvDuckLoad = (ImageView) findViewById(R.id.iv_load_duck);
		mTvDuckLoadTip = (TextView) findViewById(R.id.tv_load_duck_tip);
		mLayoutDuckLoad.setVisibility(View.GONE);		
	}

	/**
	 * 显示加载鸭.
	 */
	public void showDuckLoadView()
	{
		UIUtils.runUiThread(new Runnable()
		{
			
			@Override
			public void run()
			{
				// Does nothing if initDuckLoadView has not run.
				if (mLayoutDuckLoad != null)
				{
					mLayoutDuckLoad.setVisibility(View.VISIBLE);
					// 拦截加载视图下方的点击
					mLayoutDuckLoad.setOnClickListener(new View.OnClickListener()
					{
						
						@Override
						public void onClick(View v)
						{
						}
					});
					if (animationDrawable == null)
					{
						animationDrawable=(AnimationDrawable) mIvDuckLoad.getDrawable();
					}
					// The start time is stamped only when the animation is not already running, so
					// a repeated show does not restart the minimum display clock.
					if (!animationDrawable.isRunning())
					{
						mShowDuckTime = System.currentTimeMillis();
					}
					animationDrawable.start();				
				}
			

			}
		});		
	}

	/**
	 * 隐藏加载鸭
	 */
	public void hideDuckLoadView()
	{
		// Hides at once with no follow-up callback.
		hideDuckLoadView(0, null);
	}

	/**
	 * 隐藏加载鸭.
	 * @param hideViewListener 隐藏视图后执行的命令
	 * @param showLayout 显示的布局
	 */
	public void hideDuckLoadView(final int showLayout, final OnHideViewListener hideViewListener)
	{
		UIUtils.runUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (mLayoutDuckLoad != null)
				{
					mLayoutDuckLoad.setVisibility(View.GONE);
				}
				// animationDrawable is still null if the overlay was never shown, so stopping is
				// skipped then.
				if (animationDrawable != null)
				{
					animationDrawable.stop();
				}
				// Runs after the overlay is hidden, on the UI thread, and receives showLayout
				// unchanged.
				if (hideViewListener != null)
				{
					hideViewListener.hideView(showLayout);
				}
			}
		});
		
	}

	/**
	 * 隐藏加载鸭
	 * @param hideViewListener 隐藏视图后执行的命令
	 * @param delay 传递时长 根据传递时长去延时关闭视图
	 * @param showLayout 显示的布局
	 */
	public void hideDelayDuckLoadView(final int showLayout, int delay, final OnHideViewListener hideViewListener)
	{
		// If the overlay is not visible there is nothing to hold on screen, so it hides at once
		// and delay is ignored.
		if (mLayoutDuckLoad != null && mLayoutDuckLoad.getVisibility() == View.VISIBLE)
		{
			long space = System.currentTimeMillis() - mShowDuckTime;
			long time;
			// 加载鸭至少显示 800 毫秒
			if (space >= EtsConstant.SHOW_MIN_TIME)
			{
				time = delay;
			}
			else
			{
				// Adds the rest of the minimum display time, e.g. shown 300 ms ago with delay 100
				// waits 100 + SHOW_MIN_TIME - 300 ms.
				time = delay + EtsConstant.SHOW_MIN_TIME - space;
			}
			// Zero only when the minimum time has passed and delay is 0; then the hide is queued
			// right away instead of posted with a delay.
			if (time == 0)
			{
				hideDuckLoadView(showLayout, hideViewListener);
			}
			else
			{
				// Runs the hide on the UI thread after time milliseconds.
				mLayoutDuckLoad.postDelayed(new Runnable()
				{

					@Override
					public void run()
					{
						hideDuckLoadView(showLayout, hideViewListener);
					}
				}, time);
			}
		}
		else
		{
			hideDuckLoadView(showLayout, hideViewListener);
		}
	}
}
