package com.zaltator.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints: update check, announcements list, log collector, mark report, records.
 * The release and the announcement come from stubs/data/background.json (the APK file lies beside it);
 * every report and record received is kept and written to the log.
 */
class BackgroundApi implements StandInServer.Api {
    private static final JsonObject DATA = Seed.load("background").getAsJsonObject();
    /** The release the update check offers: client_version, client_verions_name, text, force, apk (a data file). */
    static volatile JsonObject release = DATA.getAsJsonObject("update").deepCopy();
    /** The closable announcement of announcement/list: title, detail. */
    static volatile JsonObject announcement = DATA.getAsJsonObject("announcement").deepCopy();

    /** What the log collector got: the form of each report. */
    static final List<Map<String, String>> COLLECTED = new ArrayList<>();
    /** Mark reports per account id. */
    static final Map<String, List<Map<String, String>>> MARK_REPORTS = new LinkedHashMap<>();
    /** Records per account id: type -> record. */
    static final Map<String, Map<String, String>> RECORDS = new LinkedHashMap<>();
    /** How often each account sent its policy info. */
    static final Map<String, Integer> POLICY_UPLOADS = new LinkedHashMap<>();

    @Override
    public void register(StandInServer server) {
        server.post("ets-pri/client/mobile-update", this::mobileUpdate);
        server.prefix("client/apk/", this::apk);
        server.post("ets-pri/announcement/list", call -> Reply.ok(announcement));
        server.post("log-collector/report", this::collect);
        server.post("ets-pri/data/mark-report", this::markReport);
        server.post("ets-pri/user/record", this::setRecord);
        server.post("ets-pri/user/get-record", this::getRecord);
        server.post("ets-pri/policy/upload-info", this::policyUploadInfo);
        server.post("stand-in/update", this::setRelease);
        server.post("stand-in/announcement", this::setAnnouncement);
    }

    /**
     * Stand-in only, for tests (from any Robolectric sandbox): the release of the data file with another
     * client_version, force or apk (a data file); without them, the data file's.
     */
    private Reply setRelease(Call call) {
        JsonObject r = DATA.getAsJsonObject("update").deepCopy();
        if (call.param("client_version") != null) {
            r.addProperty("client_version", call.intParam("client_version", 0));
        }
        if (call.param("force") != null) {
            r.addProperty("force", call.intParam("force", 0));
        }
        if (call.param("apk") != null) {
            r.addProperty("apk", call.param("apk"));
        }
        release = r;
        StandInLog.log("release now " + r);
        return Reply.text("ok");
    }

    /** Stand-in only, for tests: show=0 takes the announcement away (empty title and text), show=1 restores it. */
    private Reply setAnnouncement(Call call) {
        JsonObject a = DATA.getAsJsonObject("announcement").deepCopy();
        if ("0".equals(call.param("show"))) {
            a.addProperty("title", "");
            a.addProperty("detail", "");
        }
        announcement = a;
        StandInLog.log("announcement now " + a);
        return Reply.text("ok");
    }

    private Reply mobileUpdate(Call call) {
        JsonObject r = release;
        JsonObject data = new JsonObject();
        data.add("client_version", r.get("client_version"));
        data.add("client_verions_name", r.get("client_verions_name"));
        data.add("text", r.get("text"));
        data.add("force", r.get("force"));
        String apk = r.get("apk").getAsString();
        data.addProperty("link", StandInServer.ensureStarted() + "/client/apk/" + new File(apk).getName());
        StandInLog.log("mobile-update asked by client_version " + call.param("client_version")
                + " os_type " + call.param("os_type"));
        return Reply.ok(data);
    }

    private Reply apk(Call call) throws Exception {
        File file = new File(Seed.dir(), release.get("apk").getAsString());
        if (!file.getName().equals(call.rest) || !file.isFile()) {
            return Reply.status(404, "no such file: " + call.rest);
        }
        StandInLog.log("apk download " + call.rest);
        return Reply.raw("application/vnd.android.package-archive", Files.readAllBytes(file.toPath()));
    }

    private Reply collect(Call call) {
        synchronized (COLLECTED) {
            COLLECTED.add(new LinkedHashMap<>(call.params));
        }
        StandInLog.log("log-collector " + Reply.GSON.toJson(call.params));
        return Reply.text("ok");
    }

    private Reply markReport(Call call) {
        Accounts.Account a = call.requireAccount();
        synchronized (MARK_REPORTS) {
            MARK_REPORTS.computeIfAbsent(a.id, k -> new ArrayList<>()).add(new LinkedHashMap<>(call.params));
        }
        StandInLog.log("mark-report " + a.id + " " + Reply.GSON.toJson(call.params));
        return Reply.ok();
    }

    private Reply setRecord(Call call) {
        Accounts.Account a = call.requireAccount();
        String type = call.required("type");
        String record = call.required("record");
        synchronized (RECORDS) {
            RECORDS.computeIfAbsent(a.id, k -> new LinkedHashMap<>()).put(type, record);
        }
        StandInLog.log("record " + a.id + " " + type + " = " + record);
        return Reply.ok();
    }

    /** The records of the types asked for: one type, or a JSON array of types; a type never recorded is null. */
    private Reply getRecord(Call call) {
        Accounts.Account a = call.requireAccount();
        List<String> types = new ArrayList<>();
        String type = call.required("type");
        try {
            JsonElement e = JsonParser.parseString(type);
            if (e.isJsonArray()) {
                e.getAsJsonArray().forEach(t -> types.add(t.getAsString()));
            }
        } catch (RuntimeException notJson) {
            // a single type
        }
        if (types.isEmpty()) {
            types.add(type);
        }
        JsonObject data = new JsonObject();
        synchronized (RECORDS) {
            Map<String, String> mine = RECORDS.getOrDefault(a.id, new LinkedHashMap<>());
            for (String t : types) {
                data.addProperty(t, mine.get(t));
            }
        }
        StandInLog.log("get-record " + a.id + " " + types + " = " + data);
        return Reply.ok(data);
    }

    private Reply policyUploadInfo(Call call) {
        Accounts.Account a = call.requireAccount();
        synchronized (POLICY_UPLOADS) {
            POLICY_UPLOADS.merge(a.id, 1, Integer::sum);
        }
        StandInLog.log("policy upload-info " + a.id);
        return Reply.ok();
    }
}
