package com.zaltator.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * The reading texts the scorer compares with: every object in the seed data (stubs/data/*.json)
 * that has a material_id and a content, whoever's file it is in.
 */
class SpeechMaterials {
    private static Map<String, String> texts;

    static synchronized String text(String materialId) {
        if (texts == null || !texts.containsKey(materialId)) {
            texts = new HashMap<>();
            File[] files = Seed.dir().listFiles();
            if (files != null) {
                for (File f : files) {
                    String name = f.getName();
                    if (name.endsWith(".json")) {
                        try {
                            collect(Seed.load(name.substring(0, name.length() - 5)));
                        } catch (RuntimeException e) {
                            StandInLog.log("scorer: can't read " + name + ": " + e.getMessage());
                        }
                    }
                }
            }
        }
        return texts.get(materialId);
    }

    private static void collect(JsonElement e) {
        if (e == null) {
            return;
        }
        if (e.isJsonArray()) {
            for (JsonElement item : (JsonArray) e) {
                collect(item);
            }
        } else if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            JsonElement id = o.get("material_id");
            JsonElement content = o.get("content");
            if (id != null && id.isJsonPrimitive() && content != null && content.isJsonPrimitive()) {
                texts.put(id.getAsString(), content.getAsString());
            }
            for (Map.Entry<String, JsonElement> child : o.entrySet()) {
                collect(child.getValue());
            }
        }
    }
}
