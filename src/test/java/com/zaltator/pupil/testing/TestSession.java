package com.zaltator.pupil.testing;

import static org.junit.Assert.fail;

import com.zaltator.pupil.model.user.UserInfoRes;
import com.zaltator.pupil.request.baserequest.UIDataListener;
import com.zaltator.pupil.request.loginregister.UserLoginRequest;
import com.zaltator.pupil.ui.main.EtsApplication;
import com.zaltator.standin.StandInServer;

import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Logs a pupil in for a test the way LoginActivity does (UserLoginRequest, then
 * EtsApplication.userInfo.setUserLoginInfo), so that EtsApplication.userInfo holds the token.
 * Like LoginActivity it leaves the "logged in" flag to MainTabAct.
 */
public final class TestSession {
    /** The pupil seeded in stubs/data/accounts.json: in a class, with homework. */
    public static final String PHONE = "13800000001";
    public static final String PASSWORD = "pupil123";

    private TestSession() {
    }

    /** Logs the seeded pupil in; returns its token. */
    public static String logIn() {
        return logIn(PHONE, PASSWORD);
    }

    /** The same as {@link #logIn()}. */
    public static String login() {
        return logIn();
    }

    /** Logs the account of the phone in; returns its token. */
    public static String logIn(final String phone, String password) {
        StandInServer.ensureStarted();
        // Every test is a new device (a fresh device code) and the stand-in binds an account's first
        // device freely: forget the devices of earlier tests.
        standIn("stand-in/devices", "phone", phone, "names", "");
        final UserInfoRes[] user = new UserInfoRes[1];
        final String[] error = new String[1];
        UserLoginRequest req = new UserLoginRequest(RuntimeEnvironment.getApplication());
        req.setPhone(phone);
        req.setPassword(password);
        req.setUiDataListener(new UIDataListener<UserInfoRes>() {
            @Override
            public void onSuccess(UserInfoRes data) {
                user[0] = data;
            }

            @Override
            public void onError(String code, String msg) {
                error[0] = code + " " + msg;
            }
        });
        req.sendPostRequest();
        Await.until("log-in of " + phone, () -> user[0] != null || error[0] != null);
        if (error[0] != null) {
            fail("log-in of " + phone + " refused: " + error[0]);
        }
        EtsApplication.userInfo.setUserLoginInfo(user[0], phone);
        return EtsApplication.userInfo.getToken();
    }

    /** The code the stand-in last "sent" by SMS to the phone (its log: "sms PHONE use N code XXXX"). */
    public static String smsCode(String phone) {
        Pattern p = Pattern.compile("^sms " + Pattern.quote(phone) + " use \\d+ code (\\d{4})$");
        List<String> lines = Arrays.asList(standIn("stand-in/log").split("\n"));
        for (int i = lines.size() - 1; i >= 0; i--) {
            Matcher m = p.matcher(lines.get(i));
            if (m.matches()) {
                return m.group(1);
            }
        }
        fail("no SMS code sent to " + phone);
        return null;
    }

    /**
     * Posts the form (name, value, name, value, ...) to the stand-in server and returns its answer's text.
     * Over HTTP, the stand-in's state is the same from every Robolectric sandbox.
     */
    public static String standIn(String path, String... form) {
        String host = StandInServer.ensureStarted();
        StringBuilder body = new StringBuilder();
        try {
            for (int i = 0; i + 1 < form.length; i += 2) {
                body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(form[i], "UTF-8"))
                        .append('=').append(URLEncoder.encode(form[i + 1], "UTF-8"));
            }
            HttpURLConnection c = (HttpURLConnection) new URL(host + "/" + path).openConnection();
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = c.getOutputStream()) {
                out.write(body.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) {
                    bytes.write(buf, 0, n);
                }
                return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            throw new AssertionError("stand-in " + path, e);
        }
    }
}
