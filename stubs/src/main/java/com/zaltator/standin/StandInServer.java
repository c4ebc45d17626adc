package com.zaltator.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * Stand-in for the app's own back end, which can't be had here: a small working server on loopback
 * with real state (accounts, tokens, codes, scores, reads) and seed data from stubs/data.
 * Each area of the app registers its endpoints through an {@link Api}; replies use the app's envelope
 * {"code":"0","msg":"...","data":...}.
 *
 * Start: {@link #ensureStarted()} (tests, the start command), or main() with an optional port.
 */
public class StandInServer {

    /** Where the app looks for the server; the same setting as the app's SystemConstant. */
    public static final String HOST_SETTING = "pupil.server";
    public static final String DEFAULT_HOST = "http://127.0.0.1:18090";

    private static StandInServer running;

    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private HttpServer http;

    /** The areas' endpoints; each Api keeps its own state. */
    private static final Api[] APIS = {
            new SystemApi(), new AccountApi(), new BackgroundApi(), new TaskApi(), new MessageApi(),
            new ExamApi(), new ScoreApi(), new LearnApi(), new MeApi(), new ClassApi(),
    };

    public interface Handler {
        Reply handle(Call call) throws Exception;
    }

    /** An area of the app: registers its endpoints and may start what else it serves. */
    public interface Api {
        void register(StandInServer server);
    }

    /** Starts the server once per JVM on the port of the "pupil.server" setting; returns its base URL. */
    public static synchronized String ensureStarted() {
        String host = System.getProperty(HOST_SETTING, DEFAULT_HOST);
        if (running == null && System.getProperty("standin.running") == null) {
            URI uri = URI.create(host);
            running = new StandInServer();
            running.start(uri.getPort());
            System.setProperty("standin.running", host);
        }
        return host;
    }

    public static void main(String[] args) {
        if (args.length > 0) {
            System.setProperty(HOST_SETTING, "http://127.0.0.1:" + args[0]);
        }
        System.out.println("[stand-in] serving " + ensureStarted());
    }

    public void post(String path, Handler handler) {
        routes.put(path, handler);
    }

    /** A route for every path that starts with the prefix (the rest is in {@link Call#rest}). */
    public void prefix(String prefix, Handler handler) {
        prefixRoutes.put(prefix, handler);
    }

    private void start(int port) {
        try {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 50);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server can't listen on " + port, e);
        }
        post("stand-in/log", call -> Reply.text(String.join("\n", StandInLog.lines())));
        for (Api api : APIS) {
            api.register(this);
        }
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(8));
        http.start();
        StandInLog.log("listening on 127.0.0.1:" + port);
    }

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Call call = Call.from(exchange, readAll(exchange.getRequestBody()));
            Handler handler = routes.get(call.path);
            if (handler == null) {
                for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
                    if (call.path.startsWith(e.getKey())) {
                        call.rest = call.path.substring(e.getKey().length());
                        handler = e.getValue();
                        break;
                    }
                }
            }
            if (handler == null) {
                StandInLog.log("404 " + call.path);
                reply = Reply.status(404, "no such path: " + call.path);
            } else {
                reply = handler.handle(call);
            }
        } catch (ApiError e) {
            reply = Reply.error(e.code, e.getMessage());
        } catch (Exception e) {
            StandInLog.log("500 " + exchange.getRequestURI() + ": " + e);
            reply = Reply.status(500, String.valueOf(e));
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** An answer with a code other than "0"; thrown from a handler. */
    public static class ApiError extends RuntimeException {
        public final String code;

        public ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }
}
