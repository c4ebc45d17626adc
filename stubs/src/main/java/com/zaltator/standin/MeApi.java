package com.zaltator.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in endpoints: user info changes, areas, policy URLs and their pages, feedback (me tab and
 * web pages). Seed data: stubs/data/me.json (defaults of the me fields, the available areas).
 */
class MeApi implements StandInServer.Api {
    private static final JsonObject SEED = Seed.load("me").getAsJsonObject();
    /** Accounts (by id) that passed the real-name check. */
    private static final Set<String> VERIFIED = new HashSet<>();
    /** What the comment and complaint pages and the feedback submits received, in order. */
    static final List<Map<String, String>> FEEDBACK = new ArrayList<>();

    @Override
    public void register(StandInServer server) {
        for (Accounts.Account a : Accounts.all()) {
            withDefaults(a);
        }
        server.post("ets-pri/user/info", call -> {
            Accounts.Account a = withDefaults(call.requireAccount());
            JsonObject info = a.userInfo();
            synchronized (BackgroundApi.RECORDS) {
                // the last unit practised: the pupil's exercise_record (ets-pri/user/record)
                info.addProperty("exercise_record", BackgroundApi.RECORDS.getOrDefault(a.id, new LinkedHashMap<>()).get("exercise_record"));
            }
            return Reply.ok(info);
        });
        server.post("ets-pri/user/change-info", this::changeInfo);
        server.post("ets-pri/student/change-info", this::changeStudentInfo);
        server.post("ets-pri/user/change-phone", this::changePhone);
        server.post("ets-pri/column/available-area", call -> {
            call.requireAccount();
            return Reply.ok(SEED.get("areas"));
        });
        server.post("ets-pri/policy/get-auth-url", call -> {
            Accounts.Account a = call.requireAccount();
            return Reply.ok(url(isVerified(a) ? "" : page("auth", a)));
        });
        server.post("ets-pri/policy/get-comment-url", call -> Reply.ok(url(page("comment", call.requireAccount()))));
        server.post("ets-pri/policy/get-feedback-url", call -> Reply.ok(url(page("complain", call.requireAccount()))));
        server.prefix("web/policy/", this::policyPage);
        server.post("web/feedback", this::feedbackPage);
        server.post("ets-pri/feedback/submit", this::feedbackSubmit);
    }

    /** The me fields an account lacks, from the seed (so that user/info and log-in carry them). */
    static Accounts.Account withDefaults(Accounts.Account a) {
        synchronized (a) {
            for (Map.Entry<String, JsonElement> e : SEED.getAsJsonObject("user_defaults").entrySet()) {
                if (!a.info.has(e.getKey())) {
                    a.info.add(e.getKey(), e.getValue());
                }
            }
        }
        return a;
    }

    static synchronized boolean isVerified(Accounts.Account a) {
        return VERIFIED.contains(a.id);
    }

    private static String text(Call call, String name) {
        String v = call.param(name);
        return v == null || v.trim().isEmpty() || "null".equals(v) ? null : v.trim();
    }

    private static boolean hasTeacher(Accounts.Account a) {
        JsonElement t = a.info.get("teacher_number");
        return t != null && !t.isJsonNull() && !t.getAsString().isEmpty();
    }

    /** Name (at most 10 characters; with a teacher, as many times as can_change_name allows), region. */
    private Reply changeInfo(Call call) {
        Accounts.Account a = withDefaults(call.requireAccount());
        String name = text(call, "name");
        String provinceId = text(call, "province_id");
        String cityId = text(call, "city_id");
        JsonObject province = null;
        JsonObject city = null;
        if (provinceId != null || cityId != null) {
            for (JsonElement p : SEED.getAsJsonObject("areas").getAsJsonArray("province")) {
                if (p.getAsJsonObject().get("id").getAsString().equals(provinceId)) {
                    province = p.getAsJsonObject();
                    for (JsonElement c : province.getAsJsonArray("city")) {
                        if (c.getAsJsonObject().get("id").getAsString().equals(cityId)) {
                            city = c.getAsJsonObject();
                        }
                    }
                }
            }
            if (city == null) {
                throw new StandInServer.ApiError("90001", "该地区暂未开通学习资源");
            }
        }
        synchronized (a) {
            if (name != null) {
                if (name.length() > 10) {
                    throw new StandInServer.ApiError("30020", "名字太长了噢");
                }
                if (hasTeacher(a)) {
                    int left = a.info.get("can_change_name").getAsInt();
                    if (left <= 0) {
                        throw new StandInServer.ApiError("30021", "修改姓名的次数已用完");
                    }
                    a.info.addProperty("can_change_name", left - 1);
                }
                a.info.addProperty("name", name);
            }
            if (city != null) {
                a.info.add("province_id", province.get("id"));
                a.info.add("province_name", province.get("name"));
                a.info.add("city_id", city.get("id"));
                a.info.add("city_name", city.get("name"));
            }
        }
        StandInLog.log("change-info " + a.id + " name=" + name + " city=" + cityId);
        return Reply.ok();
    }

