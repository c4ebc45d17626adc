/*
 * Builds and shows the app's dialogs: titled one- or two-button confirmations, a single-OK dialog
 * with an optional close icon, a loading overlay, update prompts, message notices and a homework
 * remark card. Three static fields each hold one dialog. mDialog is shared by showDialog and
 * showWorkRemarkDialog, mVerticalDialog is used by showOkVerticalDialog, and mMessageDialog by
 * showMessageDialog. Those methods refuse or reuse while their dialog is still showing. The public
 * overloads only fix flags and delegate. Each method inflates a layout, shows the dialog, then
 * sizes the window and wires the clicks. The caller's listener runs before the dismiss.
 */
package com.zaltator.pupil.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zaltator.pupil.R;
import com.zaltator.pupil.widget.CircleImageView;

/**
 * @desc 功能描述：弹框工具类
 */
public class DialogUtils {
	
	private static final String LOG_TAG = DialogUtils.class.getSimpleName();
	/**
	 * Shared slot for showDialog and showWorkRemarkDialog: while either one's dialog is showing, a
	 * call to the other is dropped. hidDlg is the only place that nulls it.
	 */
	private static Dialog mDialog;
	/**
	 * Separate from mDialog, so a vertical OK dialog can appear on top of a confirm dialog. It is
	 * never nulled, and the isShowing guard is what allows a new one.
	 */
	private static Dialog mVerticalDialog;
	/**
	 * Holds the single message notification; hideMessageDialog dismisses it but keeps the
	 * reference.
	 */
	private static Dialog mMessageDialog;

	/**
	 * Public so other code can check it. Only showMessageDialog and hideMessageDialog write it;
	 * tapping the tv_know button leaves it untouched.
	 */
	public static boolean isShowUrgentDialog = false;

	/**
	 * Closes only the mDialog slot, whichever of showDialog or showWorkRemarkDialog filled it.
	 * Vertical and message dialogs are unaffected.
	 */
	public static void hidDlg(){
		if (mDialog != null) {
			mDialog.dismiss();
			mDialog = null;
		}
	}

