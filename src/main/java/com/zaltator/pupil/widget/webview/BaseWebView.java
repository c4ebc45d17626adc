/*
 * A WebView base that sets JavaScript, zoom, encoding, cache and layout options once in the
 * constructor. Every URL and javascript: load passes through an overridden loadUrl, which hands it
 * to the UI thread and drops it after destroy. Callers load local HTML files, call page functions,
 * or inject a function and then call it. The injected image check reports back through the
 * commInteract bridge, which tests local files under the path set by setmBaseFile and calls the
 * stored listener. Image URLs from a page can be opened in a full-screen viewer, and are
 * downloaded into the image cache first when no cached copy exists.
 */
package com.zaltator.pupil.widget.webview;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zaltator.pupil.request.downloadfile.DownloadFileHelper;
import com.zaltator.pupil.ui.common.BigImgAct;
import com.zaltator.pupil.utils.FileDirUtils;
import com.zaltator.pupil.utils.FileLogUtils;
import com.zaltator.pupil.utils.FileUtils;
import com.zaltator.pupil.utils.LogUtils;
import com.zaltator.pupil.utils.StringUtils;
import com.zaltator.pupil.utils.UIUtils;

import java.io.File;

public abstract class BaseWebView extends WebView {
    /**
     * Set by initLogTag to the simple name of the runtime class, so subclasses log under their own
     * name.
     */
    protected String LOG_TAG = "";
    protected String mWebEncode = "utf-8";
    //文件父路径
    protected String mBaseFilePath;
    /**
     * Set by destroy; once true, loadUrl drops every request.
     */
    public boolean isDestroy = false;
    private CheckImgExistListener mCheckImgExistListener;
    public void setmBaseFile(File mBaseFile) {
        mBaseFilePath = mBaseFile.getAbsolutePath();
    }


    public BaseWebView(Context context) {
        this(context, null);
    }

    public BaseWebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BaseWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        // Built on the application context, so the view keeps no reference to the Activity that
        // creates it.
        super(context.getApplicationContext(), attrs, defStyleAttr);

