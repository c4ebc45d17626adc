package com.zaltator.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in endpoints: sets' structure, score sync and detail (exam).
 *
 * Sets come from stubs/data/exam.json ({"sets":{"SET_ID":[question, ...]}}, "{host}" in a URL is this
 * server). score/sync stores each answer per pupil, homework or set, question and order; score/detail
 * gives them back. A homework's questions are TaskApi's. stand-in/media/NAME serves the seed's audio
 * (silence) and pictures.
 */
public class ExamApi implements StandInServer.Api {

    /** Set id to its questions (the "question" list of set/struct). */
    private static final Map<String, JsonArray> SETS = new LinkedHashMap<>();
    /** Account id to "homework:ID" or "set:ID" to what the pupil has answered there. */
    private static final Map<String, Map<String, Paper>> PAPERS = new HashMap<>();

    /** Pass mark of a question's and a paper's score. */
    static final int PASS_POINT = 60;

    /** One pupil's answers in one homework or set. */
    private static final class Paper {
        /** "questionId_order" to the stored detail item (as score/detail gives it). */
        final Map<String, JsonObject> answers = new LinkedHashMap<>();
        int useTime;
        boolean expGiven;
        JsonArray questions;
    }

    /** What a pupil has done in one homework or set, as TaskApi and LearnApi read it. */
    public static final class Scores {
        /** Answered items in percent of all items (0..100). */
        public final int completeRate;
        /** Mean of the questions' scores (each the truncated mean of its items, unanswered 0). */
        public final int avgPoint;
        public final boolean pass;
        /** Seconds, as the app last sent them. */
        public final int useTime;
        /** The stored items: question_id, order, score, score_detail, upload/detail file id and url. */
        public final List<JsonObject> detail;

        Scores(int completeRate, int avgPoint, int useTime, List<JsonObject> detail) {
            this.completeRate = completeRate;
            this.avgPoint = avgPoint;
            this.pass = completeRate >= 100 && avgPoint >= PASS_POINT;
            this.useTime = useTime;
            this.detail = detail;
        }
    }

    @Override
    public void register(StandInServer server) {
        loadSets();
        server.post("ets-pri/set/struct", this::setStruct);
        server.post("ets-pri/score/sync", this::sync);
        server.post("ets-pri/score/detail", this::detail);
        server.prefix("stand-in/media/", call -> call.rest.endsWith(".png")
                ? Reply.raw("image/png", picture()) : Reply.raw("audio/wav", silentWav()));
    }

    private static synchronized void loadSets() {
        if (!SETS.isEmpty()) {
            return;
        }
        String host = System.getProperty(StandInServer.HOST_SETTING, StandInServer.DEFAULT_HOST);
        String text = Seed.load("exam").toString().replace("{host}", host);
        JsonObject sets = JsonParser.parseString(text).getAsJsonObject().getAsJsonObject("sets");
        for (Map.Entry<String, JsonElement> e : sets.entrySet()) {
            SETS.put(e.getKey(), e.getValue().getAsJsonArray());
        }
    }

    /** The scores of a pupil in a homework; null when nothing was sent for it. */
    public static Scores scoresOf(String accountId, String homeworkId) {
        return scores(accountId, "homework:" + homeworkId);
    }

    /** The scores of a pupil in a set; null when nothing was sent for it. */
    public static Scores setScoresOf(String accountId, String setId) {
        return scores(accountId, "set:" + setId);
    }

    /** How many questions a set has (0 when the seed has none for it). */
    public static synchronized int questionCount(String setId) {
        JsonArray q = SETS.get(setId);
        return q == null ? 0 : q.size();
    }

    private static synchronized Scores scores(String accountId, String key) {
        Map<String, Paper> papers = PAPERS.get(accountId);
        Paper paper = papers == null ? null : papers.get(key);
        return paper == null ? null : summary(paper);
    }

