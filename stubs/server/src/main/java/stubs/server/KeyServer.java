package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands in for the RFID key server that com.zenbeno.rfid.utils.PswKeyUtils reaches at
 * {@code http://<rfid.key.host>/} (system property; the code's default host is rfid.example). It
 * serves the two calls the app makes, from its seed (stubs/server/rfid-keys.json: the accounts that
 * may log in, and the reader keys by yyMM date):
 * <ul>
 * <li>{@code GET /user/login.json?empId=&pwd=}: a known account gets a new session,
 * {@code {code: 0, data: {sessionId}}}; any other gets {@code {code: 1, msg}};</li>
 * <li>{@code GET /pk/listNewerThan.json?sessionId=&pkDate=}: for a session it issued, the keys
 * dated after pkDate, {@code {code: 0, data: [{pkDate, spswKey, method}]}}, or {@code {code: 1,
 * msg}} when there is none; an unknown session gets {@code {code: 2, msg}}.</li>
 * </ul>
 * Start: {@code KeyServer.start(0, Path.of("stubs/server/rfid-keys.json"))}, then {@code port()} and
 * {@code stop()}.
 */
public final class KeyServer {

    private final JsonObject seed;
    private final Set<String> sessions = ConcurrentHashMap.newKeySet();
    private HttpServer http;

    private KeyServer(JsonObject seed) {
        this.seed = seed;
    }

    public static KeyServer start(int port, Path seedFile) throws IOException {
        KeyServer s = new KeyServer(JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject());
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/", s::exchange);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void exchange(HttpExchange x) throws IOException {
        Map<String, String> p = Server.query(x.getRequestURI().getRawQuery());
        JsonObject reply = new JsonObject();
        String path = x.getRequestURI().getPath();
        if (path.equals("/user/login.json")) {
            if (account(p.get("empId"), p.get("pwd"))) {
                String session = UUID.randomUUID().toString();
                sessions.add(session);
                JsonObject data = new JsonObject();
                data.addProperty("sessionId", session);
                reply.addProperty("code", 0);
                reply.add("data", data);
            } else {
                reply.addProperty("code", 1);
                reply.addProperty("msg", "wrong employee id or password");
            }
        } else if (path.equals("/pk/listNewerThan.json")) {
            if (!sessions.contains(p.get("sessionId"))) {
                reply.addProperty("code", 2);
                reply.addProperty("msg", "not logged in");
            } else {
                int after = p.getOrDefault("pkDate", "0").matches("\\d{1,9}") ? Integer.parseInt(p.get("pkDate")) : 0;
                JsonArray keys = new JsonArray();
                for (JsonElement k : seed.getAsJsonArray("keys")) {
                    if (k.getAsJsonObject().get("pkDate").getAsInt() > after) keys.add(k);
                }
                reply.addProperty("code", keys.size() > 0 ? 0 : 1);
                if (keys.size() > 0) reply.add("data", keys);
                else reply.addProperty("msg", "no newer keys");
            }
        } else {
            x.sendResponseHeaders(404, -1);
            x.close();
            return;
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private boolean account(String empId, String pwd) {
        for (JsonElement a : seed.getAsJsonArray("accounts")) {
            JsonObject o = a.getAsJsonObject();
            if (o.get("empId").getAsString().equals(empId) && o.get("pwd").getAsString().equals(pwd)) return true;
        }
        return false;
    }
}
