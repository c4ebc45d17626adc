/*
 * Builds WeChat share requests for a web page. regToWx creates and registers the API object that
 * sends them. The three public share methods differ only in the scene they pass to shareWxWeb,
 * which fills a WXWebpageObject, wraps it in a message with a PNG thumbnail, and returns the
 * request for the caller to send.
 */
package com.zaltator.pupil.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

/**
 * 描述: 微信分享
 */
public class EtsShareUtils {

    /**
     * Holds no state besides this instance, so sharing it between screens carries nothing over.
     */
    private static EtsShareUtils instance;

    public static EtsShareUtils getInstance() {
        if (instance == null) {
            synchronized (EtsShareUtils.class) {
                if (instance == null) {
                    instance = new EtsShareUtils();
                }
            }
        }
        return instance;
    }

    /**
     * Each call creates and registers a new API object instead of reusing a previous one.
     */
    public IWXAPI regToWx(Context context) {
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        IWXAPI api = WXAPIFactory.createWXAPI(context, "WX_APP_ID_PLACEHOLDER", true);
        // 将该appId注册到微信后台
        api.registerApp("WX_APP_ID_PLACEHOLDER");
        return api;
    }

    /**
     * 分享网站给微信会话
     *
     * @param webUrl         网站地址
     * @param webTitle       标题
     * @param webDescription 描述
     * @param thumbBmp       小缩图
     */
    public SendMessageToWX.Req shareWeb2WxSession(String webUrl, String webTitle, String webDescription, Bitmap thumbBmp) {
        return shareWxWeb(webUrl, webTitle, webDescription, thumbBmp, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * 分享网站给朋友圈
     *
     * @param webUrl         网站地址
     * @param webTitle       标题
     * @param webDescription 描述
     * @param thumbBmp       小缩图
     */
    public SendMessageToWX.Req shareWeb2WxTimeLine(String webUrl, String webTitle, String webDescription, Bitmap thumbBmp) {
        return shareWxWeb(webUrl, webTitle, webDescription, thumbBmp, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * 分享网站给收藏
     *
     * @param webUrl         网站地址
     * @param webTitle       标题
     * @param webDescription 描述
     * @param thumbBmp       小缩图
     */
    public SendMessageToWX.Req shareWeb2WxFavorite(String webUrl, String webTitle, String webDescription, Bitmap thumbBmp) {
        return shareWxWeb(webUrl, webTitle, webDescription, thumbBmp, SendMessageToWX.Req.WXSceneFavorite);
    }

    /**
     * 通过微信分享网站
     *
     * @param webUrl         网站地址
     * @param webTitle       标题
     * @param webDescription 描述
     * @param thumbBmp       小缩图
     * @param mScene         分享场景
     */
    private SendMessageToWX.Req shareWxWeb(String webUrl, String webTitle, String webDescription, Bitmap thumbBmp, int mScene) {
        // 初始化一个WXWebpageObject对象
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = webUrl;
        // 用WXWebpageObject对象初始化一个WXMediaMessage对象
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = webTitle;
        msg.description = webDescription;
        // The thumbnail bitmap is recycled during conversion, so callers cannot draw or reuse it
        // after building a request.
        msg.thumbData = bmpToByteArray(thumbBmp);
        // 构造一个Req
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The id comes from the current millisecond time, so two requests built in the same
        // millisecond get the same transaction.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = mScene;
        return req;
    }

    /**
     * 将图片压缩为PNG字节数组，并回收图片
     *
     * @param bmp 图片
     */
    private byte[] bmpToByteArray(Bitmap bmp) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value 100 has no effect on the bytes. A null bitmap
        // throws here.
        bmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
        bmp.recycle();
        byte[] result = baos.toByteArray();
        try {
            baos.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

}
