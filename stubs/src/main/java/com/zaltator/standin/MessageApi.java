package com.zaltator.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in endpoints: notices and their read state (messages). Notices per pupil come from
 * stubs/data/messages.json (by phone, newest first); what notify/read marks stays read.
 */
class MessageApi implements StandInServer.Api {
    /** Notice id to the notice (id, title, text, create, action) and the phone of its pupil. */
    private static final Map<String, JsonObject> NOTICES = new LinkedHashMap<>();
    private static final Map<String, String> OWNER = new HashMap<>();
    private static final Map<String, Boolean> READ = new HashMap<>();

    @Override
    public void register(StandInServer server) {
        load();
        server.post("ets-pri/notify/list", MessageApi::list);
        server.post("ets-pri/notify/read", MessageApi::read);
    }

    private static synchronized void load() {
        if (!NOTICES.isEmpty()) {
            return;
        }
        long now = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
        for (Map.Entry<String, JsonElement> byPhone : Seed.load("messages").getAsJsonObject().entrySet()) {
            if (!byPhone.getValue().isJsonArray()) {
                continue;
            }
            for (JsonElement e : byPhone.getValue().getAsJsonArray()) {
                JsonObject seed = e.getAsJsonObject();
                JsonObject n = new JsonObject();
                String id = seed.get("id").getAsString();
                n.addProperty("id", id);
                n.addProperty("title", seed.get("title").getAsString());
                n.addProperty("text", seed.get("text").getAsString());
                n.addProperty("create", format.format(now - seed.get("hours_ago").getAsLong() * 3600_000L));
                n.addProperty("action", seed.get("action").getAsString());
                NOTICES.put(id, n);
                OWNER.put(id, byPhone.getKey());
                READ.put(id, seed.get("read").getAsInt() == 1);
            }
        }
    }

    /** Back to the seed's notices and read state (for tests that start from the seed). */
    static synchronized void reset() {
        NOTICES.clear();
        OWNER.clear();
        READ.clear();
        load();
    }

    /** The pupil's notices from page_index * page_size on (below max_id when it is above 0). */
    private static synchronized Reply list(Call call) {
        Accounts.Account a = call.requireAccount();
        int pageIndex = call.intParam("page_index", 0);
        int pageSize = call.intParam("page_size", 10);
        int maxId = call.intParam("max_id", 0);
        List<JsonObject> mine = new ArrayList<>();
        int newCount = 0;
        for (Map.Entry<String, JsonObject> e : NOTICES.entrySet()) {
            if (!a.phone.equals(OWNER.get(e.getKey()))) {
                continue;
            }
            boolean read = READ.get(e.getKey());
            if (!read) {
                newCount++;
            }
            if (maxId > 0 && Integer.parseInt(e.getKey()) >= maxId) {
                continue;
            }
            JsonObject n = e.getValue().deepCopy();
            n.addProperty("status", read ? 1 : 0);
            JsonObject detail = new JsonObject();
            detail.addProperty("account_id", a.id);
            n.addProperty("detail", detail.toString());
            mine.add(n);
        }
        int from = Math.min(mine.size(), pageIndex * pageSize);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("new_count", newCount);
        data.put("list", mine.subList(from, Math.min(mine.size(), from + pageSize)));
        return Reply.ok(data);
    }

    /** Marks one notice read, or with id "0" all of the pupil's notices. */
    private static synchronized Reply read(Call call) {
        String id = call.required("id");
        if ("0".equals(id)) {
            Accounts.Account a = call.requireAccount();
            for (Map.Entry<String, String> e : OWNER.entrySet()) {
                if (a.phone.equals(e.getValue())) {
                    READ.put(e.getKey(), true);
                }
            }
        } else if (NOTICES.containsKey(id)) {
            READ.put(id, true);
        } else {
            throw new StandInServer.ApiError("10002", "消息不存在");
        }
        StandInLog.log("notify/read " + id);
        return Reply.ok();
    }
}
