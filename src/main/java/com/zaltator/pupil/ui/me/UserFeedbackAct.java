/*
 * Opens the feedback web page by POSTing URL-encoded user and device data into a WebView, then
 * uploads the local log in the background. The first onPageFinished starts a chain: commitFeedBack
 * gets the zip path, updateLogFile uploads it, commitLogFileFeedBack submits a record carrying the
 * upload result, and commitSystemFeedBack submits a second record whose success deletes the zip.
 * isSubmitLOG keeps that chain to one run; each failure resets it and offers a retry dialog.
 * File-chooser callbacks from the page wait in two fields until onActivityResult or
 * releaseUploadCallbacks answers them.
 */
package com.zaltator.pupil.ui.me;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.zaltator.pupil.R;
import com.zaltator.pupil.listener.OnViolentClickListener;
import com.zaltator.pupil.model.BaseRespone;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.FeedbackSubmitRequest;
import com.zaltator.pupil.request.point.pointbase.UploadFileRes;
import com.zaltator.pupil.request.uploadfile.UploadFileHelper;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.pupil.utils.DialogUtils;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.FileUtils;
import com.zaltator.pupil.utils.NetworkUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.SystemConstant;
import com.zaltator.pupil.utils.SystemInfoUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.utils.VersionUtils;
import com.zaltator.pupil.widget.webview.FeedBackWebView;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;

public class UserFeedbackAct extends BaseActivity {


	/**
	 * Pending callback from the single-file openFileChooser path. A waiting callback is sent null
	 * before it is replaced, so the page is never left waiting on an old request.
	 */
	private ValueCallback<Uri> mUploadMessage;
	/**
	 * Pending array callback from onShowFileChooser. It is answered in onActivityResult or
	 * releaseUploadCallbacks.
	 */
	private ValueCallback<Uri[]> mUploadMessages;

