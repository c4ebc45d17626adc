package com.zaltator.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in endpoints: log in, register, codes, devices, tickets, passwords.
 *
 * Rules kept here:
 * - a code is made per phone and use (1 register, 2 forgotten password, 3 new device, 4 new phone), "sent" to
 *   the log ("sms PHONE use N code XXXX"), good for one check and then spent; a new code replaces the old one;
 * - an account binds its first device freely; a further new device needs the SMS check (30008) while the
 *   account has fewer devices than it may have ("device_number"), and is refused past that (30010);
 * - a ticket (minted by POST stand-in/ticket?phone=..., and written to the log) logs its account in once.
 */
class AccountApi implements StandInServer.Api {
    /** Devices an account may have unless its seed data says otherwise. */
    static final int DEFAULT_DEVICE_NUMBER = 3;

    private static final SecureRandom RANDOM = new SecureRandom();
    /** phone + "/" + use -> the code last sent. */
    private static final Map<String, String> CODES = new LinkedHashMap<>();
    /** ticket -> account id; a ticket is spent by the log-in it gives. */
    private static final Map<String, String> TICKETS = new LinkedHashMap<>();

    @Override
    public void register(StandInServer server) {
        server.post("ets-pri/user/check-phone", this::checkPhone);
        server.post("ets-pri/code/send", this::sendCode);
        server.post("ets-pri/user/register", this::register);
        server.post("ets-pri/user/login", this::login);
        server.post("ets-pri/user/login-by-ticket", this::loginByTicket);
        server.post("ets-pri/user/device", this::deviceList);
        server.post("ets-pri/user/rebind-code", this::rebind);
        server.post("ets-pri/user/reset-password", this::resetPassword);
        server.post("ets-pri/user/logout", this::logout);
        server.post("stand-in/ticket", this::mintTicket);
        server.post("stand-in/devices", this::setDevices);
        server.post("stand-in/account", this::addAccount);
    }

    /**
     * True when the code is the one last sent to the phone for this use; a code checked right is spent.
     * Other areas (a phone change) check their codes here too.
     */
    static boolean checkCode(String phone, String use, String code) {
        synchronized (CODES) {
            String key = phone + "/" + use;
            String sent = CODES.get(key);
            if (sent == null || !sent.equals(code)) {
                return false;
            }
            CODES.remove(key);
            return true;
        }
    }

    private Reply checkPhone(Call call) {
        JsonObject data = new JsonObject();
        data.addProperty("is_register", Accounts.byPhone(call.required("phone")) != null ? 1 : 0);
        return Reply.ok(data);
    }

    private Reply sendCode(Call call) {
        String phone = call.required("phone");
        String use = call.required("use");
        boolean registered = Accounts.byPhone(phone) != null;
        if (("1".equals(use) || "4".equals(use)) && registered) {
            throw new StandInServer.ApiError("30003", "该手机号已注册");
        }
        if (("2".equals(use) || "3".equals(use)) && !registered) {
            throw new StandInServer.ApiError("30001", "该手机号未注册");
        }
        if (!"1".equals(use) && !"2".equals(use) && !"3".equals(use) && !"4".equals(use)) {
            throw new StandInServer.ApiError("10002", "验证码用途不正确");
        }
        String code = String.format("%04d", RANDOM.nextInt(10000));
        synchronized (CODES) {
            CODES.put(phone + "/" + use, code);
        }
        StandInLog.log("sms " + phone + " use " + use + " code " + code);
        return Reply.ok();
    }

    private Reply register(Call call) {
        String phone = call.required("phone");
        String password = call.required("password");
        String name = call.required("user_name");
        if (Accounts.byPhone(phone) != null) {
            throw new StandInServer.ApiError("30003", "该手机号已注册");
        }
        if (!checkCode(phone, "1", call.required("code"))) {
            throw new StandInServer.ApiError("30005", "验证码错误");
        }
        Accounts.Account a = Accounts.add(phone, password);
        synchronized (a) {
            a.info.addProperty("name", name);
            // no avatar yet
            a.info.addProperty("cover", "");
            a.info.addProperty("level", 1);
            a.info.addProperty("exp", 0);
            a.info.addProperty("vip", 0);
            a.devices.put(call.required("device_code"), deviceName(call));
        }
        a.newToken();
        StandInLog.log("register " + a.id + " " + phone);
        return Reply.ok(a.userInfo());
    }

