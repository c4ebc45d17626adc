/*
 * Lazily builds one OkHttpClient with a 15 s connect timeout and 30 s read and write timeouts,
 * then hands every caller that same instance.
 */
package com.zaltator.pupil.request.baserequest;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/**
 * 全局共用一个 OkHttpClient (连接池和线程池共用).
 */
public class OkHttpClientHelper {
    private static OkHttpClient sClient;

    /**
     * Synchronized so two first callers cannot each build a client.
     */
    public static synchronized OkHttpClient getOkHttpClient() {
        if (sClient == null) {
            sClient = new OkHttpClient.Builder()
                    .connectTimeout(15, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS)
                    .build();
        }
        return sClient;
    }
}
