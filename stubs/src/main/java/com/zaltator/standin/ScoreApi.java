package com.zaltator.standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stand-in endpoints for spoken answers: the signed upload form (ets-pri/system/oss-config) and
 * the upload it signs (stand-in/oss), the stored files (stand-in/file/...), marking an uploaded
 * recording (ets-pri/audio/mark), the poll for its score (point-service/mark/result?id=) and the
 * result xml (point-service/xml/...); the scoring long link runs beside them (SpeechLongLink).
 */
class ScoreApi implements StandInServer.Api {
    private static final String ACCESS_ID = "stand-in";
    private static final byte[] SECRET = "stand-in upload secret".getBytes(StandardCharsets.UTF_8);
    private static final int FORM_SECONDS = 1800;

    /** Uploaded files by key; the ids the upload answered with, to their keys. */
    private static final Map<String, byte[]> FILES = new HashMap<>();
    private static final Map<String, String> CONTENT_TYPES = new HashMap<>();
    private static final Map<String, String> UPLOAD_KEYS = new HashMap<>();
    private static final Map<String, String> UPLOAD_URLS = new HashMap<>();
    /** Marked recordings by sequence id. */
    private static final Map<String, JsonObject> MARKS = new LinkedHashMap<>();
    private static final AtomicInteger NEXT = new AtomicInteger(1);

    @Override
    public void register(StandInServer server) {
        server.post("ets-pri/system/oss-config", ScoreApi::ossConfig);
        server.post("stand-in/oss", ScoreApi::upload);
        server.prefix("stand-in/file/", call -> file(call.rest));
        server.post("ets-pri/audio/mark", ScoreApi::mark);
        server.post("point-service/mark/result", ScoreApi::result);
        server.prefix("point-service/xml/", call -> file("xml-result/" + call.rest));
        SpeechLongLink.start();
    }

    static String host() {
        return System.getProperty(StandInServer.HOST_SETTING, StandInServer.DEFAULT_HOST).replaceAll("/+$", "");
    }

    /** The url of an upload by the id its upload answered with (the recording's as a .wav), or null. */
    static synchronized String uploadUrl(String uploadFileId) {
        return UPLOAD_URLS.get(uploadFileId);
    }

    private static Reply ossConfig(Call call) throws GeneralSecurityException {
        call.requireAccount();
        String dir = call.param("dir") == null ? "" : call.param("dir").trim();
        if (!dir.isEmpty() && !dir.endsWith("/")) {
            dir += "/";
        }
        long expire = System.currentTimeMillis() / 1000 + FORM_SECONDS;
        JsonObject policy = new JsonObject();
        policy.addProperty("expire", expire);
        policy.addProperty("dir", dir);
        String policy64 = Base64.getEncoder().encodeToString(policy.toString().getBytes(StandardCharsets.UTF_8));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("accessid", ACCESS_ID);
        data.put("host", host() + "/stand-in/oss");
        data.put("policy", policy64);
        data.put("signature", sign(policy64));
        data.put("expire", String.valueOf(expire));
        data.put("callback", "");
        data.put("dir", dir);
        return Reply.ok(data);
    }

