/*
 * Requests are answered from a JSON seed read once, while used cards and each account's resource
 * end live only in static maps for as long as the process runs. Class search matches, in order of
 * preference, class number (case-insensitive), then teacher number, then teacher phone. Joining a
 * class and redeeming a card change the account's info while holding the ClassApi class lock and
 * then the account lock, always in that order. A card is accepted only when the sent password
 * equals characters 8 to 23 of the MD5 hex of the seeded password followed by the card account.
 * The web pages are HTML strings with escaped text, and their buttons call window.webInteract only
 * when the page provides it.
 */
package com.zaltator.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in endpoints: teachers, classes, e-cards, member pages (classes and member centre).
 * Teachers, classes, e-cards and products come from stubs/data/classes.json. Joining a class writes
 * the class into the account's info (so user/info shows it, and its "class_id" gives TaskApi the
 * class's homework); an e-card can be used once and extends the account's resources (days, expiry).
 * Member state (vip) is never changed here: the billing side answers unpaid.
 */
class ClassApi implements StandInServer.Api {

    private static final JsonObject SEED = Seed.load("classes").getAsJsonObject();

    /** Experience a pupil gets for joining a class for the first time. */
    private static final int JOIN_EXP = 10;

    /** E-card accounts already used. */
    private static final Set<String> USED_CARDS = new HashSet<>();
    /** account id -> end of its resources, in seconds. */
    private static final Map<String, Long> RESOURCE_EXPIRE = new HashMap<>();

    @Override
    public void register(StandInServer server) {
        server.post("ets-pri/class/find", this::findClass);
        server.post("ets-pri/class/add", this::addClass);
        server.post("ets-pri/resource/add-info", this::resourceAddInfo);
        server.post("ets-pri/resource/add", this::resourceAdd);
        server.post("ets-pri/product/list", this::productList);
        server.post("web/login", this::webLogin);
        server.post("web/member/center", this::memberCenterPage);
        server.post("web/ecard/index", this::ecardIndexPage);
        server.post("web/ecard/confirm", this::ecardConfirmPage);
        server.post("web/ecard/commit-order", this::commitOrderPage);
    }

    // ---- classes ----

    private Reply findClass(Call call) {
        call.requireAccount();
        String phone = call.param("teacher_phone");
        String number = call.param("teacher_number");
        String classNumber = call.param("class_number");
        for (JsonElement t : SEED.getAsJsonArray("teachers")) {
            JsonObject teacher = t.getAsJsonObject();
            List<JsonObject> classes = new ArrayList<>();
            for (JsonElement c : teacher.getAsJsonArray("classes")) {
                JsonObject klass = c.getAsJsonObject();
                if (notEmpty(classNumber) ? klass.get("number").getAsString().equalsIgnoreCase(classNumber)
                        : notEmpty(number) ? str(teacher, "number").equals(number)
                        : notEmpty(phone) && str(teacher, "phone").equals(phone)) {
                    classes.add(klass);
                }
            }
            if (!classes.isEmpty()) {
                JsonObject data = new JsonObject();
                JsonObject teacherOut = new JsonObject();
                teacherOut.addProperty("cover", str(teacher, "cover"));
                teacherOut.addProperty("name", str(teacher, "first_name") + str(teacher, "given_name"));
                teacherOut.addProperty("school", str(teacher, "school"));
                data.add("teacher", teacherOut);
                JsonArray list = new JsonArray();
                for (JsonObject klass : classes) {
                    JsonObject o = new JsonObject();
                    o.addProperty("id", str(klass, "id"));
                    o.addProperty("name", str(klass, "grade") + str(klass, "name") + "班");
                    o.addProperty("locked", klass.get("locked").getAsInt());
                    list.add(o);
                }
                data.add("class_list", list);
                return Reply.ok(data);
            }
        }
        if (notEmpty(classNumber)) {
            throw new StandInServer.ApiError("40011", "没有找到这个班级，请检查班级编号");
        }
        throw new StandInServer.ApiError("40010", "没有找到这位老师，请检查后重新输入");
    }