    /** The student number (and name, family phone when sent) in the pupil's class. */
    private Reply changeStudentInfo(Call call) {
        Accounts.Account a = call.requireAccount();
        String number = text(call, "number");
        String name = text(call, "name");
        String familyPhone = text(call, "family_phone");
        if (number == null && name == null && familyPhone == null) {
            throw new StandInServer.ApiError("10001", "学号不能为空");
        }
        synchronized (a) {
            if (number != null) {
                a.info.addProperty("student_no", number);
            }
            if (name != null) {
                a.info.addProperty("student_name", name);
            }
            if (familyPhone != null) {
                a.info.addProperty("family_phone", familyPhone);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("can_change_student_name", 1);
        return Reply.ok(data);
    }

    /** Moves the account to a new phone, with the code sent to that phone (use 4). */
    private Reply changePhone(Call call) {
        Accounts.Account a = withDefaults(call.requireAccount());
        String oldPhone = call.required("old_phone");
        String newPhone = call.required("new_phone");
        String code = call.required("code");
        if (!oldPhone.equals(a.phone)) {
            throw new StandInServer.ApiError("30010", "原手机号码不正确");
        }
        if (a.info.get("can_change_phone").getAsInt() != 1) {
            throw new StandInServer.ApiError("30022", "暂不能更换手机号");
        }
        if (Accounts.byPhone(newPhone) != null) {
            throw new StandInServer.ApiError("30011", "该手机号已注册");
        }
        if (!AccountApi.checkCode(newPhone, "4", code)) {
            throw new StandInServer.ApiError("30005", "验证码错误");
        }
        Accounts.changePhone(a, newPhone);
        synchronized (a) {
            a.info.addProperty("old_phone", oldPhone);
            a.info.addProperty("last_change_phone", new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
            a.info.addProperty("can_change_phone", 0);
        }
        StandInLog.log("change-phone " + a.id + " " + oldPhone + " -> " + newPhone);
        // data {} so that the app reads the envelope's msg (it shows it)
        return Reply.error("0", "手机号更换成功，请重新登录", new JsonObject());
    }

    private static JsonObject url(String url) {
        JsonObject o = new JsonObject();
        o.addProperty("url", url);
        return o;
    }

    private static String host() {
        String host = System.getProperty(StandInServer.HOST_SETTING, StandInServer.DEFAULT_HOST);
        return host.endsWith("/") ? host.substring(0, host.length() - 1) : host;
    }

    private static String page(String kind, Accounts.Account a) {
        return host() + "/web/policy/" + kind + "?uid=" + a.id;
    }

    private static Reply html(String title, String body) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head>"
                + "<body><h3>" + title + "</h3>" + body + "</body></html>";
        return Reply.raw("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    private static synchronized void store(Map<String, String> entry) {
        FEEDBACK.add(entry);
    }

    /** The pages behind the policy URLs: real-name check, comment, complaint; each posts to ".../submit". */
    private Reply policyPage(Call call) {
        String kind = call.rest.replace("/submit", "");
        boolean submit = call.rest.endsWith("/submit");
        Accounts.Account a = Accounts.byId(call.required("uid"));
        if (a == null || !(kind.equals("auth") || kind.equals("comment") || kind.equals("complain"))) {
            return Reply.status(404, "no such page");
        }
        String hidden = "<input type=\"hidden\" name=\"uid\" value=\"" + a.id + "\">";
        if (kind.equals("auth")) {
            if (submit) {
                call.required("real_name");
                call.required("id_no");
                synchronized (MeApi.class) {
                    VERIFIED.add(a.id);
                }
                StandInLog.log("real-name check passed " + a.id);
                return html("实名认证", "<p>实名认证成功</p>");
            }
            return html("实名认证", "<form method=\"post\" action=\"/web/policy/auth/submit\">" + hidden
                    + "<p>姓名 <input name=\"real_name\"></p><p>身份证号 <input name=\"id_no\"></p>"
                    + "<button type=\"submit\">提交</button></form>");
        }
        String title = kind.equals("comment") ? "我要评价" : "我要投诉";
        if (submit) {
            Map<String, String> entry = new LinkedHashMap<>();
            entry.put("account", a.id);
            entry.put("kind", kind);
            entry.put("content", call.required("content"));
            store(entry);
            StandInLog.log(kind + " " + a.id + ": " + entry.get("content"));
            return html(title, "<p>提交成功，谢谢！</p>");
        }
        return html(title, "<form method=\"post\" action=\"/web/policy/" + kind + "/submit\">" + hidden
                + "<p><textarea name=\"content\"></textarea></p>"
                + "<p><input type=\"file\" name=\"image\" accept=\"image/*\"></p>"
                + "<button type=\"submit\">提交</button></form>");
    }

    /** The feedback page that UserFeedbackAct posts the pupil's nickname and device to. */
    private Reply feedbackPage(Call call) {
        return html("意见反馈", "<p>" + escape(call.param("nickname")) + "，你好！</p>"
                + "<p>" + escape(call.param("clientInfo")) + " " + escape(call.param("osVersion")) + "</p>");
    }

    /** The id that the upload form (ScoreApi) answered with for the file at this url; its ids run up1, up2, ... */
    private static String uploadIdOf(String url) {
        for (int i = 1; ; i++) {
            String stored = ScoreApi.uploadUrl("up" + i);
            if (stored == null) {
                return null;
            }
            if (stored.equals(url)) {
                return "up" + i;
            }
        }
    }

    /** Stores a feedback: its type, contact, text; for a log (type 11) the id of the uploaded file. */
    private Reply feedbackSubmit(Call call) {
        Accounts.Account a = call.requireAccount();
        Map<String, String> entry = new LinkedHashMap<>();
        entry.put("account", a.id);
        entry.put("kind", "feedback");
        entry.put("system_type", call.required("system_type"));
        entry.put("contact", call.param("contact"));
        entry.put("content", call.param("feedback_content"));
        if ("11".equals(entry.get("system_type"))) {
            String logId = uploadIdOf(call.required("feedback_content"));
            if (logId == null) {
                throw new StandInServer.ApiError("10003", "日志文件不存在");
            }
            entry.put("log_id", logId);
        }
        store(entry);
        StandInLog.log("feedback/submit " + entry);
        return Reply.ok();
    }
}