	private FeedBackWebView mWebView;
	/**
	 * Set when a main-frame error with a code other than -11 arrives. It stops onPageFinished from
	 * hiding the failure view, and the retry click clears it.
	 */
	private boolean isLoadFailed = false;
	/**
	 * Lets the log-upload chain start only on the first onPageFinished. Any failure in the chain
	 * resets it, so a later page finish starts the chain again.
	 */
	private boolean isSubmitLOG = false;
	/**
	 * Zip path kept in a field so the final success handler in commitSystemFeedBack can delete
	 * that same file.
	 */
	private String zipFilePath = "";
	private static final String FEEDBACK_URL = SystemConstant.HOST_IP + "/web/feedback";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_user_feedback);
		SystemBarUtils.getInstance().setStatusBarLightMode(this);
		initView();
		initData();
		int resId = EtsUtils.getResCurrId();
		// onPageFinished can only run after onCreate returns, so this system info is written to
		// the file log before commitFeedBack asks for the zip.
		FileLogUtils.i(LOG_TAG, SystemInfoUtils.getSystemInfo(this,"",resId+"",EtsUtils.getEngineAreaStr(resId+"")));
		FileLogUtils.close();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first walks the WebView history; only with no history left does the activity handle
		// the key.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void initView() {
		mWebView = (FeedBackWebView)findViewById(R.id.webview_feedback);
		RelativeLayout mLayoutTopBack = (RelativeLayout) findViewById(R.id.layout_left);
		mLayoutTopBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// These set up the loading and failure overlays; initData attaches a listener to
		// mLayoutDuckLoadFail, so initView must run first.
		initDuckFailView();
		initDuckLoadView();
	}

	private void initData() {
		isSubmitLOG = false;
		// Produces text like "[maker][brand][model]".
		String clientInfo = "[" + android.os.Build.MANUFACTURER + "][" + android.os.Build.BRAND + "][" + android.os.Build.MODEL + "]";
		String clientVersion = SystemInfoUtils.getAppVersion(true);
		String os = "Android";
		// Release name plus API level, e.g. "10(29)".
		String osVersion = android.os.Build.VERSION.RELEASE + "(" + android.os.Build.VERSION.SDK_INT + ")";
		String netType = NetworkUtils.getCurrentNetworkType();
		String imei = "";
		// From Android 10 on getDeviceId throws a SecurityException for an ordinary app.
		try {
			imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
		} catch (SecurityException e) {
			FileLogUtils.i(LOG_TAG, "getDeviceId: " + e);
		}
		String customInfo = "{ 手机号码 : "+ EtsApplication.userInfo.getPhone()+" , "+"E卡ID : "+ EtsUtils.getResourceId() +" }";
		String openid = EtsApplication.userInfo.getPhone();
		String nickname = EtsApplication.userInfo.getUserName();
		String headimgurl = EtsApplication.userInfo.getUserCoverLink();
		// Empty avatar falls back to a default image. URLs containing "test" get the test host
		// rewrite, and all others get the production rewrite.
		if(StringUtils.strEmpty(headimgurl)){
			headimgurl = "https://cdn.example/user/default-avatar.png";
		}else if(headimgurl.contains("test")){
			headimgurl = headimgurl.replaceAll("http://test.cdn.fei","https://testcdnfei");
		}else{
			headimgurl = headimgurl.replaceAll("http://cdn.fei","https://cdnfei");
		}
		// Every value goes through enc, so a '&' or '=' in a nickname cannot split the form body;
		// for example "A B" becomes "A+B".
		String loginData = "nickname="+enc(nickname)+"&avatar="+enc(headimgurl)+"&openid="+enc(openid);
		String userData = "clientInfo="+enc(clientInfo)+"&clientVersion="+ enc(clientVersion) +"&os="+enc(os)+"&osVersion="+enc(osVersion)+"&netType="+enc(netType)+"&imei="+enc(imei)+"&customInfo="+ enc(customInfo);
		// Final because the WebViewClient and the retry listener capture it, so every repost sends
		// the same body.
		final String postData = loginData + "&"+ userData;
		FileLogUtils.i(LOG_TAG,"postData = "+postData);
		mWebView.postUrl(FEEDBACK_URL, postData.getBytes());
		showDuckLoadView();
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// The loading view is hidden on every finish, including after an error, so only
				// the failure view can remain.
				hideDelayDuckLoadView(0,0,null);
				if (!isSubmitLOG) {
					isSubmitLOG = true;
					commitFeedBack();
				}
				if (!isLoadFailed) {
					hideDuckLoadFialView();
				}
			}
			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
				// Any SSL error cancels the load instead of proceeding.
				handler.cancel();
			}
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Acts only below M; on M and newer the request-based overload below handles
				// errors, so a failure is not handled twice.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
					hideDelayDuckLoadView(0,0,null);
					if (errorCode != -11) {
						showDuckLoadFailView();
						isLoadFailed = true;
					}
				}
			}
			@TargetApi(Build.VERSION_CODES.M) @Override
			public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
				super.onReceivedError(view, request, error);
				FileLogUtils.i(LOG_TAG, error.getErrorCode() + " " + error.getDescription().toString());
				// Failures of sub-resources such as images or scripts are ignored; only the main
				// document failing shows the failure view.
				if (!request.isForMainFrame()) {
					return;
				}
				hideDelayDuckLoadView(0,0,null);
				// Code -11 still hides the loading view, but it neither shows the failure view nor
				// sets isLoadFailed.
				if (error.getErrorCode() != -11) {
					showDuckLoadFailView();
					isLoadFailed = true;
				}
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				boolean isOverride = true;
				// Non-http schemes such as tel: or mailto: go to the system. Returning true stops
				// the WebView from loading them, and with no matching app the link is only logged.
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					isOverride = true;
					FileLogUtils.i(LOG_TAG, "jump to " + url);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						FileLogUtils.i(LOG_TAG, "no activity for " + url);
					}
				} else {
					isOverride = false;
					// Links inside the feedback site are posted again with the same login and
					// device data, and returning true keeps the WebView from also loading them.
					if (isFeedbackSite(url)) {
						isOverride = true;
						view.postUrl(url, postData.getBytes());
					}
				}
				return isOverride;
			}
			@TargetApi(Build.VERSION_CODES.M) @Override
			public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
				// Makes the same decisions as the String overload above, for WebView versions that
				// call this request-based form.
				String url = request.getUrl().toString();
				boolean isOverride = true;
				if (!url.startsWith("http:") && !url.startsWith("https:")) {
					isOverride = true;
					FileLogUtils.i(LOG_TAG, "jump to " + url);
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					try {
						startActivity(intent);
					} catch (ActivityNotFoundException e) {
						FileLogUtils.i(LOG_TAG, "no activity for " + url);
					}
				} else {
					isOverride = false;
					if (isFeedbackSite(url)) {
						isOverride = true;
						view.postUrl(url, postData.getBytes());
					}
				}
				return isOverride;
			}
		});
		mWebView.setWebChromeClient(new WebChromeClient() {
			// Not an override; older WebView versions call this method by name for file inputs.
			public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
				try {
					FileLogUtils.i(LOG_TAG, "in openFile Uri Callback has accept Type" + acceptType + "has capture" + capture);
					if (mUploadMessage != null) {
						mUploadMessage.onReceiveValue(null);
					}
					mUploadMessage = uploadMsg;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					// An empty accept type falls back to images.
					i.setType(TextUtils.isEmpty(acceptType) ? "image/*" : acceptType);
					startActivityForResult(Intent.createChooser(i, "File Chooser"), EtsConstant.FILE_CHOOSER);
				} catch (Exception e) {
					FileLogUtils.i(LOG_TAG, "openFileChooser: " + e);
				}
			}
			//js 调用android选择文件回调
			@SuppressLint("NewApi")
			public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
				try {
					if (mUploadMessages != null) {
						mUploadMessages.onReceiveValue(null);
					}
					FileLogUtils.i(LOG_TAG, "file chooser params：" + fileChooserParams.toString());
					mUploadMessages = filePathCallback;
					Intent i = new Intent(Intent.ACTION_GET_CONTENT);
					i.addCategory(Intent.CATEGORY_OPENABLE);
					// 根据webview提供的响应 动态选择类型
					if (fileChooserParams != null && fileChooserParams.getAcceptTypes() != null && fileChooserParams.getAcceptTypes().length > 0) {
						// Only the first accept type is used; ["image/png","image/jpeg"] opens the
						// chooser for "image/png".
						i.setType(fileChooserParams.getAcceptTypes()[0]);
					} else
						i.setType("image/*");
					startActivityForResult(Intent.createChooser(i, "File Chooser"), EtsConstant.FILE_CHOOSER);
				} catch (Exception e) {
					FileLogUtils.i(LOG_TAG, "openFileChooser" + e);
				}
				// Returns true even after an exception, telling the WebView this activity owns the
				// callback; it stays stored until the next chooser call or releaseUploadCallbacks.
				return true;
			}
		});
		/**
		 * 刷新
		 */
		mLayoutDuckLoadFail.setOnClickListener(new OnViolentClickListener() {
			@Override
			public void onClick(View v, String tag) {
					// Clearing the flag lets the next onPageFinished hide the failure view; the
					// same postData is posted again.
					isLoadFailed = false;
					showDuckLoadView();
					mWebView.postUrl(FEEDBACK_URL, postData.getBytes());
			}
		});
	}

	/**
	 * Sends null to both pending callbacks so the page's file input ends with no file, then drops
	 * them so a later result is ignored.
	 */
	private void releaseUploadCallbacks() {
		if (mUploadMessages != null) {
			mUploadMessages.onReceiveValue(null);
		}
		if (mUploadMessage != null) {
			mUploadMessage.onReceiveValue(null);
		}
		mUploadMessages = null;
		mUploadMessage = null;
	}

	private static String enc(String value) {
		try {
			// String.valueOf turns null into "null". UTF-8 is always supported, so the fallback
			// returns raw text only in theory.
			return URLEncoder.encode(String.valueOf(value), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(value);
		}
	}

	/**
	 * Matches only on host (case-insensitive) and scheme; path and port are ignored. A link on the
	 * same host over http while the feedback URL is https gives false, and a URL with no host
	 * gives false.
	 */
	private static boolean isFeedbackSite(String url) {
		Uri target = Uri.parse(url);
		Uri feedback = Uri.parse(FEEDBACK_URL);
		return target.getHost() != null
				&& target.getHost().equalsIgnoreCase(feedback.getHost())
				&& feedback.getScheme().equalsIgnoreCase(target.getScheme());
	}

	/**
	 * Start of the upload chain. A null zip path only shows a toast; isSubmitLOG stays true, so
	 * later page finishes do not retry.
	 */
	private void commitFeedBack() {
		zipFilePath = FileLogUtils.getZipFilePath();
		FileLogUtils.i(LOG_TAG, "commitFeedBack zipFilePath = " + zipFilePath);
		if (zipFilePath == null) {
			UIUtils.showShortToast(getString(R.string.str_zip_log_fail));
		} else {
			updateLogFile(zipFilePath);
		}
	}

	private void updateLogFile(final String zipFilePath) {
		UploadFileHelper uploadFileHelper = new UploadFileHelper();
		// Name is phone, a yyyyMMdd_HHmmss timestamp, app version, device model and OS release,
		// joined by underscores.
		String fileName = EtsApplication.userInfo.getPhone() + "_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()).toString() + "_" + VersionUtils.getVersionString() + "_" + android.os.Build.MODEL + "_" + android.os.Build.VERSION.RELEASE;
		uploadFileHelper.uploadLogFile(this, zipFilePath, fileName, new UploadFileHelper.UploadFileListener() {
			@Override
			public void onFailure(String errorCode) {
				// Resetting the flag lets a later page finish restart the chain; the dialog button
				// re-uploads the same zip.
				isSubmitLOG = false;
				DialogUtils.showFeedbackFailDialog(UserFeedbackAct.this, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						updateLogFile(zipFilePath);
					}
				});
			}

			@Override
			public void onResponse(UploadFileRes data) {
				commitLogFileFeedBack(data);
			}
		});
	}

	private void commitLogFileFeedBack(UploadFileRes data) {
		final FeedbackSubmitRequest feedbackSubmitRequest = new FeedbackSubmitRequest(this);
		feedbackSubmitRequest.setContact(EtsApplication.userInfo.getPhone());
		feedbackSubmitRequest.setSystemType("11");
		// This first record carries the contact phone, type "11" and the string returned by the
		// upload.
		feedbackSubmitRequest.setFeedbackContent(data.getHttpString());
		feedbackSubmitRequest.setUiDataListener(new UIDataListener() {
			@Override
			public void onSuccess(final BaseRespone data) {
				commitSystemFeedBack();
			}

			@Override
			public void onError(String errorCode, String errorMessage) {
				isSubmitLOG = false;
				DialogUtils.showFeedbackFailDialog(UserFeedbackAct.this, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Retry resends the same request object, which keeps its listener and
						// fields.
						feedbackSubmitRequest.sendPostRequest();
					}
				});
			}
		});
		feedbackSubmitRequest.sendPostRequest();
	}

	/**
	 * Second record with empty contact and content, type "2". Only its success deletes the zip.
	 */
	private void commitSystemFeedBack() {
		final FeedbackSubmitRequest systemFeedbackRequest = new FeedbackSubmitRequest(this);
		UIDataListener listener = new UIDataListener() {
			@Override
			public void onSuccess(final BaseRespone data) {
				// 提交成功后请客户端log
				FileLogUtils.deleteLogFile(zipFilePath);
			}

			@Override
			public void onError(String errorCode, String errorMessage) {
				isSubmitLOG = false;
				DialogUtils.showFeedbackFailDialog(UserFeedbackAct.this, new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Retry restarts the whole chain from commitFeedBack, so a fresh zip is
						// uploaded and the first record is submitted again.
						commitFeedBack();
					}
				});
			}
		};
		systemFeedbackRequest.setContact("");
		systemFeedbackRequest.setSystemType("2");
		systemFeedbackRequest.setFeedbackContent("");
		systemFeedbackRequest.setUiDataListener(listener);
		systemFeedbackRequest.sendPostRequest();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == EtsConstant.FILE_CHOOSER) {
				// A result with no pending callback, for example a repeated result, is ignored.
				if (null == mUploadMessages && null == mUploadMessage) {
					return;
				}
				Uri result = null;
				// A cancelled chooser or missing data leaves result null, and both callbacks are
				// answered with null.
				if (data != null && resultCode == RESULT_OK) {
					result = data.getData();
				}
				if (result == null) {
					releaseUploadCallbacks();
				} else {
					FileLogUtils.i(LOG_TAG, "onActivityResult" + result.toString());
					// The chosen content Uri is turned into a file path; if it cannot be resolved,
					// the callbacks get null.
					String path = FileUtils.getDocPath(this, result);
					if (TextUtils.isEmpty(path)) {
						releaseUploadCallbacks();
					} else {
						Uri uri = Uri.fromFile(new File(path));
						FileLogUtils.i(LOG_TAG, "onActivityResult after parser uri:" + uri.toString());
						// Lollipop and newer answer the array callback; older versions answer the
						// single-Uri one.
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
							mUploadMessages.onReceiveValue(new Uri[]{uri});
						} else {
							mUploadMessage.onReceiveValue(uri);
						}
						mUploadMessages = null;// 这个类的实现是 每次选择后需要赋值null
						mUploadMessage = null;
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are only logged, so a callback may stay pending until the next chooser
			// call replaces it.
			FileLogUtils.i(LOG_TAG, "onActivityResult: " + e);
		}
	}

}
