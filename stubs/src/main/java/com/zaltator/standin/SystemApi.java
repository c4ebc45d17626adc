package com.zaltator.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Stand-in endpoints: system config, the announcement file (core).
 * Seed data: stubs/data/system.json ("config": the switches by key; "announcement": the raw map by level).
 * A test may override one config value with the system property "standin.system.KEY" (a JVM-wide
 * setting, so it holds whichever Robolectric sandbox started the server).
 */
class SystemApi implements StandInServer.Api {
    private static final String OVERRIDE = "standin.system.";
    private static JsonObject config;
    private static JsonObject announcement;

    @Override
    public void register(StandInServer server) {
        JsonObject seed = Seed.load("system").getAsJsonObject();
        config = seed.getAsJsonObject("config");
        announcement = seed.getAsJsonObject("announcement");

        // keyword: a JSON array of the keys wanted; without it, every key
        server.post("ets-pri/system/config", call -> {
            String keyword = call.param("keyword");
            JsonObject data = new JsonObject();
            synchronized (SystemApi.class) {
                if (keyword == null || keyword.isEmpty()) {
                    for (String key : config.keySet()) {
                        data.add(key, value(key));
                    }
                } else {
                    JsonArray keys;
                    try {
                        keys = JsonParser.parseString(keyword).getAsJsonArray();
                    } catch (RuntimeException e) {
                        throw new StandInServer.ApiError("50003", "keyword 不是 JSON 数组");
                    }
                    for (JsonElement k : keys) {
                        String key = k.getAsString();
                        if (config.has(key)) {
                            data.add(key, value(key));
                        }
                    }
                }
            }
            return Reply.ok(data);
        });

        // SystemConstant.ANNOUNCEMENT: the raw map, no envelope; "2" is an announcement that can't be closed
        // (a test may give the whole map as the property standin.system.announcement)
        server.post("announcement/announcement.json", call -> {
            synchronized (SystemApi.class) {
                String override = System.getProperty(OVERRIDE + "announcement");
                return Reply.json(override != null ? JsonParser.parseString(override) : announcement);
            }
        });
    }

    private static JsonElement value(String key) {
        String override = System.getProperty(OVERRIDE + key);
        return override != null ? new JsonPrimitive(override) : config.get(key);
    }
}