    private static String sign(String policy64) throws GeneralSecurityException {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(SECRET, "HmacSHA1"));
        return Base64.getEncoder().encodeToString(mac.doFinal(policy64.getBytes(StandardCharsets.UTF_8)));
    }

    /** The signed form post: checks the signature, the expiry and the folder, stores the file. */
    private static Reply upload(Call call) throws Exception {
        Map<String, byte[]> form = Multipart.parse(call.header("content-type"), call.body);
        String policy64 = text(form.get("policy"));
        String key = text(form.get("key"));
        byte[] file = form.get("file");
        if (policy64 == null || key == null || file == null || !ACCESS_ID.equals(text(form.get("OSSAccessKeyId")))
                || !sign(policy64).equals(text(form.get("signature")))) {
            return Reply.status(403, "bad upload form");
        }
        JsonObject policy = com.google.gson.JsonParser.parseString(
                new String(Base64.getDecoder().decode(policy64), StandardCharsets.UTF_8)).getAsJsonObject();
        if (policy.get("expire").getAsLong() < System.currentTimeMillis() / 1000
                || !key.startsWith(policy.get("dir").getAsString())) {
            return Reply.status(403, "upload form expired or outside its folder");
        }
        String id = "up" + NEXT.getAndIncrement();
        String url;
        synchronized (ScoreApi.class) {
            FILES.put(key, file);
            UPLOAD_KEYS.put(id, key);
            byte[] pcm = null;
            try {
                pcm = SpeechAudio.pcmOf(file);
            } catch (IOException e) {
                StandInLog.log("upload " + key + ": not decodable audio, " + e.getMessage());
            }
            if (pcm != null) {
                url = store(key + ".wav", SpeechAudio.wav(pcm, SpeechScorer.RATE), "audio/wav");
            } else if (file.length > 0 && file[0] == '<') {
                url = store(key + ".xml", file, "text/xml; charset=utf-8");
            } else {
                url = store(key, file, "application/octet-stream");
            }
            UPLOAD_URLS.put(id, url);
        }
        StandInLog.log("upload " + key + " (" + file.length + " bytes) as " + id);
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("status", "OK");
        res.put("upload_file_id", id);
        res.put("cdn", url);
        return Reply.json(res);
    }

    /** Keeps bytes under a path of stand-in/file/ and gives their url. */
    static synchronized String store(String path, byte[] bytes, String contentType) {
        FILES.put(path, bytes);
        CONTENT_TYPES.put(path, contentType);
        return host() + "/stand-in/file/" + path;
    }

    private static synchronized Reply file(String path) {
        byte[] bytes = FILES.get(path);
        if (bytes == null) {
            return Reply.status(404, "no such file: " + path);
        }
        String type = CONTENT_TYPES.get(path);
        return Reply.raw(type == null ? "application/octet-stream" : type, bytes);
    }

    /**
     * Scores the uploaded recording against its material's text; an Ogg file that can't be decoded
     * answers 10008 (the app uploads the wav instead).
     */
    private static Reply mark(Call call) {
        call.requireAccount();
        String uploadId = call.required("upload_file_id");
        String materialId = call.param("material_id");
        String type = call.param("type");
        byte[] file;
        synchronized (ScoreApi.class) {
            String key = UPLOAD_KEYS.get(uploadId);
            file = key == null ? null : FILES.get(key);
        }
        if (file == null) {
            throw new StandInServer.ApiError("10009", "上传文件不存在");
        }
        byte[] pcm;
        try {
            pcm = SpeechAudio.pcmOf(file);
        } catch (IOException e) {
            pcm = null;
        }
        if (pcm == null) {
            throw new StandInServer.ApiError("10008", "音频格式无法识别");
        }
        String seq = "seq" + NEXT.getAndIncrement();
        SpeechScorer.Result result = SpeechScorer.score(pcm, SpeechMaterials.text(materialId), type);
        JsonObject data = new JsonObject();
        data.addProperty("score", String.valueOf(result.score));
        data.addProperty("xml", xmlUrl(seq, result.xml));
        synchronized (ScoreApi.class) {
            MARKS.put(seq, data);
        }
        StandInLog.log("mark " + uploadId + " material " + materialId + " (" + type + "): " + result.score
                + (result.rejected ? " rejected" : ""));
        Map<String, Object> res = new LinkedHashMap<>();
        res.put("seq_id", seq);
        return Reply.ok(res);
    }

    static String xmlUrl(String name, String xml) {
        store("xml-result/" + name + ".xml", xml.getBytes(StandardCharsets.UTF_8), "text/xml; charset=utf-8");
        return host() + "/point-service/xml/" + name + ".xml";
    }

    /** The poll: code "0" with the score and the xml's url, or "-3" for a sequence id never given. */
    private static Reply result(Call call) {
        JsonObject data;
        synchronized (ScoreApi.class) {
            data = MARKS.get(call.param("id"));
        }
        JsonObject res = new JsonObject();
        res.addProperty("code", data == null ? "-3" : "0");
        res.add("data", data);
        return Reply.json(res);
    }

    private static String text(byte[] b) {
        return b == null ? null : new String(b, StandardCharsets.UTF_8);
    }
}