    private Reply login(Call call) {
        String phone = call.required("phone");
        Accounts.Account a = Accounts.byPhone(phone);
        if (a == null) {
            throw new StandInServer.ApiError("30001", "该手机号未注册");
        }
        if (!a.password.equals(call.required("password"))) {
            throw new StandInServer.ApiError("30002", "手机号或密码错误");
        }
        Reply refused = checkDevice(a, call.required("device_code"), deviceName(call));
        if (refused != null) {
            return refused;
        }
        a.newToken();
        StandInLog.log("login " + a.id + " " + phone);
        return Reply.ok(a.userInfo());
    }

    private Reply loginByTicket(Call call) {
        String ticket = call.required("ticket");
        Accounts.Account a = byTicket(ticket);
        Reply refused = checkDevice(a, call.required("device_code"), deviceName(call));
        if (refused != null) {
            return refused;
        }
        spendTicket(ticket);
        a.newToken();
        StandInLog.log("login-by-ticket " + a.id + " " + a.phone);
        JsonObject info = a.userInfo();
        info.addProperty("raw_phone", a.phone);
        return Reply.ok(info);
    }

    /** The devices of the account named by its token, its ticket, or its phone and password. */
    private Reply deviceList(Call call) {
        Accounts.Account a = caller(call);
        JsonArray list = new JsonArray();
        synchronized (a) {
            for (String name : a.devices.values()) {
                JsonObject d = new JsonObject();
                d.addProperty("name", name);
                d.addProperty("system", "2");
                list.add(d);
            }
        }
        JsonObject data = new JsonObject();
        data.addProperty("device_number", String.valueOf(deviceNumber(a)));
        data.add("device", list);
        return Reply.ok(data);
    }

    /** Adds this device to the account's devices with the code sent for a new device (use 3), and logs it in. */
    private Reply rebind(Call call) {
        Accounts.Account a = caller(call);
        String deviceCode = call.required("device_code");
        if (!checkCode(a.phone, "3", call.required("code"))) {
            throw new StandInServer.ApiError("30005", "验证码错误");
        }
        synchronized (a) {
            if (!a.devices.containsKey(deviceCode)) {
                if (a.devices.size() >= deviceNumber(a)) {
                    throw new StandInServer.ApiError("30010", "常用设备已达上限，不可变更设备");
                }
                a.devices.put(deviceCode, deviceName(call));
            }
        }
        String ticket = call.param("ticket");
        if (ticket != null && !ticket.isEmpty()) {
            spendTicket(ticket);
        }
        a.newToken();
        StandInLog.log("rebind " + a.id + " " + a.phone + " device " + deviceCode);
        return Reply.ok(a.userInfo());
    }

    private Reply resetPassword(Call call) {
        String phone = call.required("phone");
        String password = call.required("password");
        Accounts.Account a = Accounts.byPhone(phone);
        if (a == null) {
            throw new StandInServer.ApiError("30001", "该手机号未注册");
        }
        if (!checkCode(phone, "2", call.required("code"))) {
            throw new StandInServer.ApiError("30005", "验证码错误");
        }
        synchronized (a) {
            a.password = password;
        }
        StandInLog.log("reset-password " + a.id + " " + phone);
        return Reply.ok();
    }

    private Reply logout(Call call) {
        Accounts.Account a = call.requireAccount();
        // A fresh token that nobody holds: the one the app had stops working.
        a.newToken();
        StandInLog.log("logout " + a.id + " " + a.phone);
        return Reply.ok();
    }

