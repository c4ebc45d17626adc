/*
 * Serves as Volley's network layer on the shared OkHttpClient. performRequest copies a Volley
 * request's URL, headers and, for POST, its body into an OkHttp request, runs it synchronously and
 * turns the reply into a NetworkResponse. A non-2xx reply becomes a ServerError that carries the
 * full response, and any I/O failure becomes a NoConnectionError.
 */
package com.zaltator.pupil.request.baserequest;

import com.android.volley.Header;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Volley 的网络层, 用本应用共用的 OkHttpClient 发送 (Volley 自带的 HurlStack/BasicNetwork
 * 要用到平台已去掉的 Apache HTTP 类).
 */
class OkHttpNetwork implements Network {

    @Override
    public NetworkResponse performRequest(Request<?> request) throws VolleyError {
        long start = System.currentTimeMillis();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(request.getUrl());
        for (Map.Entry<String, String> h : request.getHeaders().entrySet()) {
            builder.header(h.getKey(), h.getValue());
        }
        // Only POST gets a body; every other method goes out as the builder's default GET.
        if (request.getMethod() == Request.Method.POST) {
            byte[] body = request.getBody();
            // A null body is sent as an empty array, so a POST always carries a RequestBody.
            builder.post(RequestBody.create(MediaType.parse(request.getBodyContentType()),
                    body == null ? new byte[0] : body));
        }
        // try-with-resources closes the response, which releases its connection back to the shared
        // pool.
        try (Response response = OkHttpClientHelper.getOkHttpClient().newCall(builder.build()).execute()) {
            List<Header> headers = new ArrayList<>();
            for (int i = 0; i < response.headers().size(); i++) {
                headers.add(new Header(response.headers().name(i), response.headers().value(i)));
            }
            byte[] data = response.body() == null ? new byte[0] : response.body().bytes();
            // notModified is always false, and the elapsed time counts from before the request was
            // built.
            NetworkResponse networkResponse = new NetworkResponse(response.code(), data, false,
                    System.currentTimeMillis() - start, headers);
            if (!response.isSuccessful()) {
                throw new ServerError(networkResponse);
            }
            return networkResponse;
        } catch (IOException e) {
            throw new NoConnectionError(e);
        }
    }
}
