package com.zaltator.standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/** One request to the stand-in server: its path (without the leading "/"), query and form params, body. */
public class Call {
    public final String method;
    public final String path;
    public final Map<String, String> params = new LinkedHashMap<>();
    public final Map<String, String> headers = new LinkedHashMap<>();
    public final byte[] body;
    /** With a prefix route: the part of the path after the prefix. */
    public String rest;

    Call(String method, String path, byte[] body) {
        this.method = method;
        this.path = path;
        this.body = body;
    }

    static Call from(HttpExchange exchange, byte[] body) {
        String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
        Call call = new Call(exchange.getRequestMethod(), path, body);
        exchange.getRequestHeaders().forEach((k, v) -> call.headers.put(k.toLowerCase(), v.get(0)));
        parseForm(exchange.getRequestURI().getRawQuery(), call.params);
        String type = call.header("content-type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, java.nio.charset.StandardCharsets.UTF_8), call.params);
        }
        return call;
    }

    static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public String header(String name) {
        return headers.get(name.toLowerCase());
    }

    public String param(String name) {
        return params.get(name);
    }

    /** A param that must be there and not empty, else the call is refused. */
    public String required(String name) {
        String v = params.get(name);
        if (v == null || v.trim().isEmpty()) {
            throw new StandInServer.ApiError("10001", "缺少参数 " + name);
        }
        return v;
    }

    public int intParam(String name, int fallback) {
        String v = params.get(name);
        try {
            return v == null || v.isEmpty() ? fallback : Integer.parseInt(v.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The token the app sends, as a param or a header. */
    public String token() {
        String t = param("token");
        if (t == null || t.isEmpty()) {
            t = header("token");
        }
        return t;
    }

    /** The logged-in account of this call, or null. */
    public Accounts.Account account() {
        return Accounts.byToken(token());
    }

    /** The logged-in account, else the "invalid account" answer (40003) that sends the app to log in. */
    public Accounts.Account requireAccount() {
        Accounts.Account a = account();
        if (a == null) {
            throw new StandInServer.ApiError("40003", "账号无效，请重新登录");
        }
        return a;
    }
}
