package com.zaltator.pupil.request.point.pointbase;

import com.google.gson.JsonElement;

/**
 * The scoring poll's reply: {"code":"0","data":{"score":"3.5","xml":"http://.../result.xml"}}.
 * PointHelper parses data again into PointResData.
 */
public class PointRes {
    private String code;
    private JsonElement data;

    public String getCode() {
        return code;
    }

    public JsonElement getData() {
        return data;
    }
}