    private Reply setStruct(Call call) {
        String setId = call.required("set_id");
        JsonArray questions;
        synchronized (ExamApi.class) {
            questions = SETS.get(setId);
        }
        if (questions == null) {
            throw new StandInServer.ApiError("20001", "套卷不存在");
        }
        JsonObject struct = new JsonObject();
        struct.add("question", questions.deepCopy());
        JsonObject data = new JsonObject();
        data.add("struct", struct);
        return Reply.ok(data);
    }

    private Reply sync(Call call) {
        Accounts.Account account = call.requireAccount();
        String key = paperKey(call);
        JsonArray questions = key.startsWith("set:") ? setQuestions(key.substring(4)) : homeworkQuestions(key.substring(9));
        String detailText = call.param("detail");
        JsonArray detail = detailText == null || detailText.trim().isEmpty()
                ? new JsonArray() : JsonParser.parseString(detailText).getAsJsonArray();
        JsonObject taskResult = new JsonObject();
        Scores scores;
        synchronized (ExamApi.class) {
            Paper paper = PAPERS.computeIfAbsent(account.id, k -> new HashMap<>()).computeIfAbsent(key, k -> new Paper());
            paper.questions = questions;
            paper.useTime = call.intParam("use_time", paper.useTime);
            for (JsonElement e : detail) {
                JsonObject in = e.getAsJsonObject();
                JsonObject item = new JsonObject();
                item.addProperty("question_id", in.get("question_id").getAsString());
                item.addProperty("order", in.get("order").getAsInt());
                item.addProperty("score", in.get("score").getAsInt());
                for (String f : new String[]{"score_detail", "upload_file_id", "upload_file_url", "detail_file_id", "detail_file_url"}) {
                    item.addProperty(f, in.has(f) && !in.get(f).isJsonNull() ? in.get(f).getAsString() : "");
                }
                paper.answers.put(item.get("question_id").getAsString() + "_" + item.get("order").getAsInt(), item);
            }
            scores = summary(paper);
            int addExp = 0;
            if (scores.completeRate >= 100 && !paper.expGiven) {
                paper.expGiven = true;
                addExp = scores.pass ? 10 : 5;
            }
            addExp(account, addExp, taskResult);
        }
        StandInLog.log("score/sync " + key + " by " + account.id + ": " + detail.size() + " items, complete "
                + scores.completeRate + "%, avg " + scores.avgPoint);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("complete_rate", scores.completeRate);
        data.put("avg_point", scores.avgPoint);
        data.put("pass", scores.pass ? 1 : 0);
        data.put("score", scores.avgPoint);
        data.put("TASK_RESULT", taskResult);
        return Reply.ok(data);
    }

    private Reply detail(Call call) {
        Accounts.Account account = call.requireAccount();
        String key = paperKey(call);
        JsonArray items = new JsonArray();
        synchronized (ExamApi.class) {
            Map<String, Paper> papers = PAPERS.get(account.id);
            Paper paper = papers == null ? null : papers.get(key);
            if (paper != null) {
                for (JsonObject item : paper.answers.values()) {
                    items.add(item.deepCopy());
                }
            }
        }
        if (items.size() == 0 && key.startsWith("homework:")) {
            // answers given before the app was used (TaskApi's seed)
            for (JsonObject item : TaskApi.seededDetail(account, key.substring("homework:".length()))) {
                items.add(item);
            }
        }
        JsonObject data = new JsonObject();
        data.add("detail", items);
        return Reply.ok(data);
    }

    /** "homework:ID" when a homework id is sent, else "set:ID". */
    private static String paperKey(Call call) {
        String homeworkId = call.param("homework_id");
        if (homeworkId != null && !homeworkId.trim().isEmpty()) {
            return "homework:" + homeworkId;
        }
        String setId = call.param("set_id");
        if (setId == null || setId.trim().isEmpty()) {
            throw new StandInServer.ApiError("10001", "缺少参数 homework_id 或 set_id");
        }
        return "set:" + setId;
    }

    private static synchronized JsonArray setQuestions(String setId) {
        JsonArray questions = SETS.get(setId);
        if (questions == null) {
            throw new StandInServer.ApiError("20001", "套卷不存在");
        }
        return questions;
    }

