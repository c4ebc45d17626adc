package com.zaltator.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in endpoints: areas, books, units, sets, the common package (learn tab).
 * Books, units and sets come from stubs/data/learn.json ("areas" is the region list the app's
 * assets hold too). A set is published when ExamApi has its questions; its status and stars come
 * from the scores the pupil synced (ExamApi); a set marked vip_only is locked for a pupil who is
 * not a member. The common package is a zip
 * made from stubs/data/common.
 */
class LearnApi implements StandInServer.Api {
    static final String COMMON_KEY = "mobile_set_common";
    static final String FILES_PREFIX = "stand-in/files/";

    private static JsonObject seed;
    private static String commonName;
    private static byte[] commonZip;

    @Override
    public void register(StandInServer server) {
        server.post("ets-pri/book/list", call -> Reply.ok(bookList()));
        server.post("ets-pri/book/unit-list", call -> Reply.ok(unitList(call.requireAccount(), call.param("book_id"))));
        server.post("ets-pri/set/list", call -> Reply.ok(setList(call.requireAccount(), call.required("unit_id"))));
        server.post("ets-pri/file/download", call -> {
            if (!COMMON_KEY.equals(call.param("key"))) {
                throw new StandInServer.ApiError("10002", "文件不存在");
            }
            JsonObject data = new JsonObject();
            data.addProperty("url", host() + "/" + FILES_PREFIX + commonName());
            return Reply.ok(data);
        });
        server.prefix(FILES_PREFIX, call -> {
            if (!call.rest.equals(commonName())) {
                return Reply.status(404, "no such file: " + call.rest);
            }
            StandInLog.log("common package sent: " + call.rest);
            return Reply.raw("application/zip", commonZip);
        });
    }

    static synchronized JsonObject seed() {
        if (seed == null) {
            seed = Seed.load("learn").getAsJsonObject();
        }
        return seed;
    }

    private static String host() {
        return System.getProperty(StandInServer.HOST_SETTING, StandInServer.DEFAULT_HOST);
    }

    private static JsonObject bookList() {
        JsonObject data = new JsonObject();
        data.add("grade_term", seed().get("grade_term"));
        return data;
    }

    private static JsonObject unitList(Accounts.Account account, String bookId) {
        JsonElement units = bookId == null ? null : seed().getAsJsonObject("units").get(bookId);
        if (units == null) {
            throw new StandInServer.ApiError("14001", "请先选择教材");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : units.getAsJsonArray()) {
            JsonObject unit = e.getAsJsonObject();
            int setCount = 0, completeCount = 0, starCount = 0, starTotal = 0;
            for (JsonObject set : sets(account, unit.get("id").getAsString())) {
                if (set.get("publish").getAsInt() == 0) {
                    continue;
                }
                setCount++;
                starTotal += set.get("star_total_count").getAsInt();
                JsonObject score = set.getAsJsonObject("score");
                if (score.get("complete_rate").getAsInt() >= 100) {
                    completeCount++;
                    starCount += stars(score.get("avg_point").getAsInt());
                }
            }
            JsonObject row = new JsonObject();
            row.add("id", unit.get("id"));
            row.add("name", unit.get("name"));
            row.addProperty("set_count", setCount);
            row.addProperty("complete_count", completeCount);
            row.addProperty("star_count", starCount);
            row.addProperty("star_total_count", starTotal);
            list.add(row);
        }
        JsonObject data = new JsonObject();
        data.add("unit", list);
        return data;
    }

    private static JsonObject setList(Accounts.Account account, String unitId) {
        if (!seed().getAsJsonObject("sets").has(unitId)) {
            throw new StandInServer.ApiError("14002", "单元不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject set : sets(account, unitId)) {
            list.add(set);
        }
        JsonObject data = new JsonObject();
        data.add("set", list);
        return data;
    }

    /** A unit's sets as the app reads them: lock for this pupil and the pupil's score. */
    private static List<JsonObject> sets(Accounts.Account account, String unitId) {
        JsonElement seeded = seed().getAsJsonObject("sets").get(unitId);
        if (seeded == null) {
            return Collections.emptyList();
        }
        boolean member = account.info.has("vip") && account.info.get("vip").getAsInt() == 1;
        List<JsonObject> out = new ArrayList<>();
        for (JsonElement e : seeded.getAsJsonArray()) {
            JsonObject s = e.getAsJsonObject();
            JsonObject set = new JsonObject();
            set.add("id", s.get("id"));
            set.add("name", s.get("name"));
            set.addProperty("lock", s.get("vip_only").getAsInt() == 1 && !member ? 1 : 0);
            set.addProperty("publish", ExamApi.questionCount(s.get("id").getAsString()) > 0 ? 1 : 0);
            set.add("star_total_count", s.get("star_total_count"));
            ExamApi.Scores synced = ExamApi.setScoresOf(account.id, s.get("id").getAsString());
            JsonObject score = new JsonObject();
            score.addProperty("complete_rate", synced == null ? 0 : synced.completeRate);
            score.addProperty("avg_point", synced == null ? 0 : synced.avgPoint);
            score.addProperty("pass", synced != null && synced.pass ? 1 : 0);
            score.addProperty("use_time", synced == null ? 0 : synced.useTime);
            set.add("score", score);
            out.add(set);
        }
        return out;
    }

    /** The stars of an average score, in the app's bands (MissionUtils). */
    private static int stars(int avgPoint) {
        return avgPoint < 20 ? 0 : avgPoint < 40 ? 1 : avgPoint < 60 ? 2 : avgPoint < 80 ? 3 : avgPoint < 90 ? 4 : 5;
    }

    /** The common package's file name; it changes with the package's content. */
    static synchronized String commonName() throws IOException {
        if (commonZip == null) {
            commonZip = zip(new File(Seed.dir(), "common"));
            CRC32 crc = new CRC32();
            crc.update(commonZip);
            commonName = COMMON_KEY + "_" + Long.toHexString(crc.getValue()) + ".zip";
        }
        return commonName;
    }

    private static byte[] zip(File dir) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(bytes)) {
            List<File> files = new ArrayList<>();
            collect(dir, files);
            for (File f : files) {
                String name = dir.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
                ZipEntry entry = new ZipEntry(name);
                entry.setTime(0L);
                out.putNextEntry(entry);
                out.write(Files.readAllBytes(f.toPath()));
                out.closeEntry();
            }
        }
        return bytes.toByteArray();
    }

    private static void collect(File dir, List<File> into) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        java.util.Arrays.sort(files);
        for (File f : files) {
            if (f.isDirectory()) {
                collect(f, into);
            } else {
                into.add(f);
            }
        }
    }
}
