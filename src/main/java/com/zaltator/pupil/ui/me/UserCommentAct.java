/*
 * Loads a comment web page whose address comes from a server request, and lets that page pick an
 * image from the device. getCommentUrl shows the loading view and posts GetCommentUrlRequest; on
 * success the returned address is loaded into the WebView, and a request error or main-frame load
 * error shows the fail view instead. When the page asks for a file, the chrome client stores the
 * WebView's callback in one of two fields and starts a system chooser. onActivityResult later
 * answers that callback with a file Uri or null and then clears both fields, so the next request
 * starts with nothing pending.
 */
package com.zaltator.pupil.ui.me;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.pupil.R;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.policy.GetCommentUrlRequest;
import com.zaltator.pupil.request.policy.GetCommentUrlRes;
import com.zaltator.pupil.ui.main.BaseActivity;
import com.zaltator.pupil.utils.EtsConstant;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.FileUtils;
import com.zaltator.pupil.utils.SystemBarUtils;
import com.zaltator.pupil.utils.UIUtils;
import com.zaltator.pupil.widget.webview.CommentWebView;

import java.io.File;

/**
 * 用户建议
 */

public class UserCommentAct extends BaseActivity {
    /**
     * Displays the page at mUrl; it is looked up in initView, and initData needs it already set.
     */
    private CommentWebView mWebView;
    /**
     * Address from the last successful GetCommentUrlRequest; it stays null until that request
     * succeeds.
     */
    private String mUrl;

