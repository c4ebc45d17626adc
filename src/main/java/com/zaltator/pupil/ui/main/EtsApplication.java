/*
 * Application subclass that sets up process-wide state at startup. It stores the application
 * context, a main-thread Handler and the main thread id in static fields exposed by getters. It
 * then points FileDirUtils at the app's base storage folder, creates folders, configures file
 * logging, starts TalkingData analytics and finally calls ExamFileUtils.scranToWriteFileList.
 */
package com.zaltator.pupil.ui.main;

import android.content.Context;
import android.os.Handler;
import android.support.multidex.MultiDexApplication;

import com.zaltator.pupil.model.user.UserInfo;
import com.zaltator.pupil.utils.ExamFileUtils;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.SdUtils;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.utils.UIUtils;
import com.tendcloud.tenddata.TCAgent;

import java.io.File;

public class EtsApplication extends MultiDexApplication
{
	/** log 标签 */
	private static final String LOG_TAG = "EtsApplication";

	/**
	 * Shared static user record, created once when the class loads.
	 */
	public static UserInfo		userInfo	= new UserInfo();
	private static Context context	   = null;

	private static long    mMainThreadId;
	private static Handler mMainHandler;

	@Override
	public void onCreate()
	{
		super.onCreate();
		// init runs first so the context, folders and log directory exist before analytics start
		// and before the file list scan.
		init();
		int openTcAgent=1;
		if (openTcAgent > 0)
		{
			initTCAgent();
		}
		FileLogUtils.i(LOG_TAG, "onCreate : done OPEN_TC_AGENT = "+openTcAgent);

		ExamFileUtils.scranToWriteFileList();
	}
	public static Context getContext()
	{
		return context;
	}


	/**
	 * 初始化TalkingData
	 */
	private void initTCAgent()
	{
		TCAgent.LOG_ON = false;
		TCAgent.init(this, "YOUR_TALKINGDATA_APP_ID", SystemConstant.CHANNEL);
		// 设置统计应用crash日志。
		TCAgent.setReportUncaughtExceptions(true);
		TCAgent.setAntiCheatingEnabled(this, true);
	}

	/**
	 * app 全局初始化
	 */
	private void init()
	{
		context = this;
		// Created in onCreate on the main thread, so it is bound to the main looper.
		mMainHandler = new Handler();
		mMainThreadId = Thread.currentThread().getId();

		File path = SdUtils.getAppBaseFold();
		// When no base folder is available, APP_BASE_USER_DIR keeps whatever value it already had
		// and only a toast is shown.
		if (path == null)
		{
			UIUtils.showShortToast("存储设备已满或不可用");
		}
		else
		{
			FileDirUtils.APP_BASE_USER_DIR = path.getAbsolutePath();
		}

		FileDirUtils.createFolder();

		// 初始化日志系统
		FileLogUtils.setLogDir(FileDirUtils.getCacheLogDir());
		// Test builds log from DEBUG upward, other builds only WARN and above.
		FileLogUtils.setLogLevel(SystemConstant.isOnTest() ? FileLogUtils.LogLevel.DEBUG : FileLogUtils.LogLevel.WARN);

	}
	public static long getmMainThreadId()
	{
		return mMainThreadId;
	}
	public static Handler getmMainHandler()
	{
		return mMainHandler;
	}
}
