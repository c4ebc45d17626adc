package com.zaltator.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in endpoints: homework list, struct, info, rank (task tab).
 * Homework belongs to a class (stubs/data/task.json); the pupil's class is the "class_id" of the
 * account's info. Completion, average point, state and rank come from the answers stored per pupil:
 * those of the seed (answers given before the app was used) and those that ets-pri/score/sync stored
 * (ExamApi.scoresOf).
 */
class TaskApi implements StandInServer.Api {
    private static final String TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    /** Homework by id, in seed order (id, class_id, name, remark, show_rank, struct); END: deadlines in ms. */
    private static final Map<String, JsonObject> HOMEWORK = new LinkedHashMap<>();
    private static final Map<String, Long> END = new HashMap<>();
    private static JsonObject seed;

    @Override
    public void register(StandInServer server) {
        load();
        server.post("ets-pri/homework/list", TaskApi::list);
        server.post("ets-pri/homework/info", TaskApi::info);
        server.post("ets-pri/homework/struct", TaskApi::struct);
        server.post("point-service/pri-homework/rank", TaskApi::rank);
        server.post("point-service/pri-homework/rank/list", TaskApi::rankList);
    }

    private static synchronized void load() {
        if (seed != null) {
            return;
        }
        seed = Seed.load("task").getAsJsonObject();
        // Deadlines are whole seconds from the server's start, as the app sends its bounds.
        long now = System.currentTimeMillis() / 1000 * 1000;
        for (JsonElement e : seed.getAsJsonArray("homework")) {
            JsonObject h = e.getAsJsonObject();
            HOMEWORK.put(h.get("id").getAsString(), h);
            END.put(h.get("id").getAsString(), now + h.get("end_in_hours").getAsLong() * 3600_000L);
        }
    }

    /** The struct's questions of a homework, as the app reads them (SetStructRes). */
    static List<JsonObject> questionsOf(String homeworkId) {
        load();
        List<JsonObject> list = new ArrayList<>();
        JsonObject h = HOMEWORK.get(homeworkId);
        if (h != null) {
            JsonObject struct = seed.getAsJsonObject("structs").getAsJsonObject(h.get("struct").getAsString());
            for (JsonElement q : struct.getAsJsonArray("question")) {
                list.add(q.getAsJsonObject());
            }
        }
        return list;
    }

    /** The answers stored before the app was used (seed), as question_id + "_" + order to score. */
    static Map<String, Integer> seededScores(Accounts.Account a, String homeworkId) {
        load();
        Map<String, Integer> scores = new HashMap<>();
        JsonObject r = seededResult(a, homeworkId);
        if (r != null) {
            for (Map.Entry<String, JsonElement> e : r.getAsJsonObject("scores").entrySet()) {
                scores.put(e.getKey(), e.getValue().getAsInt());
            }
        }
        return scores;
    }

    /**
     * The seeded answers as score/detail gives stored ones: a choice question's choice is its answer
     * when it scored, another option when not.
     */
    static List<JsonObject> seededDetail(Accounts.Account a, String homeworkId) {
        Map<String, Integer> scores = seededScores(a, homeworkId);
        List<JsonObject> detail = new ArrayList<>();
        for (JsonObject q : questionsOf(homeworkId)) {
            int type = q.get("type").getAsInt();
            for (JsonElement e : q.getAsJsonArray("info")) {
                JsonObject info = e.getAsJsonObject();
                Integer score = scores.get(q.get("id").getAsString() + "_" + info.get("order").getAsInt());
                if (score == null) {
                    continue;
                }
                JsonObject scoreDetail = new JsonObject();
                if (type >= 6 && type <= 8) {
                    String answer = info.get("answer").getAsString();
                    String choose = answer;
                    for (JsonElement o : JsonParser.parseString(info.get("option").getAsString()).getAsJsonArray()) {
                        String name = o.getAsJsonObject().get("option_name").getAsString();
                        if (score == 0 && !name.equals(answer)) {
                            choose = name;
                            break;
                        }
                    }
                    scoreDetail.addProperty("choose", choose);
                }
                scoreDetail.addProperty("submitCount", 1);
                JsonObject item = new JsonObject();
                item.addProperty("question_id", q.get("id").getAsString());
                item.addProperty("order", info.get("order").getAsInt());
                item.addProperty("score", score);
                item.addProperty("score_detail", scoreDetail.toString());
                item.addProperty("upload_file_url", "");
                item.addProperty("detail_file_url", "");
                detail.add(item);
            }
        }
        return detail;
    }

    private static JsonObject seededResult(Accounts.Account a, String homeworkId) {
        JsonObject byPupil = seed.getAsJsonObject("results").getAsJsonObject(a.phone);
        return byPupil == null ? null : byPupil.getAsJsonObject(homeworkId);
    }

