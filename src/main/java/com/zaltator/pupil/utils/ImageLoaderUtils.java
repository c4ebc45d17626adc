/*
 * Holds a single, lazily built Volley ImageLoader, backed by one request queue and a CombineCache,
 * and uses it to fill ImageViews from URLs.
 */
package com.zaltator.pupil.utils;

import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.zaltator.pupil.cache.CombineCache;

/**
 * 网络图片的加载 (Volley 的 ImageLoader, 先查内存再查本地文件缓存).
 */
public class ImageLoaderUtils {
    private static ImageLoaderUtils sInstance;

    private final ImageLoader mImageLoader;

    private ImageLoaderUtils() {
        RequestQueue queue = Volley.newRequestQueue(UIUtils.getContext());
        mImageLoader = new ImageLoader(queue, new CombineCache());
    }

    /**
     * Synchronized so that concurrent first calls build only one request queue.
     */
    public static synchronized ImageLoaderUtils getInstance() {
        if (sInstance == null) {
            sInstance = new ImageLoaderUtils();
        }
        return sInstance;
    }

    /**
     * 加载 url 的图片到 imageView; 加载中和失败时显示 defaultResId.
     */
    public void loadImage(String url, ImageView imageView, int defaultResId) {
        // Volley's ImageLoader.get must be called on the main thread.
        mImageLoader.get(url, ImageLoader.getImageListener(imageView, defaultResId, defaultResId));
    }
}
