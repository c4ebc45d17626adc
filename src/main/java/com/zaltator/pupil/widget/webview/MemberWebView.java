/*
 * Extends the base WebView for member pages by adding a second JavaScript bridge, webInteract. Its
 * methods forward each page request to a single MemberListener, some of them logging first. The
 * host can also ask whether the loaded page defines returnToCurrentPage, get the answer through
 * HasReturnToCurrentPageListener, and then call that function.
 */
package com.zaltator.pupil.widget.webview;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;

import com.zaltator.pupil.utils.EtsUtils;
import com.zaltator.pupil.utils.FileLogUtils;

public class MemberWebView extends BaseWebView {
    /**
     * Own tag used for WebInteract logging; inside this class it hides the base class's LOG_TAG.
     */
    private final String LOG_TAG = "MemberWebView";
    private MemberListener mMemberListener;
    private HasReturnToCurrentPageListener mHasReturnToCurrentPageListener;

    public MemberWebView(Context context) {
        this(context, null);
    }

    public MemberWebView(Context context, AttributeSet attrs) {
        // Default style is the platform webViewStyle attribute, looked up by name.
        this(context, attrs, Resources.getSystem()
                .getIdentifier("webViewStyle", "attr", "android"));
    }

    public MemberWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Runs after the base constructor, so the narrower layout algorithm set here replaces the
        // base setting.
        init();
    }

    public void init() {
        //与js交互接口
        WebInteract wbInteract = new WebInteract();
        addJavascriptInterface(wbInteract, "webInteract");
        WebSettings webSettings = getSettings();
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Replaces the default user agent with the one from EtsUtils.
        webSettings.setUserAgentString(EtsUtils.getUserAgentStrWithHeight());

        // 屏蔽长按
        setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Consuming every long press stops the WebView's own long-press handling, such as
                // text selection.
                return true;
            }
        });
    }

    /**
     * Each call replaces the previous listener. With no listener set, page calls are ignored
     * without any error.
     */
    public void setListener(MemberListener memberListener) {
        mMemberListener = memberListener;
    }

    /**
     * Exposed to pages as window.webInteract. Its methods run on the JavaScript bridge thread, so
     * listener code that touches views must switch to the UI thread.
     */
    public class WebInteract {
        @JavascriptInterface
        public void jumpRenewEcard() {
            FileLogUtils.i(LOG_TAG, "jumpRenewEcard");
            if (null != mMemberListener) {
                mMemberListener.jumpRenewEcard();
            }
        }

        @JavascriptInterface
        public void jumpUpdateUserInfo() {
            FileLogUtils.i(LOG_TAG, "jumpUpdateUserInfo");
            if (null != mMemberListener) {
                mMemberListener.jumpUpdateUserInfo();
            }
        }

        @JavascriptInterface
        public void jumpMainTab() {
            FileLogUtils.i(LOG_TAG, "jumpMainTab");
            if (null != mMemberListener) {
                mMemberListener.jumpMainTab();
            }
        }

        @JavascriptInterface
        public void hasReturnToCurrentPage(boolean result) {
            // Answer to the probe sent by hasReturnToCurrentPage, delivered only if a listener was
            // registered there.
            if (null != mHasReturnToCurrentPageListener) {
                mHasReturnToCurrentPageListener.hasReturnToCurrentPage(result);
            }

        }

        @JavascriptInterface
        public void closeWebView() {
            if (null != mMemberListener) {
                mMemberListener.closeWebView();
            }
        }

        /**
         * 与H5交互， 分享微信消息
         *
         * @param webTitle 标题
         * @param webDescription 描述
         * @param webUrl 网页链接
         */
        @JavascriptInterface
        public void shareWeb2WxSession(String webTitle, String webDescription, String webUrl) {
            FileLogUtils.i(LOG_TAG, "shareWeb2WxSession 0");
            if (null != mMemberListener) {
                mMemberListener.shareWeb2WxSession(webTitle, webDescription, webUrl);
            }
        }

        /**
         * 激活成功的回调
         */
        @JavascriptInterface
        public void activateSuccess() {
            FileLogUtils.i(LOG_TAG, "activateSuccess");
            if (null != mMemberListener) {
                mMemberListener.activateSuccess();
            }
        }

        /**
         * 隐藏 左边的返回按钮
         */
        @JavascriptInterface
        public void hideBackIcon() {
            if (null != mMemberListener) {
                mMemberListener.hideBackIcon();
            }
        }

        /**
         * 显示 左边的返回按钮
         */
        @JavascriptInterface
        public void showBackIcon() {
            if (null != mMemberListener) {
                mMemberListener.showBackIcon();
            }
        }
    }

    /**
     * 网页交互回调
     */
    public interface MemberListener {
        void jumpRenewEcard();

        void jumpUpdateUserInfo();

        void jumpMainTab();

        void closeWebView();

        void shareWeb2WxSession(String webTitle, String webDesc, String webUrl);

        void activateSuccess();

        void hideBackIcon();

        void showBackIcon();
    }

    public void returnToCurrentPage() {
        // Calls the page's returnToCurrentPage with no arguments. Check with
        // hasReturnToCurrentPage first when the page might not define it.
        invokeJs("returnToCurrentPage", "");
    }

    public void hasReturnToCurrentPage(HasReturnToCurrentPageListener hasReturnToCurrentPageListener) {
        // The listener is stored before the probe runs so that the bridge callback can reach it.
        mHasReturnToCurrentPageListener = hasReturnToCurrentPageListener;

        // The probe reports true when the page defines returnToCurrentPage as a function and false
        // otherwise, calling back through webInteract.hasReturnToCurrentPage.
        String jsStr = "if(typeof returnToCurrentPage == \"function\"){  window.webInteract.hasReturnToCurrentPage(true);} else {  window.webInteract.hasReturnToCurrentPage(false); }";
        loadUrl("javascript:" + jsStr);
    }

    public interface HasReturnToCurrentPageListener {
        void hasReturnToCurrentPage(boolean result);
    }


}