	/**
	 * Looks only at mDialog, so a showing vertical or message dialog still returns false here.
	 */
	public static boolean isShow() {
		if (mDialog != null && mDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Vertical single-OK dialog that back and outside taps can close, with the close icon shown;
	 * the icon runs pCancelListener. A back press or outside tap calls neither listener, since no
	 * cancel listener is set on the Dialog.
	 */
	public static void showOkDialog(Context pContext, String pMessage,
								 String pOkLabel,
								 final View.OnClickListener pOkListener,
								 final View.OnClickListener pCancelListener) {
		showOkVerticalDialog(pContext, null, pMessage, pOkLabel, true, true, true, pOkListener, pCancelListener);
	}

	/**
	 * Same as the form above, but the close icon is hidden and no cancel callback is set.
	 */
	public static void showOkDialog(Context pContext, String pMessage,
									String pOkLabel, final View.OnClickListener pOkListener) {
		showOkVerticalDialog(pContext, null, pMessage, pOkLabel, true,true, false, pOkListener, null);
	}

	/**
	 * Back and outside taps are blocked and the close icon is hidden, so the OK button is the only
	 * way out.
	 */
	public static void showOkNotCancelDialog(Context pContext, String pMessage,
									String pOkLabel, final View.OnClickListener pOkListener) {
		showOkVerticalDialog(pContext, null, pMessage, pOkLabel, false,false, false, pOkListener,pOkListener);

	}

	/**
	 * Two-button titled dialog that can be cancelled, with default button colours. Cancel just
	 * dismisses.
	 */
	public static void showOkCancelDlg(Context pContext, String pTitile, String pMessage, String pOkLabel, String pCancelLabel,
									   final View.OnClickListener pOkListener) {
		showDialog(pContext, pTitile, pMessage, pOkLabel, pCancelLabel, true, true, true, false, pOkListener, null);
	}
	/**
	 * As above; isExchangeBtnBg swaps the filled and outlined styles between OK and Cancel.
	 */
	public static void showOkCancelDlg(Context pContext, String pTitile, String pMessage, String pOkLabel, String pCancelLabel, boolean isExchangeBtnBg,
									   final View.OnClickListener pOkListener) {
		showDialog(pContext, pTitile, pMessage, pOkLabel, pCancelLabel, true, true, true, isExchangeBtnBg, pOkListener, null);
	}


	/**
	 * Back press and outside taps are ignored. A null title falls back to the default tip string.
	 */
	public static void showOkCancelNotCancelableDlg(Context pContext, String pMessage, String pOkLabel, String pCancelLabel,
									   final View.OnClickListener pOkListener,final View.OnClickListener pCancelListener) {
		showDialog(pContext, null, pMessage, pOkLabel, pCancelLabel, false, false, true, false, pOkListener, pCancelListener);
	}


	public static void showOkCancelNotCancelableDlg(Context pContext, String pMessage, String pOkLabel, String pCancelLabel, boolean isExchangeBtnBg,
													final View.OnClickListener pOkListener,final View.OnClickListener pCancelListener) {
		showDialog(pContext, null, pMessage, pOkLabel, pCancelLabel, false, false, true, isExchangeBtnBg, pOkListener, pCancelListener);
	}

	/**
	 * Titled form that cannot be cancelled; the Cancel button only dismisses because no cancel
	 * listener is passed.
	 */
	public static void showOkCancelNotCancelableDlg(Context pContext, String pTitile, String pMessage, String pOkLabel, String pCancelLabel,
									   final View.OnClickListener pOkListener) {
		showDialog(pContext, pTitile, pMessage, pOkLabel, pCancelLabel, false, false, true, false, pOkListener, null);
	}
	public static void showOkCancelNotCancelableDlg(Context pContext, String pTitile, String pMessage, String pOkLabel, String pCancelLabel, boolean isExchangeBtnBg,
													final View.OnClickListener pOkListener) {
		showDialog(pContext, pTitile, pMessage, pOkLabel, pCancelLabel, false, false, true, isExchangeBtnBg, pOkListener, null);
	}

	/**
	 * 是带title的对话框
	 * @param pContext
	 * @param pTitile
	 * @param pMessage
	 * @param pOkLabel
	 * @param pCancelLabel
	 * @param pCancelable
	 * @param pOutsideCancel
	 * @param pDoubleBtn 是否双按钮显示
	 * @param isExchangeBtnBg 是否需要将两个按钮进行颜色的交换
	 * @param pOkListener
	 * @param pCancelListener
	 */
	private static void showDialog(Context pContext,
								   String pTitile,
								   String pMessage,
								   String pOkLabel,
								   String pCancelLabel,
								   boolean pCancelable,
								   boolean pOutsideCancel,
								   boolean pDoubleBtn,
								   boolean isExchangeBtnBg,
								   final View.OnClickListener pOkListener,
								   final View.OnClickListener pCancelListener) {
		FileLogUtils.i(LOG_TAG, "showDialog begin");
		// A second request while the shared dialog is up is silently discarded, with its texts and
		// listeners. This also holds for a call made from inside an OK or Cancel callback, because
		// this dialog is still showing when the callback runs.
		if (mDialog != null && mDialog.isShowing()){
			FileLogUtils.i(LOG_TAG, "showDialog return");
			return;
		}
		mDialog = new Dialog(pContext, R.style.Dialog);
		mDialog.setCancelable(pCancelable);
		mDialog.setCanceledOnTouchOutside(pOutsideCancel);

		View view = getViewByLayoutId(R.layout.layout_ok_cancel_dialog);

		// The title view is always made visible; an empty title is replaced by R.string.str_tip.
		if(StringUtils.strEmpty(pTitile)) {
			pTitile = pContext.getString(R.string.str_tip);
		}
		TextView tvTitle = (TextView) view.findViewById(R.id.title);
		tvTitle.setVisibility(View.VISIBLE);
		tvTitle.setText(pTitile);

		mDialog.setContentView(view);
		// If show throws, the method returns before the buttons are wired. mDialog then holds a
		// dialog that is not showing, so the guard lets the next call build a fresh one.
		try {
			mDialog.show();
		} catch (Exception e) {
			FileLogUtils.i(LOG_TAG, "showDialog Exception");
			e.printStackTrace();
			return;
		}

		TextView tip = (TextView) view.findViewById(R.id.message);
		TextView ok = (TextView) view.findViewById(R.id.btn_ok);
		TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);
		Window window = mDialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.CENTER);
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Width is the display width minus UIUtils.dip2px(72): for a 1080 px display where
			// that gives 216, the dialog is 864 px wide. The height follows the content.
			lp.width = DisplayUtils.getDisplayWidth() - UIUtils.dip2px(72);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}