    /** Seeded answers, overwritten by those that score/sync stored. */
    private static Map<String, Integer> scores(Accounts.Account a, String homeworkId) {
        Map<String, Integer> scores = seededScores(a, homeworkId);
        ExamApi.Scores stored = ExamApi.scoresOf(a.id, homeworkId);
        if (stored != null) {
            for (JsonObject item : stored.detail) {
                scores.put(item.get("question_id").getAsString() + "_" + item.get("order").getAsInt(),
                        item.get("score").getAsInt());
            }
        }
        return scores;
    }

    /** Seconds spent, as the app last sent them (else as the seed has them). */
    private static int useTime(Accounts.Account a, String homeworkId) {
        ExamApi.Scores stored = ExamApi.scoresOf(a.id, homeworkId);
        JsonObject seeded = seededResult(a, homeworkId);
        return stored != null ? stored.useTime : seeded == null ? 0 : seeded.get("use_time").getAsInt();
    }

    /** The pupil of a call: by token, else by the resource id the app sends. */
    private static Accounts.Account pupil(Call call) {
        Accounts.Account a = call.account();
        if (a == null && call.param("resource_id") != null) {
            for (Accounts.Account each : Accounts.all()) {
                JsonElement res = each.info.get("resource_id");
                if (res != null && res.getAsString().equals(call.param("resource_id"))) {
                    a = each;
                    break;
                }
            }
        }
        if (a == null) {
            throw new StandInServer.ApiError("40003", "账号无效，请重新登录");
        }
        return a;
    }

    private static String classOf(Accounts.Account a) {
        JsonElement c = a.info.get("class_id");
        return c == null || c.isJsonNull() ? "" : c.getAsString();
    }

    /** A homework row as HomeworkListRes.DataBean reads it, computed for this pupil. */
    private static JsonObject row(Accounts.Account a, String id) {
        JsonObject h = HOMEWORK.get(id);
        List<JsonObject> questions = questionsOf(id);
        Map<String, Integer> scores = scores(a, id);
        // As score/sync counts them: a question scores the truncated mean of its items (unanswered
        // 0), the homework the truncated mean of its questions.
        int items = 0;
        int answered = 0;
        int pointSum = 0;
        for (JsonObject q : questions) {
            int questionSum = 0;
            int questionItems = 0;
            for (JsonElement i : q.getAsJsonArray("info")) {
                Integer s = scores.get(q.get("id").getAsString() + "_" + i.getAsJsonObject().get("order").getAsInt());
                questionItems++;
                if (s != null) {
                    answered++;
                    questionSum += s;
                }
            }
            items += questionItems;
            pointSum += questionItems == 0 ? 0 : questionSum / questionItems;
        }
        int complete = items == 0 ? 0 : answered * 100 / items;
        boolean finished = items > 0 && answered == items;
        boolean expired = END.get(id) < System.currentTimeMillis();
        JsonObject o = new JsonObject();
        o.addProperty("id", id);
        o.addProperty("name", h.get("name").getAsString());
        o.addProperty("remark", h.get("remark").getAsString());
        o.addProperty("status", finished ? 1 : expired ? 2 : 0);
        o.addProperty("complete", complete);
        o.addProperty("use_time", useTime(a, id));
        o.addProperty("avg_point", finished ? pointSum / questions.size() : 0);
        o.addProperty("end", format(END.get(id)));
        o.addProperty("show_rank", h.get("show_rank").getAsInt());
        return o;
    }