    private Reply addClass(Call call) {
        Accounts.Account account = call.requireAccount();
        String classId = call.required("class_id");
        String name = call.required("name");
        String number = call.required("number");
        JsonObject teacher = null;
        JsonObject klass = null;
        for (JsonElement t : SEED.getAsJsonArray("teachers")) {
            for (JsonElement c : t.getAsJsonObject().getAsJsonArray("classes")) {
                if (str(c.getAsJsonObject(), "id").equals(classId)) {
                    teacher = t.getAsJsonObject();
                    klass = c.getAsJsonObject();
                }
            }
        }
        if (klass == null) {
            throw new StandInServer.ApiError("40011", "没有找到这个班级");
        }
        if (klass.get("locked").getAsInt() != 0) {
            throw new StandInServer.ApiError("40012", "班级已被老师设为无法加入");
        }
        JsonObject taskResult;
        synchronized (ClassApi.class) {
            synchronized (account) {
                boolean firstTime = intOf(account.info, "add_class_ever", 0) != 1;
                join(account, teacher, klass, name, number);
                if (call.intParam("change_user_name", 0) == 1) {
                    account.info.addProperty("name", name);
                }
                taskResult = addExp(account, firstTime ? JOIN_EXP : 0);
            }
        }
        StandInLog.log("class: account " + account.id + " joined class " + classId);
        JsonObject data = new JsonObject();
        data.addProperty("school_name", str(teacher, "school"));
        data.addProperty("student_name", name);
        data.addProperty("student_no", number);
        data.addProperty("class_grade", str(klass, "grade"));
        data.addProperty("class_name", str(klass, "name"));
        data.addProperty("first_name", str(teacher, "first_name"));
        data.addProperty("given_name", str(teacher, "given_name"));
        data.addProperty("cover", str(teacher, "cover"));
        data.add("task_result", taskResult);
        return Reply.ok(data);
    }

    /**
     * Puts the account into the class (in place of its old one): writes the class into its info.
     * The caller holds the locks of ClassApi and of the account.
     */
    private static void join(Accounts.Account account, JsonObject teacher, JsonObject klass,
                             String studentName, String studentNo) {
        JsonObject info = account.info;
        info.addProperty("class_id", str(klass, "id"));
        info.addProperty("school_name", str(teacher, "school"));
        info.addProperty("grade_name", str(klass, "grade"));
        info.addProperty("class_name", str(klass, "name"));
        info.addProperty("teacher_number", str(teacher, "number"));
        info.addProperty("teacher_first_name", str(teacher, "first_name"));
        info.addProperty("teacher_given_name", str(teacher, "given_name"));
        info.addProperty("teacher_cover", str(teacher, "cover"));
        info.addProperty("student_name", studentName);
        info.addProperty("student_no", studentNo);
        info.addProperty("add_class_ever", 1);
    }

    /** Adds experience to the account, with a level-up when the level's need is reached. */
    private static JsonObject addExp(Accounts.Account account, int add) {
        JsonObject info = account.info;
        int level = intOf(info, "level", 1);
        int exp = intOf(info, "exp", 0) + add;
        int levelExp = intOf(info, "current_level_exp", 0) + add;
        int levelUpExp = intOf(info, "level_up_exp", 100);
        int levelUp = 0;
        if (levelUpExp > 0 && levelExp >= levelUpExp) {
            level++;
            levelExp -= levelUpExp;
            levelUp = 1;
        }
        info.addProperty("level", level);
        info.addProperty("exp", exp);
        info.addProperty("current_level_exp", levelExp);
        info.addProperty("level_up_exp", levelUpExp);
        JsonObject r = new JsonObject();
        r.addProperty("add_exp", add);
        r.addProperty("level_up", levelUp);
        r.addProperty("exp", exp);
        r.addProperty("level", level);
        r.addProperty("current_level_exp", levelExp);
        r.addProperty("level_up_exp", levelUpExp);
        return r;
    }

    // ---- e-cards ----

    /** The seeded card that matches account and password (md5(password + account), hex 8..24), else refused. */
    private static JsonObject checkCard(Accounts.Account account, Call call) {
        String cardAccount = call.required("account");
        String password = call.required("password");
        JsonObject card = null;
        for (JsonElement e : SEED.getAsJsonArray("ecards")) {
            JsonObject c = e.getAsJsonObject();
            if (str(c, "account").equals(cardAccount)
                    && md5(str(c, "password") + cardAccount).substring(8, 24).equals(password)) {
                card = c;
            }
        }
        if (card == null) {
            throw new StandInServer.ApiError("40005", "E卡账号或密码错误");
        }
        synchronized (ClassApi.class) {
            if (USED_CARDS.contains(cardAccount)) {
                throw new StandInServer.ApiError("40007", "这张E卡已经被使用过了");
            }
        }
        if ("middle".equals(str(card, "stage"))) {
            throw new StandInServer.ApiError("40025", "这是中学的E卡");
        }
        String cityId = str(account.info, "city_id");
        if (RESOURCE_EXPIRE.containsKey(account.id) && !cityId.isEmpty() && !cityId.equals(str(card, "city_id"))) {
            throw new StandInServer.ApiError("40026", "已激活其他地区的E卡");
        }
        return card;
    }

