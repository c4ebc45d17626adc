package com.zaltator.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * The accounts of the stand-in server: seeded from stubs/data/accounts.json, added by register.
 * {@link Account#info} holds the fields that UserInfoRes reads, under the names the app's beans use.
 */
public class Accounts {
    private static final Map<String, Account> BY_PHONE = new LinkedHashMap<>();
    private static final Map<String, Account> BY_TOKEN = new LinkedHashMap<>();
    private static int nextId = 1000;

    public static class Account {
        public final String id;
        public String phone;
        public String password;
        public String token;
        /** UserInfoRes's fields (name, level, vip, class_name, ...). */
        public final JsonObject info = new JsonObject();
        /** device_code to device_name, in the order of first log-in. */
        public final Map<String, String> devices = new LinkedHashMap<>();

        Account(String id, String phone, String password) {
            this.id = id;
            this.phone = phone;
            this.password = password;
        }

        /** A fresh token for a log-in; the old one stops working. */
        public synchronized String newToken() {
            synchronized (Accounts.class) {
                if (token != null) {
                    BY_TOKEN.remove(token);
                }
                token = UUID.randomUUID().toString().replace("-", "");
                BY_TOKEN.put(token, this);
            }
            return token;
        }

        /** UserInfoRes as the app reads it: the info fields plus phone and token. */
        public synchronized JsonObject userInfo() {
            JsonObject o = info.deepCopy();
            o.addProperty("phone", phone);
            o.addProperty("token", token);
            return o;
        }
    }

    static {
        for (JsonElement e : Seed.load("accounts").getAsJsonArray()) {
            JsonObject o = e.getAsJsonObject();
            Account a = add(o.get("phone").getAsString(), o.get("password").getAsString());
            for (Map.Entry<String, JsonElement> f : o.getAsJsonObject("info").entrySet()) {
                a.info.add(f.getKey(), f.getValue());
            }
        }
    }

    public static synchronized Account add(String phone, String password) {
        Account a = new Account(String.valueOf(nextId++), phone, password);
        a.info.addProperty("resource_id", a.id);
        BY_PHONE.put(phone, a);
        return a;
    }

    public static synchronized Account byPhone(String phone) {
        return phone == null ? null : BY_PHONE.get(phone);
    }

    public static synchronized Account byToken(String token) {
        return token == null ? null : BY_TOKEN.get(token);
    }

    public static synchronized Account byId(String id) {
        for (Account a : BY_PHONE.values()) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    public static synchronized List<Account> all() {
        return new ArrayList<>(BY_PHONE.values());
    }

    /** A phone changed: the account is found under the new number only. */
    public static synchronized void changePhone(Account a, String phone) {
        BY_PHONE.remove(a.phone);
        a.phone = phone;
        BY_PHONE.put(phone, a);
    }
}