    /**
     * status 1: homework whose deadline has not passed, by deadline then id, upwards from
     * min_end_time (and above min_homework_id); status 2: the rest, downwards from max_end_time (and
     * below max_homework_id). to_do_count counts the unfinished ones whose deadline has not passed.
     */
    private static Reply list(Call call) {
        Accounts.Account a = pupil(call);
        String classId = classOf(a);
        int status = call.intParam("status", 1);
        int limit = call.intParam("limit", 0);
        Long minEnd = parse(call.param("min_end_time"));
        Long maxEnd = parse(call.param("max_end_time"));
        int minId = call.intParam("min_homework_id", Integer.MIN_VALUE);
        int maxId = call.intParam("max_homework_id", Integer.MAX_VALUE);
        long now = System.currentTimeMillis();
        List<String> ids = new ArrayList<>();
        int toDo = 0;
        for (JsonObject h : HOMEWORK.values()) {
            String id = h.get("id").getAsString();
            if (classId.isEmpty() || !classId.equals(h.get("class_id").getAsString())) {
                continue;
            }
            long end = END.get(id);
            boolean current = end >= now;
            if (current && row(a, id).get("status").getAsInt() == 0) {
                toDo++;
            }
            if (current != (status == 1)
                    || (minEnd != null && end < minEnd) || (maxEnd != null && end > maxEnd)
                    || Integer.parseInt(id) <= minId || Integer.parseInt(id) >= maxId) {
                continue;
            }
            ids.add(id);
        }
        Comparator<String> order = Comparator.<String>comparingLong(END::get).thenComparingInt(Integer::parseInt);
        ids.sort(status == 1 ? order : order.reversed());
        List<JsonObject> rows = new ArrayList<>();
        for (String id : ids) {
            if (limit > 0 && rows.size() == limit) {
                break;
            }
            rows.add(row(a, id));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("to_do_count", toDo);
        data.put("current_class_id", classId.isEmpty() ? 0 : Integer.parseInt(classId));
        data.put("data", rows);
        return Reply.ok(data);
    }

    private static JsonObject homeworkOfClass(Accounts.Account a, String id) {
        JsonObject h = id == null ? null : HOMEWORK.get(id);
        if (h == null || !h.get("class_id").getAsString().equals(classOf(a))) {
            throw new StandInServer.ApiError("91002", "作业不存在");
        }
        return h;
    }

    private static Reply info(Call call) {
        Accounts.Account a = pupil(call);
        String id = call.param("homework_id");
        homeworkOfClass(a, id);
        List<JsonObject> rows = new ArrayList<>();
        rows.add(row(a, id));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("current_class_id", Integer.parseInt(classOf(a)));
        data.put("data", rows);
        return Reply.ok(data);
    }

    private static Reply struct(Call call) {
        String id = call.required("id");
        if (!HOMEWORK.containsKey(id)) {
            throw new StandInServer.ApiError("91002", "作业不存在");
        }
        Map<String, Object> question = new LinkedHashMap<>();
        question.put("question", questionsOf(id));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("struct", question);
        return Reply.ok(data);
    }

    /** Name to average point of everyone in the homework's class who finished it. */
    private static Map<String, Float> classPoints(String homeworkId) {
        Map<String, Float> points = new LinkedHashMap<>();
        JsonObject classmates = seed.getAsJsonObject("classmate_points").getAsJsonObject(homeworkId);
        if (classmates != null) {
            for (Map.Entry<String, JsonElement> e : classmates.entrySet()) {
                points.put(e.getKey(), e.getValue().getAsFloat());
            }
        }
        String classId = HOMEWORK.get(homeworkId).get("class_id").getAsString();
        for (Accounts.Account each : Accounts.all()) {
            if (classId.equals(classOf(each))) {
                JsonObject row = row(each, homeworkId);
                if (row.get("status").getAsInt() == 1) {
                    points.put(each.id, row.get("avg_point").getAsFloat());
                }
            }
        }
        return points;
    }

    private static int rankOf(float point, Map<String, Float> points, String except) {
        int rank = 1;
        for (Map.Entry<String, Float> e : points.entrySet()) {
            if (!e.getKey().equals(except) && e.getValue() > point) {
                rank++;
            }
        }
        return rank;
    }

    /** The pupil's place in the class by the stored average point (the point sent if none). */
    private static Reply rank(Call call) {
        Accounts.Account a = call.requireAccount();
        String id = call.required("homework_id");
        homeworkOfClass(a, id);
        Map<String, Float> points = classPoints(id);
        Float point = points.get(a.id);
        if (point == null) {
            point = Float.parseFloat(call.required("point"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rank", rankOf(point, points, a.id));
        return Reply.ok(data);
    }

    /** The ten best of the class: rank, name, score, portrait_cache. */
    private static Reply rankList(Call call) {
        Accounts.Account a = call.requireAccount();
        String id = call.required("homework_id");
        homeworkOfClass(a, id);
        Map<String, Float> points = classPoints(id);
        List<Map.Entry<String, Float>> sorted = new ArrayList<>(points.entrySet());
        sorted.sort(Map.Entry.<String, Float>comparingByValue().reversed());
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Map.Entry<String, Float> e : sorted.subList(0, Math.min(10, sorted.size()))) {
            Accounts.Account pupil = Accounts.byId(e.getKey());
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("rank", rankOf(e.getValue(), points, e.getKey()));
            row.put("name", pupil == null ? e.getKey() : nameOf(pupil));
            row.put("score", e.getValue());
            row.put("portrait_cache", pupil == null || pupil.info.get("cover") == null ? "" : pupil.info.get("cover").getAsString());
            rows.add(row);
        }
        return Reply.ok(rows);
    }

    private static String nameOf(Accounts.Account a) {
        JsonElement n = a.info.get("student_name");
        if (n == null || n.isJsonNull() || n.getAsString().isEmpty()) {
            n = a.info.get("name");
        }
        return n == null || n.isJsonNull() ? a.phone : n.getAsString();
    }

    private static String format(long ms) {
        return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).format(ms);
    }

    private static Long parse(String time) {
        if (time == null || time.trim().isEmpty() || "null".equals(time)) {
            return null;
        }
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.CHINA).parse(time.trim()).getTime();
        } catch (ParseException e) {
            throw new StandInServer.ApiError("10001", "时间格式错误 " + time);
        }
    }
}