    /** The end of the account's resources after this card, in seconds. */
    private static long newExpire(Accounts.Account account, JsonObject card) {
        long now = System.currentTimeMillis() / 1000;
        Long current = RESOURCE_EXPIRE.get(account.id);
        long from = current == null || current < now ? now : current;
        return from + card.get("day").getAsLong() * 86400L;
    }

    private Reply resourceAddInfo(Call call) {
        Accounts.Account account = call.requireAccount();
        synchronized (ClassApi.class) {
            JsonObject card = checkCard(account, call);
            Long current = RESOURCE_EXPIRE.get(account.id);
            JsonObject data = new JsonObject();
            data.addProperty("action", current != null && current > System.currentTimeMillis() / 1000 ? 2 : 1);
            data.addProperty("day", card.get("day").getAsInt());
            data.addProperty("expire_time", newExpire(account, card));
            data.addProperty("city_name", str(card, "city_name"));
            JsonArray list = new JsonArray();
            for (JsonElement id : card.getAsJsonArray("class_ids")) {
                JsonObject[] found = findClassById(id.getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("id", str(found[1], "id"));
                o.addProperty("teacher_name", str(found[0], "first_name") + str(found[0], "given_name"));
                o.addProperty("class_name", str(found[1], "grade") + str(found[1], "name") + "班");
                o.addProperty("school_name", str(found[0], "school"));
                list.add(o);
            }
            data.add("class_list", list);
            return Reply.ok(data);
        }
    }

    private Reply resourceAdd(Call call) {
        Accounts.Account account = call.requireAccount();
        JsonObject card;
        synchronized (ClassApi.class) {
            card = checkCard(account, call);
            String classId = call.param("class_id");
            if (notEmpty(classId)) {
                boolean offered = false;
                for (JsonElement id : card.getAsJsonArray("class_ids")) {
                    offered |= id.getAsString().equals(classId);
                }
                if (!offered) {
                    throw new StandInServer.ApiError("40011", "这张E卡没有这个班级");
                }
            }
            USED_CARDS.add(str(card, "account"));
            RESOURCE_EXPIRE.put(account.id, newExpire(account, card));
            synchronized (account) {
                account.info.addProperty("province_id", str(card, "province_id"));
                account.info.addProperty("province_name", str(card, "province_name"));
                account.info.addProperty("city_id", str(card, "city_id"));
                account.info.addProperty("city_name", str(card, "city_name"));
                if (notEmpty(classId)) {
                    JsonObject[] found = findClassById(classId);
                    join(account, found[0], found[1], str(account.info, "name"), str(account.info, "student_no"));
                }
            }
        }
        StandInLog.log("ecard: " + str(card, "account") + " used by account " + account.id);
        JsonObject data = new JsonObject();
        data.addProperty("province_id", str(card, "province_id"));
        data.addProperty("province_name", str(card, "province_name"));
        data.addProperty("city_id", str(card, "city_id"));
        data.addProperty("city_name", str(card, "city_name"));
        return Reply.ok(data);
    }

    /** {teacher, class} of a seeded class id. */
    private static JsonObject[] findClassById(String classId) {
        for (JsonElement t : SEED.getAsJsonArray("teachers")) {
            for (JsonElement c : t.getAsJsonObject().getAsJsonArray("classes")) {
                if (str(c.getAsJsonObject(), "id").equals(classId)) {
                    return new JsonObject[]{t.getAsJsonObject(), c.getAsJsonObject()};
                }
            }
        }
        throw new StandInServer.ApiError("40011", "没有找到这个班级");
    }

    private Reply productList(Call call) {
        call.requireAccount();
        JsonObject data = new JsonObject();
        data.add("list", SEED.getAsJsonArray("products"));
        return Reply.ok(data);
    }

    // ---- member and e-card web pages ----

    /** The site's log-in: a valid client_token goes on to callback_url (with the token), else a notice. */
    private Reply webLogin(Call call) {
        String token = call.param("client_token");
        if (Accounts.byToken(token) == null) {
            return page("登录失效", "<p>登录已失效，请重新登录。</p>");
        }
        String callback = call.param("callback_url");
        String target = (notEmpty(callback) ? callback : "/web/member/center")
                + (notEmpty(callback) && callback.contains("?") ? "&" : "?") + "client_token=" + token;
        return page("正在进入", "<meta http-equiv=\"refresh\" content=\"0;url=" + attr(target) + "\">"
                + "<p><a href=\"" + attr(target) + "\">正在进入…</a></p>");
    }

    private Reply memberCenterPage(Call call) {
        Accounts.Account account = Accounts.byToken(call.param("client_token"));
        if (account == null) {
            return page("登录失效", "<p>登录已失效，请重新登录。</p>");
        }
        int vip = intOf(account.info, "vip", 0);
        String state = vip == 1 ? "会员" : vip == 2 ? "会员已过期" : "未开通会员";
        String token = call.param("client_token");
        return page("会员中心", "<h3>" + html(str(account.info, "name")) + "</h3><p id=\"vip\">" + state + "</p>"
                + "<p><a href=\"/web/ecard/index?client_token=" + token + "\">开通会员</a></p>"
                + button("用E卡激活", "jumpRenewEcard()")
                + button("完善个人信息", "jumpUpdateUserInfo()")
                + button("去学习", "jumpMainTab()")
                + button("分享给微信好友", "shareWeb2WxSession('英语听说会员', '和我一起练英语听说', location.origin + '/web/ecard/index')")
                + button("关闭", "closeWebView()"));
    }

    private Reply ecardIndexPage(Call call) {
        String token = call.param("client_token");
        StringBuilder b = new StringBuilder("<ul>");
        for (JsonElement e : SEED.getAsJsonArray("products")) {
            JsonObject p = e.getAsJsonObject();
            b.append("<li><a href=\"/web/ecard/confirm?id=").append(str(p, "id")).append("&amp;client_token=")
                    .append(attr(token)).append("\">").append(html(str(p, "name"))).append(" ￥")
                    .append(str(p, "price")).append("</a></li>");
        }
        return page("开通会员", b.append("</ul>").toString());
    }

    private Reply ecardConfirmPage(Call call) {
        JsonObject p = product(call.param("id"));
        return page("确认订单", "<p>" + html(str(p, "name")) + "，" + str(p, "day") + "天，￥" + str(p, "price") + "</p>"
                + "<p><a href=\"/web/ecard/commit-order?id=" + str(p, "id") + "&amp;client_token="
                + attr(call.param("client_token")) + "\">提交订单</a></p>"
                + "<script>function returnToCurrentPage(){history.back();}</script>");
    }

    /** The billing stand-in: an order is taken, but nothing can be paid here, so it stays unpaid. */
    private Reply commitOrderPage(Call call) {
        JsonObject p = product(call.param("id"));
        StandInLog.log("billing: order for product " + str(p, "id") + " not paid (no payment service)");
        return page("订单", "<p>订单已提交：" + html(str(p, "name")) + "，￥" + str(p, "price") + "</p>"
                + "<p id=\"pay\">未支付：这里没有支付服务，会员状态不变。</p>" + button("返回", "closeWebView()"));
    }

    private static JsonObject product(String id) {
        for (JsonElement e : SEED.getAsJsonArray("products")) {
            if (str(e.getAsJsonObject(), "id").equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return SEED.getAsJsonArray("products").get(0).getAsJsonObject();
    }

    private static String button(String text, String call) {
        return "<p><button onclick=\"if(window.webInteract){window.webInteract." + attr(call) + ";}\">"
                + html(text) + "</button></p>";
    }

    private static Reply page(String title, String body) {
        String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + html(title) + "</title></head><body>"
                + body + "</body></html>";
        return Reply.raw("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
    }

    // ---- helpers ----

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static String attr(String s) {
        return html(s == null ? "" : s).replace("\"", "&quot;");
    }

    private static boolean notEmpty(String s) {
        return s != null && !s.trim().isEmpty();
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intOf(JsonObject o, String key, int fallback) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? fallback : e.getAsInt();
    }

    private static String md5(String s) {
        try {
            byte[] d = java.security.MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder b = new StringBuilder();
            for (byte x : d) {
                b.append(String.format(Locale.US, "%02x", x));
            }
            return b.toString();
        } catch (java.security.NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