		tip.setText(pMessage);
		ok.setText(pOkLabel);
		cancel.setText(pCancelLabel);

		// Lets a message longer than the view's space scroll inside the TextView instead of being
		// cut off.
		tip.setMovementMethod(new ScrollingMovementMethod());

		// The caller's callback runs before the dismiss. The dismiss reads mDialog at click time,
		// so after hidDlg has nulled it nothing is dismissed here.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pOkListener != null) {
					pOkListener.onClick(view);
				}
				if(mDialog != null)mDialog.dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pCancelListener != null) {
					pCancelListener.onClick(view);
				}
				if(mDialog != null)mDialog.dismiss();
			}
		});

		//设置按钮的参数
		RelativeLayout.LayoutParams okParams = (RelativeLayout.LayoutParams) ok.getLayoutParams();
		RelativeLayout.LayoutParams cancelParams = (RelativeLayout.LayoutParams) cancel.getLayoutParams();

		// Each button gets half of the display width minus dip2px(132). For example, with 1080 and
		// 396, each is (1080 - 396) / 2 = 342 px; integer division drops any odd pixel.
		if(pDoubleBtn){
			int btnWidth = (DisplayUtils.getDisplayWidth() - UIUtils.dip2px(132)) / 2;
			okParams.width = btnWidth;
			cancelParams.width = btnWidth;
		}else{
			cancel.setVisibility(View.GONE);
			okParams.leftMargin = DisplayUtils.dp2Px(24);
			okParams.rightMargin = DisplayUtils.dp2Px(24);
			okParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
		}

		// Swap puts the outlined style and text_7 colour on OK, and the filled background with
		// white text on Cancel.
		if(isExchangeBtnBg){
			//将两个按钮进行颜色的交换
			ok.setBackgroundResource(R.drawable.selector_stroke_green_thin);
			ok.setTextColor(ContextCompat.getColor(pContext,R.color.text_7));
			cancel.setBackgroundResource(R.drawable.selector_btn_bg);
			cancel.setTextColor(Color.WHITE);

		}

	}

	/**
	 * Single-OK dialog with an optional close icon. It sets all texts before show, unlike
	 * showDialog.
	 */
	private static void showOkVerticalDialog(Context pContext,
												  String pTitile,
												  String pMessage,
												  String pOkLabel,
												  boolean pCancelable,
												  boolean pOutsideCancel,
												  boolean closeVisible,
												  final View.OnClickListener pOkListener,
												  final View.OnClickListener pCancelListener) {
		FileLogUtils.i(LOG_TAG, "showOkVerticalDialog begin");

		// A repeated call while the vertical dialog is showing is dropped, including its
		// listeners.
		if (mVerticalDialog != null && mVerticalDialog.isShowing()){
			FileLogUtils.i(LOG_TAG, "showOkVerticalDialog return");
			return;
		}
		mVerticalDialog = new Dialog(pContext, R.style.Dialog);
		mVerticalDialog.setCancelable(pCancelable);
		mVerticalDialog.setCanceledOnTouchOutside(pOutsideCancel);

		View view = DialogUtils.getViewByLayoutId(R.layout.layout_ok_cancel_vertical_dialog);

		TextView tvTitle = (TextView) view.findViewById(R.id.dl_tv_title);
		TextView tvMessage = (TextView) view.findViewById(R.id.dl_tv_message);
		TextView tvOk = (TextView) view.findViewById(R.id.dl_tv_ok);
		ImageView ivClose = (ImageView)view.findViewById(R.id.dl_iv_close);

		// An empty title falls back to R.string.str_tip, as in showDialog.
		tvTitle.setText(StringUtils.strEmpty(pTitile)?pContext.getString(R.string.str_tip):pTitile);

		tvMessage.setText(pMessage);
		tvMessage.setMovementMethod(new ScrollingMovementMethod());

		tvOk.setText(pOkLabel);

		ivClose.setVisibility(closeVisible?View.VISIBLE:View.GONE);

		mVerticalDialog.setContentView(view);
		try {
			mVerticalDialog.show();
		} catch (Exception e) {
			FileLogUtils.i(LOG_TAG, "showOkVerticalDialog Exception");
			e.printStackTrace();
			return;
		}
		// Uses DisplayUtils.dp2Px(72) as the side allowance. For example, with 1080 px and 216 px,
		// the dialog is 864 px wide.
		setDialogWidth(mVerticalDialog, DisplayUtils.dp2Px(72));

		//ok取消事件处理和cancel取消实践处理
		tvOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pOkListener != null) {
					pOkListener.onClick(view);
				}
				if(mVerticalDialog != null)mVerticalDialog.dismiss();
			}
		});

		// The close icon is the only control that reaches pCancelListener; it then dismisses the
		// dialog just as OK does.
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pCancelListener != null) {
					pCancelListener.onClick(view);
				}
				if(mVerticalDialog != null)mVerticalDialog.dismiss();
			}
		});
	}

	/**
	 * 获取View通过Id
	 * @param layoutId
	 * @return
	 */
	private static View getViewByLayoutId(int layoutId) {
		// Every dialog layout in this class is inflated through this one helper.
		return UIUtils.getViewByLayoutId(layoutId);
	}


	/**
	 * 显示加载鸭子控件布局
	 * @param context
	 * @param tipText
	 * @param themeResId
	 * @return
     */
	public static Dialog createLoadingDialog(Activity context, String tipText,int themeResId){
		// The dialog is returned unshown and is not stored in any field, so the caller must show
		// and dismiss it. The duck image's drawable must be an AnimationDrawable, or the cast
		// below throws.
		Dialog loadingDialog;
		View v = getViewByLayoutId(R.layout.layout_load_duck);// 得到加载view
		LinearLayout layout = (LinearLayout) v.findViewById(R.id.layout_duck_loading);// 加载布局
		ImageView spaceshipImage = (ImageView) v.findViewById(R.id.iv_load_duck);
		TextView tipTextView = (TextView) v.findViewById(R.id.tv_load_duck_tip);// 提示文字

		layout.setBackgroundColor(0);// 透明颜色背景
		layout.setVisibility(View.VISIBLE);
		tipTextView.setText(tipText);// 设置加载信息
		// 加载动画

		AnimationDrawable anim = (AnimationDrawable) spaceshipImage.getDrawable();
		// The frame animation is started before the dialog exists, so it is already running when
		// the caller shows it.
		anim.start();

		loadingDialog = new Dialog(context, themeResId);// 创建自定义样式dialog

		loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		int width = DisplayUtils.getDisplayWidth();// 设置布局宽
        // Height is the real display height minus DisplayUtils.dp2Px(45) and the status bar. For
        // example, 2340 - 135 - 72 = 2133 px, and with BOTTOM gravity that space is left at the
        // top.
        int height = DisplayUtils.getDisplayRealHeight() - DisplayUtils.dp2Px(45) - DisplayUtils.getSystemStatusBarHeight(context);// 设置布局高
		loadingDialog.setContentView(v,new LinearLayout.LayoutParams(width, height));// 设置布局
		Window window = loadingDialog.getWindow();
		if(window != null) {
			//此处可以设置dialog显示的位置
			window.setGravity(Gravity.BOTTOM);
			// Clearing the dim flag keeps the screen behind the loading overlay at full
			// brightness.
			window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		}
		return loadingDialog;
	}

	/**
	 * 显示更新的提示对话框
	 * @param pContext
	 * @param pTipMsg 更新的提示文本
	 * @param updateVersionName
	 * @param updateVersionNo
	 * @param pOkBtnClickListener
	 */
	public static void showForceUpdateTipDlg(Context pContext,String pTipMsg,String updateVersionName,int updateVersionNo,final View.OnClickListener pOkBtnClickListener){
		// Forced update: it cannot be dismissed by back or outside taps, and only the OK button is
		// shown.
		showUpdateDialog(pContext,pTipMsg,updateVersionName,updateVersionNo,false,false,true,pOkBtnClickListener);
	}

	/**
	 * Optional update: it can be cancelled, and Cancel plus the ignore checkbox are shown.
	 */
	public static void showCommonUpdateTipDlg(Context pContext,String pTipMsg,String updateVersionName,int updateVersionNo,final View.OnClickListener pOkBtnClickListener){
		showUpdateDialog(pContext,pTipMsg,updateVersionName,updateVersionNo,true,true,false,pOkBtnClickListener);
	}

	/**
	 * 更新的提示对话框
	 * @param pContext
	 * @param pTipMsg
	 * @param updateVersionName
	 * @param updateVersionNo
	 * @param cancelable
	 * @param outSide
	 * @param isForce
	 */
	private static void showUpdateDialog(Context pContext,String pTipMsg,String updateVersionName,int updateVersionNo,
									 boolean cancelable,boolean outSide, boolean isForce,final View.OnClickListener pOkBtnClickListener){
		FileLogUtils.i(LOG_TAG, "showUpdateDialog begin");
		// A local dialog with no guard: each call stacks a new prompt even if one is already open.
		final Dialog dialog = new Dialog(pContext, R.style.Dialog);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(outSide);
		View view = getViewByLayoutId(R.layout.layout_update_common);

		dialog.setContentView(view);
		try {
			dialog.show();
		} catch (Exception e) {
			FileLogUtils.i(LOG_TAG, "showUpdateDialog Exception");
			e.printStackTrace();
			return;
		}

		TextView tip = (TextView) view.findViewById(R.id.message);
		TextView tvVersion = (TextView)view.findViewById(R.id.tv_update_version);

		TextView ok = (TextView) view.findViewById(R.id.btn_ok);
		TextView cancel = (TextView) view.findViewById(R.id.btn_cancel);

		final CheckBox checkBox = (CheckBox)view.findViewById(R.id.check_update_ignore);

		tip.setText(pTipMsg);
		tvVersion.setText(String.format("发现新版本:%s", updateVersionName));
		tip.setMovementMethod(new ScrollingMovementMethod());

		//是否忽略的版本
		int ignoredNo = SysSharePrefUtils.getInt("version_ignored",0);
		// Forcing hides Cancel and its divider v2 and gives OK the bottom button background; the
		// checkbox keeps its layout visibility.
		if(isForce){
			cancel.setVisibility(View.GONE);
			view.findViewById(R.id.v2).setVisibility(View.GONE);
			ok.setBackgroundResource(R.drawable.dialog_bottom_btn_color);

		}else{
			checkBox.setVisibility(View.VISIBLE);
			// The box starts checked only when the stored number equals the offered one. For
			// example, stored 42 with an offer of 42 is checked, while stored 0 never is.
			if(ignoredNo != 0 && ignoredNo == updateVersionNo){
				checkBox.setChecked(true);
			}else{
				checkBox.setChecked(false);
			}
		}

		// OK leaves version_ignored unchanged; it only forwards the click and closes.
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (pOkBtnClickListener != null) {
					pOkBtnClickListener.onClick(view);
				}
				dialog.dismiss();
			}
		});

		// Checked stores the offered version number. Unchecked overwrites it with the installed
		// version code, which undoes any earlier ignore. A back press or outside tap closes the
		// dialog without writing anything.
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(checkBox.isChecked()){
					SysSharePrefUtils.putInt("version_ignored",updateVersionNo);
				}else{
					SysSharePrefUtils.putInt("version_ignored",VersionUtils.getVersionCode());
				}

				dialog.dismiss();
			}
		});


	}

	/**
	 * 显示消息提醒
	 * @param pContext
	 * @param pTitle 标题
	 * @param pMessage 消息内容
	 * @param pIsUrgent 是否是紧急消息
	 */
	public static void showMessageDialog(Context pContext,String pTitle,String pMessage,boolean pIsUrgent){
		FileLogUtils.i(LOG_TAG, "showMessageDialog begin");

		// An open message dialog is reused: its title and message are replaced. On this path
		// pIsUrgent can only make the dialog urgent; a non-urgent call keeps the close button and
		// isShowUrgentDialog as they are.
		if (mMessageDialog != null && mMessageDialog.isShowing()){
			FileLogUtils.i(LOG_TAG, "showMessageDialog return");

			try {
				TextView mTvDialogMessage = (TextView)mMessageDialog.findViewById(R.id.tv_message);
				TextView mTvDialogTitle = (TextView)mMessageDialog.findViewById(R.id.tv_title);
				mTvDialogTitle.setText(pTitle);
				mTvDialogMessage.setText(pMessage);
				mTvDialogMessage.setMovementMethod(new ScrollingMovementMethod());
				if(pIsUrgent){
					mMessageDialog.findViewById(R.id.v_line).setVisibility(View.GONE);
					mMessageDialog.findViewById(R.id.tv_know).setVisibility(View.GONE);
					isShowUrgentDialog = true;
				}
			} catch (Exception e) {
				FileLogUtils.i(LOG_TAG, "showMessageDialog return Exception");
				e.printStackTrace();
			}
			return;
		}
		// The dialog ignores back and outside taps whether urgent or not; only tv_know or
		// hideMessageDialog can close it.
		mMessageDialog = new Dialog(pContext, R.style.Dialog);
		mMessageDialog.setCancelable(false);
		mMessageDialog.setCanceledOnTouchOutside(false);

		View view = DialogUtils.getViewByLayoutId(R.layout.layout_message_notification);

		mMessageDialog.setContentView(view);
		try {
			mMessageDialog.show();
		} catch (Exception e) {
			FileLogUtils.i(LOG_TAG, "showMessageDialog Exception");
			e.printStackTrace();
			return;
		}

		Window window = mMessageDialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.CENTER);
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			// Side allowance here is dip2px(76), slightly wider than the confirm dialog's 72.
			lp.width = DisplayUtils.getDisplayWidth() - UIUtils.dip2px(76);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}

		TextView mTvMessage = (TextView)view.findViewById(R.id.tv_message);
		TextView mTvTitle = (TextView)view.findViewById(R.id.tv_title);
		View mVLine = view.findViewById(R.id.v_line);
		TextView mTvKonw = (TextView)view.findViewById(R.id.tv_know);

		// With an empty title, the layout's own title text stays in place.
		if(!StringUtils.strEmpty(pTitle)){
			mTvTitle.setText(pTitle);
		}
		mTvMessage.setText(pMessage);
		mTvMessage.setMovementMethod(new ScrollingMovementMethod());

		if(pIsUrgent){
			//紧急消息不显示“知道了”按钮，弹框无法关闭
			mVLine.setVisibility(View.GONE);
			mTvKonw.setVisibility(View.GONE);
			// This is written when a message dialog is built or made urgent, and hideMessageDialog
			// clears it.
			isShowUrgentDialog = true;
		}else{
			isShowUrgentDialog = false;
		}

		// Only reachable for non-urgent messages, because the urgent branch hides this button.
		mTvKonw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mMessageDialog.dismiss();
			}
		});
	}

	/**
	 * The urgent flag is cleared even when no dialog was showing, which resets it after a lost or
	 * failed dialog.
	 */
	public static void hideMessageDialog(){
		try {
			if(mMessageDialog != null && mMessageDialog.isShowing()){
				mMessageDialog.dismiss();
			}
			isShowUrgentDialog = false;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks only the message dialog slot, not mDialog or mVerticalDialog.
	 */
	public static boolean isShowMessageDialog() {
		if (mMessageDialog != null && mMessageDialog.isShowing()) {
			return true;
		} else {
			return false;
		}
	}


	/**
	 * 显示作业的评语信息
	 * @param pContext
	 * @param pMessage
	 * @param pHeadimgurl 头像
	 */
	public static void showWorkRemarkDialog(Context pContext,String pMessage,String pHeadimgurl){
		FileLogUtils.i(LOG_TAG, "showWorkRemarkDialog begin");
		// Uses the same mDialog slot as showDialog, so an open confirm dialog blocks this one and
		// the reverse.
		if (mDialog != null && mDialog.isShowing()){
			FileLogUtils.i(LOG_TAG, "showWorkRemarkDialog return");
			return;
		}
		mDialog = new Dialog(pContext, R.style.Dialog);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		View view = getViewByLayoutId(R.layout.layout_work_remark);
		mDialog.setContentView(view);
		try {
			mDialog.show();
		} catch (Exception e) {
			FileLogUtils.i(LOG_TAG, "showWorkRemarkDialog Exception");
			e.printStackTrace();
			return;
		}

		Window window = mDialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.CENTER);
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			// A fixed 300 dp width, unlike the screen-relative widths elsewhere.
			lp.width = DisplayUtils.dp2Px(300);
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
		ImageView mIvClose = (ImageView)view.findViewById(R.id.iv_close);
		CircleImageView mIvHeader = (CircleImageView)view.findViewById(R.id.iv_header);
		TextView mTvMessage = (TextView)view.findViewById(R.id.tv_remark_content);
		mTvMessage.setText(pMessage);
		mTvMessage.setMovementMethod(new ScrollingMovementMethod());
		// The CircleImageView gets the avatar URL together with the default header mipmap.
		mIvHeader.setAvatarUrl(pHeadimgurl,R.mipmap.ic_work_remark_header_default);

		mIvClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog also closes on back or outside taps, since both are enabled above.
				// mDialog keeps the reference, but the isShowing guard still allows the next
				// dialog.
				mDialog.dismiss();
			}
		});
	}

	/**
	 * 设置dialog的宽度
	 * @param pDialog
	 * @param paddingDpValue 两边padding的像素值
	 */
	private static void setDialogWidth(Dialog pDialog,int paddingDpValue){
		// paddingDpValue is subtracted unchanged, so callers must pass pixels, as
		// showOkVerticalDialog does with dp2Px.
		Window window = pDialog.getWindow();
		if (window != null) {
			window.setGravity(Gravity.CENTER);
			window.getDecorView().setPadding(0, 0, 0, 0);
			WindowManager.LayoutParams lp = window.getAttributes();
			lp.width = DisplayUtils.getDisplayWidth() - paddingDpValue;
			lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
			window.setAttributes(lp);
		}
	}
	
	/**
	 * 反馈失败的提示
	 * @param mContext
	 * @param okClickListener
	 */
	public static void showFeedbackFailDialog(final Context mContext,final View.OnClickListener okClickListener) {
		// The dialog is built inside UIUtils.runUiThread. A null title gives the default tip
		// string, and Cancel only dismisses.
		UIUtils.runUiThread(new Runnable() {
			@Override
			public void run() {
				showOkCancelDlg(mContext, null, "提示：反馈失败", "再次反馈",
						"取消", okClickListener);
			}
		});
	}
	
}