        // Settings are applied before the log tag exists, so LOG_TAG is still empty while
        // initWbeViewParams runs.
        initWbeViewParams();
        initLogTag();
    }

    public void initLogTag() {
        String logTagStr = "";
        try {
            logTagStr = getClass().getName();
            logTagStr = logTagStr.substring(logTagStr.lastIndexOf(".") + 1);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (StringUtils.strEmpty(logTagStr)) {
            LOG_TAG = "BaseWebView";
        } else {
            LOG_TAG = logTagStr;
        }
    }

    /**
     * Subclass constructors run after this method, so any settings they change override the values
     * set here.
     */
    protected void initWbeViewParams() {
        isDestroy = false;
        //1.创建设置对象,参见api文档
        WebSettings webSettings = getSettings();
        //2.可以设置JS脚本支持
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        //3.关闭缩放
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        //4.设置默认UTF-8编码
        webSettings.setDefaultTextEncodingName(mWebEncode);
        // Pages are always fetched fresh rather than from the WebView cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        //自适应内容与屏幕宽度相等
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        //透明背景
        setBackgroundColor(Color.TRANSPARENT);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);//滚动条风格，为0就是不给滚动条留空间，滚动条覆盖在网页上
        setHorizontalScrollBarEnabled(false);//取消水平滚动条
        WebSettings.TextSize textSize = WebSettings.TextSize.NORMAL;
        getSettings().setTextSize(textSize);
        setInitialScale(100);

        // With a plain WebViewClient, link navigation stays inside this view instead of leaving
        // for another app.
        setWebViewClient(new WebViewClient());

        setWebChromeClient(new WebChromeClient());


        // Page scripts reach CommonInteraction as window.commInteract, and checkImgInfo depends on
        // this name.
        addJavascriptInterface(new CommonInteraction(), "commInteract");
    }


    /**
     * 加载html文件到webview
     */
    public void loadHtmlFile(File htmlFile) {
        loadHtmlFile(htmlFile, true);
    }

    /**
     * With isReloadUrl false, the file is loaded only when the current original URL differs, so a
     * repeat call for the same page keeps its state. A null or missing file only logs an error.
     */
    public void loadHtmlFile(File htmlFile, boolean isReloadUrl) {
        if (htmlFile != null && htmlFile.exists()) {
            String uriStr = "file://" + htmlFile.getAbsolutePath();
            String orgUrl = getOriginalUrl();
            if (isReloadUrl || orgUrl == null || !orgUrl.equals(uriStr)) {
                loadUrl(uriStr);
            }
        } else {
            LogUtils.e("BaseWebView", "loadHtmlFile[" + (htmlFile == null ? null : htmlFile.getAbsolutePath()) + "]");
        }
    }

    public void invokeJs(String funName, String params) {
        // params is inserted into the call unchanged, so it must already be valid JavaScript. For
        // example, funName show with params 'a',1 gives javascript:show('a',1); and an empty
        // string calls the function with no arguments.
        final String jsCode = "javascript:" + funName + "(" + params + ");";
        post(new Runnable() {
            @Override
            public void run() {
                loadUrl(jsCode);
            }
        });

    }

    /**
     * 加载并执行js方法
     *
     * @param jsMethod     方法声明js
     * @param jsMethodName 方法名
     * @param params       参数
     */
    protected void loadJsMethodAndInvoke(final String jsMethod, final String jsMethodName, String params) {
        // A null params becomes an empty argument list.
        final String finalParams;
        if (params == null) {
            finalParams = "";
        } else {
            finalParams = params;
        }

        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                // The definition is loaded before the call so the function exists when the second
                // URL runs. In the opposite order, the call would find no such function.
                loadUrl("javascript:" + jsMethod);
                String jsCode = "javascript:" + jsMethodName + "(" + finalParams + ");";
                loadUrl(jsCode);
            }
        });
    }


    public void checkImgInfo(CheckImgExistListener checkImgExistListener) {
        mCheckImgExistListener = checkImgExistListener;
        // The injected script relies on the page providing jQuery as $. For each img, it keeps the
        // src after its last '../', so '../../material/a.png' becomes 'material/a.png'. It passes
        // the comma-joined list, ending in a comma, back to getAllImgPath.
        String jsMethod = "function getAllImgPath() {  var allImgPath = '';  $('img').each(function (index){     var imgPath = $(this).attr('src') ;     var index = imgPath.lastIndexOf('../') + 3;     allImgPath = allImgPath + imgPath.substr(index)+',' ;  });   window.commInteract.getAllImgPath(allImgPath) ;}";
        loadJsMethodAndInvoke(jsMethod, "getAllImgPath", "");
    }

    public class CommonInteraction {
        @JavascriptInterface
        public void getAllImgPath(String allImgPath) {

            // Runs on the JavaScript bridge thread, not the UI thread. An empty list or a missing
            // listener produces no callback at all.
            if (!StringUtils.strEmpty(allImgPath) && mCheckImgExistListener != null) {
                // 遍历 material 下的图片，查看本地文件是否都存在
                boolean isAllExist = true;
                // The trailing comma yields no extra entry, because String.split drops trailing
                // empty strings.
                String[] arrFile = allImgPath.split(",");
                for (String filePath : arrFile) {
                    // Only paths starting with material are checked, resolved against
                    // mBaseFilePath, which setmBaseFile must have set first. Other paths do not
                    // affect the result.
                    if (filePath.startsWith("material")) {
                        File file = new File(mBaseFilePath, filePath);
                        //如果有一个文件不存在，就结束检查
                        if (!file.exists()) {
                            isAllExist = false;
                            break;
                        }
                    }
                }
                // The listener receives the raw list together with the result, still on the bridge
                // thread.
                mCheckImgExistListener.checkImgExist(allImgPath, isAllExist);
            }
        }
    }

    public interface CheckImgExistListener {
        void checkImgExist(String allImgPath, boolean isAllExist);
    }

    @Override
    public void loadUrl(final String url) {
        // Every load, including the javascript: URLs from invokeJs and loadJsMethodAndInvoke,
        // passes through here and is handed to UIUtils.runUiThread. After destroy, loads are
        // dropped instead.
        if (!isDestroy) {
            UIUtils.runUiThread(new Runnable() {
                @Override
                public void run() {
                    // Targets the platform method explicitly, because calling loadUrl here would
                    // recurse into this override.
                    BaseWebView.super.loadUrl(url);
                }
            });
        }
    }

    @Override
    public void destroy() {
        // The flag is set first so any later loadUrl call is ignored.
        isDestroy = true;
        ViewParent parent = getParent();
        // The view is detached from its parent before the platform destroy runs.
        if (parent != null) {
            ((ViewGroup) parent).removeView(this);
        }
        removeAllViews();
        super.destroy();
    }

    public void dealBigImgUrl(String imgUrl) {
        String showUrlBigImg = FileDirUtils.getCacheImgDir() + File.separator + FileUtils.getFileName(imgUrl);
        // The log is written before the emptiness check, so an empty URL is still logged but then
        // does nothing.
        FileLogUtils.i(LOG_TAG, "showUrlBigImg = " + imgUrl + " , localFilePath = " + showUrlBigImg);
        if (!StringUtils.strEmpty(imgUrl)) {
            // 查找本地文件是否存在
            String localFilePath = showUrlBigImg;
            File file = new File(localFilePath);
            // A cached copy opens at once. Otherwise the image is downloaded into the cache
            // directory and opened on success, using the path the helper returns.
            if (file.exists()) {
                jumpBigImgAct(localFilePath);
            } else {
                // 下载图片， 然后显示出来
                DownloadFileHelper.getInstance().downloadFileWithoutToast(imgUrl, FileDirUtils.getCacheImgDir(),
                        new DownloadFileHelper.DownloadFileListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onFailure(String errorMsg) {

                                // 弹出吐司提示下载失败
                                if (!UIUtils.showNetErrorToast()) {
                                    // The generic download-failed toast appears only when
                                    // UIUtils.showNetErrorToast returns false.
                                    UIUtils.showShortToast("下载失败");
                                }
                            }

                            @Override
                            public void onResponse(String filePath) {
                                // 下载成功 显示图片
                                jumpBigImgAct(filePath);
                            }

                            @Override
                            public void onProgress(long length, long total) {
                            }

                        });
            }
        }
    }


    public void jumpBigImgAct(String localFilePath) {
        final String filePath = localFilePath;
        UIUtils.runUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(UIUtils.getContext(), BigImgAct.class);
                // The NEW_TASK flag lets startActivity work when the context from UIUtils is not
                // an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The local file path travels under the key big_img_path.
                intent.putExtra("big_img_path", filePath);
                UIUtils.getContext().startActivity(intent);
            }
        });
    }

}