    /** Stand-in only: a ticket for the account of the phone, as a web page of the school would hand out. */
    private Reply mintTicket(Call call) {
        Accounts.Account a = Accounts.byPhone(call.required("phone"));
        if (a == null) {
            throw new StandInServer.ApiError("30001", "该手机号未注册");
        }
        String ticket = UUID.randomUUID().toString().replace("-", "");
        synchronized (TICKETS) {
            TICKETS.put(ticket, a.id);
        }
        StandInLog.log("ticket " + a.phone + " " + ticket);
        return Reply.text(ticket);
    }

    /** Stand-in only, for tests: an account with this phone and password (made if new), as register leaves it. */
    private Reply addAccount(Call call) {
        String phone = call.required("phone");
        Accounts.Account a = Accounts.byPhone(phone);
        if (a == null) {
            a = Accounts.add(phone, call.required("password"));
        }
        synchronized (a) {
            a.password = call.required("password");
            a.info.addProperty("name", call.param("name") == null ? "学生" + phone.substring(7) : call.param("name"));
            a.info.addProperty("cover", "");
            a.info.addProperty("level", 1);
            a.info.addProperty("exp", 0);
            a.info.addProperty("vip", 0);
        }
        StandInLog.log("account " + a.id + " " + phone);
        return Reply.text(a.id);
    }

    /**
     * Stand-in only, for tests (from any Robolectric sandbox): the devices of the account become the
     * comma-separated names (none when empty); each test is a new device.
     */
    private Reply setDevices(Call call) {
        Accounts.Account a = Accounts.byPhone(call.required("phone"));
        if (a == null) {
            throw new StandInServer.ApiError("30001", "该手机号未注册");
        }
        String names = call.param("names");
        synchronized (a) {
            a.devices.clear();
            if (names != null && !names.isEmpty()) {
                for (String name : names.split(",")) {
                    a.devices.put("device-" + (a.devices.size() + 1), name);
                }
            }
        }
        StandInLog.log("devices of " + a.phone + ": " + a.devices.values());
        return Reply.text(String.valueOf(a.devices.size()));
    }

    /** Null when the device may log in (binding the first one), else the device-safety answer. */
    private static Reply checkDevice(Accounts.Account a, String deviceCode, String deviceName) {
        synchronized (a) {
            if (a.devices.containsKey(deviceCode)) {
                return null;
            }
            if (a.devices.isEmpty()) {
                a.devices.put(deviceCode, deviceName);
                return null;
            }
            JsonObject data = new JsonObject();
            data.addProperty("raw_phone", a.phone);
            StandInLog.log("new device for " + a.phone + ": " + deviceName);
            if (a.devices.size() < deviceNumber(a)) {
                return Reply.error("30008", "当前设备不是常用设备，请验证手机", data);
            }
            return Reply.error("30010", "常用设备已达上限，不可变更设备", data);
        }
    }

    private static int deviceNumber(Accounts.Account a) {
        return a.info.has("device_number") ? a.info.get("device_number").getAsInt() : DEFAULT_DEVICE_NUMBER;
    }

    private static String deviceName(Call call) {
        String name = call.param("device_name");
        return name == null || name.isEmpty() ? "Android" : name;
    }

    private static Accounts.Account caller(Call call) {
        String ticket = call.param("ticket");
        if (ticket != null && !ticket.isEmpty()) {
            return byTicket(ticket);
        }
        String phone = call.param("phone");
        if (phone == null || phone.isEmpty()) {
            return call.requireAccount();
        }
        Accounts.Account a = Accounts.byPhone(phone);
        if (a == null || !a.password.equals(call.param("password"))) {
            throw new StandInServer.ApiError("30002", "手机号或密码错误");
        }
        return a;
    }

    private static Accounts.Account byTicket(String ticket) {
        String id;
        synchronized (TICKETS) {
            id = TICKETS.get(ticket);
        }
        Accounts.Account a = id == null ? null : Accounts.byId(id);
        if (a == null) {
            throw new StandInServer.ApiError("30020", "登录票据无效或已使用");
        }
        return a;
    }

    private static void spendTicket(String ticket) {
        synchronized (TICKETS) {
            TICKETS.remove(ticket);
        }
    }
}