    /**
     * 用于5.0以下图片选择
     */
    private ValueCallback<Uri> mUploadMessage;
    /**
     * 用于5.0以上图片选择
     */
    private ValueCallback<Uri[]> mUploadMessages;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_user_comment);
        SystemBarUtils.getInstance().setStatusBarLightMode(this);
        // initView runs first because initData installs clients on mWebView and would otherwise
        // dereference null.
        initView();
        initData();
    }



    /**
     * 初始化view
     */
    private void initView() {
        initTopBarView("", getString(R.string.str_comment_title), "");
        initDuckFailView();
        initDuckLoadView();
        mWebView = (CommentWebView) findViewById(R.id.webview);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The page itself is loaded only from this request's onSuccess, never directly here.
        getCommentUrl();
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any certificate error cancels that load rather than proceeding, so a page with a
                // bad certificate is not shown.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                // On API 23 and up the request-based overload below handles errors, and its super
                // call can pass main-frame errors back here, so this check keeps them from being
                // handled twice.
                if (Build.VERSION.SDK_INT < 23) {
                    hideDelayDuckLoadView(0,0, null);
                    // Error code -11 only hides the loading view; every other code also shows the
                    // fail view.
                    if (errorCode != -11) {
                        showDuckLoadFailView();
                    }
                }
            }

            // This runs for every failed request, subresources included, so only main-frame errors
            // show the fail view.
            @TargetApi(23)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                FileLogUtils.i(LOG_TAG, error.getErrorCode() + " " + error.getDescription().toString());
                if (!request.isForMainFrame()) {
                    return;
                }
                // Same rule as the legacy callback: the loading view always hides, and -11 leaves
                // the fail view hidden.
                hideDelayDuckLoadView(0,0,null);
                if (error.getErrorCode() != -11) {
                    showDuckLoadFailView();
                }
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient(){
            /**
             * 选择文件（5.0以下）
             *
             * @param uploadFile 图片
             * @param acceptType 类型
             */
            public void openFileChooser(ValueCallback<Uri> uploadFile, String acceptType, String capture) {
                try {
                    FileLogUtils.i(LOG_TAG, "in openFile Uri Callback has accept Type" + acceptType + "has capture" + capture);
                    // A callback still pending from an earlier request is answered with null
                    // before being replaced, so that earlier request ends.
                    if (mUploadMessage != null) {
                        mUploadMessage.onReceiveValue(null);
                    }
                    mUploadMessage = uploadFile;

                    Intent i = new Intent(Intent.ACTION_GET_CONTENT);
                    i.addCategory(Intent.CATEGORY_OPENABLE);
                    i.setType(TextUtils.isEmpty(acceptType)?"image/*" : acceptType);
                    startActivityForResult(Intent.createChooser(i, "File Chooser"), EtsConstant.FILE_CHOOSER);
                } catch (Exception e) {
                    FileLogUtils.i(LOG_TAG, "openFileChooser: " + e);
                }
            }

            /**
             * 选择文件（5.0及以上）
             */
            @SuppressLint("NewApi")
            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                try {
                    // Ends a still-pending array callback with null before storing the new one.
                    if (mUploadMessages != null) {
                        mUploadMessages.onReceiveValue(null);
                    }
                    FileLogUtils.i(LOG_TAG, "file chooser params：" + fileChooserParams.toString());
                    mUploadMessages = filePathCallback;

                    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                    intent.setType("image/*");
                    startActivityForResult(Intent.createChooser(intent, "File Chooser"), EtsConstant.FILE_CHOOSER);
                } catch (Exception exception) {
                    FileLogUtils.i(LOG_TAG, "openFileChooser" + exception);
                }
                // Returning true tells the WebView this client keeps filePathCallback and will
                // answer it later, in onActivityResult.
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view,url,message,result);
            }
        });
    }

    /**
     * 获取评论页地址
     */
    private void getCommentUrl() {
        // The loading view shown here is hidden again on both success and error.
        showDuckLoadView();
        GetCommentUrlRequest mGetCommentUrlRequest = new GetCommentUrlRequest(this);
        mGetCommentUrlRequest.setUiDataListener(new UIDataListener<GetCommentUrlRes>() {
            @Override
            public void onSuccess(GetCommentUrlRes data) {
                hideDuckLoadView(0, null);
                mUrl = data.getUrl();
                // WebView calls must run on the UI thread, so loadUrl is posted through
                // UIUtils.runUiThread.
                UIUtils.runUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mWebView.loadUrl(mUrl);
                    }
                });
            }

            @Override
            public void onError(String errorCode, String errorMessage) {
                hideDuckLoadView(0, null);
                showDuckLoadFailView();
            }
        });
        mGetCommentUrlRequest.sendPostRequest();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == EtsConstant.FILE_CHOOSER) {
                // A result for this request code is ignored when neither callback is pending.
                if (mUploadMessages != null || mUploadMessage != null) {
                    // A cancelled chooser or one returning no data gives null, which ends both
                    // pending callbacks below.
                    Uri result = (data == null) || (resultCode != Activity.RESULT_OK) ? null : data.getData();
                    if (result == null) {
                        releaseUploadCallbacks();
                    } else {
                        FileLogUtils.i(LOG_TAG, "onActivityResult" + result.toString());
                        // getDocPath turns the chosen content Uri into a file path; an empty path
                        // is treated like a cancel.
                        String uriString = FileUtils.getDocPath(this, result);
                        if (TextUtils.isEmpty(uriString)) {
                            releaseUploadCallbacks();
                        } else {
                            Uri resultUri = Uri.fromFile(new File(uriString));
                            FileLogUtils.i(LOG_TAG, "onActivityResult after parser uri:" + resultUri.toString());
                            // When both fields are set, only the array callback receives the Uri.
                            if (mUploadMessages != null) {
                                mUploadMessages.onReceiveValue(new Uri[]{resultUri});
                            } else {
                                mUploadMessage.onReceiveValue(resultUri);
                            }
                            // Both fields are cleared so a later result cannot answer a callback
                            // that was already used.
                            mUploadMessages = null;
                            mUploadMessage = null;
                        }
                    }
                }
            }
        } catch (Exception e) {
            FileLogUtils.i(LOG_TAG, "onActivityResult: " + e);
        }
    }

    /**
     * Answers each pending callback with null and clears both fields; used when the chooser is
     * cancelled and when no file path can be resolved.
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
}