    /** The homework's questions, as TaskApi serves them in homework/struct. */
    private static JsonArray homeworkQuestions(String homeworkId) {
        JsonArray questions = new JsonArray();
        for (JsonObject q : TaskApi.questionsOf(homeworkId)) {
            questions.add(q);
        }
        if (questions.size() == 0) {
            throw new StandInServer.ApiError("91002", "作业不存在");
        }
        return questions;
    }

    /**
     * Completion over all items of the paper's questions; each question's score is the truncated mean of
     * its items (unanswered count 0), the paper's the truncated mean of its questions.
     */
    private static Scores summary(Paper paper) {
        List<JsonObject> detail = new ArrayList<>();
        for (JsonObject item : paper.answers.values()) {
            detail.add(item.deepCopy());
        }
        JsonArray questions = paper.questions == null ? new JsonArray() : paper.questions;
        int items = 0;
        int answered = 0;
        int questionCount = 0;
        int scoreSum = 0;
        for (JsonElement qe : questions) {
            JsonObject q = qe.getAsJsonObject();
            JsonArray info = q.getAsJsonArray("info");
            if (info == null || info.size() == 0) {
                continue;
            }
            int sum = 0;
            for (JsonElement ie : info) {
                items++;
                JsonObject item = paper.answers.get(q.get("id").getAsString() + "_" + ie.getAsJsonObject().get("order").getAsInt());
                if (item != null) {
                    answered++;
                    sum += item.get("score").getAsInt();
                }
            }
            questionCount++;
            scoreSum += sum / info.size();
        }
        int completeRate = items == 0 ? 0 : answered * 100 / items;
        int avgPoint = questionCount == 0 ? 0 : scoreSum / questionCount;
        return new Scores(completeRate, avgPoint, paper.useTime, detail);
    }

    /**
     * Adds experience to the pupil and fills TASK_RESULT. Level n begins at 20*n*(n-1) experience
     * (1: 0, 2: 40, 3: 120, 4: 240, ...); current_level_exp is the experience within the level,
     * level_up_exp the experience at which the next level begins.
     */
    private static void addExp(Accounts.Account account, int addExp, JsonObject taskResult) {
        synchronized (account) {
            int exp = account.info.has("exp") ? account.info.get("exp").getAsInt() : 0;
            int oldLevel = account.info.has("level") ? account.info.get("level").getAsInt() : 1;
            exp += addExp;
            int level = Math.max(1, oldLevel);
            while (exp >= levelStart(level + 1)) {
                level++;
            }
            account.info.addProperty("exp", exp);
            account.info.addProperty("level", level);
            taskResult.addProperty("add_exp", addExp);
            taskResult.addProperty("level_up", level > oldLevel ? 1 : 0);
            taskResult.addProperty("exp", exp);
            taskResult.addProperty("level", level);
            taskResult.addProperty("current_level_exp", Math.max(0, exp - levelStart(level)));
            taskResult.addProperty("level_up_exp", levelStart(level + 1));
        }
    }

    private static int levelStart(int level) {
        return 20 * level * (level - 1);
    }

    /** A plain 96x96 picture: the image of the seed's picture questions. */
    private static byte[] picture() throws java.io.IOException {
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(96, 96, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0x3CB0F1));
        g.fillRect(0, 0, 96, 96);
        g.dispose();
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** Half a second of silence, 16 kHz mono 16-bit WAV: the audio of the seed's questions. */
    private static byte[] silentWav() {
        int samples = 8000;
        int dataLen = samples * 2;
        java.nio.ByteBuffer b = java.nio.ByteBuffer.allocate(44 + dataLen).order(java.nio.ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(StandardCharsets.US_ASCII)).putInt(36 + dataLen).put("WAVE".getBytes(StandardCharsets.US_ASCII));
        b.put("fmt ".getBytes(StandardCharsets.US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(16000).putInt(32000).putShort((short) 2).putShort((short) 16);
        b.put("data".getBytes(StandardCharsets.US_ASCII)).putInt(dataLen);
        return b.array();
    }
}
