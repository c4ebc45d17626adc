package com.zaltator.standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;

/** What the stand-in server answers: the app's envelope, or raw bytes. */
public class Reply {
    public static final Gson GSON = new GsonBuilder().serializeNulls().create();

    final int status;
    final String contentType;
    final byte[] body;

    private Reply(int status, String contentType, byte[] body) {
        this.status = status;
        this.contentType = contentType;
        this.body = body;
    }

    public static Reply ok() {
        return ok(null);
    }

    /** {"code":"0","msg":"ok","data":data}; data may be a JsonElement, a map, a list or a plain object. */
    public static Reply ok(Object data) {
        return envelope("0", "ok", data);
    }

    public static Reply error(String code, String msg) {
        return envelope(code, msg, null);
    }

    public static Reply error(String code, String msg, Object data) {
        return envelope(code, msg, data);
    }

    private static Reply envelope(String code, String msg, Object data) {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        o.add("data", data == null ? JsonNull.INSTANCE
                : data instanceof JsonElement ? (JsonElement) data : GSON.toJsonTree(data));
        return json(o);
    }

    /** JSON without the envelope. */
    public static Reply json(Object value) {
        String s = value instanceof JsonElement ? value.toString() : GSON.toJson(value);
        return new Reply(200, "application/json; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply text(String s) {
        return new Reply(200, "text/plain; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    public static Reply raw(String contentType, byte[] body) {
        return new Reply(200, contentType, body);
    }

    public static Reply status(int status, String msg) {
        return new Reply(status, "text/plain; charset=utf-8", msg.getBytes(StandardCharsets.UTF_8));
    }
}
