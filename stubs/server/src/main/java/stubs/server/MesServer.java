package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;

/**
 * Stands in for the MES server that PRFIDActivity asks for the barcodes of the tags it read
 * ({@code http://<mes.host>/blsf-mesV1-web/tblastwriteinfo/getProduct.json}, system property; the
 * code's default host is rp.mes-service.example:9090). Its seed (stubs/server/mes.json) holds the
 * API clients (uid and signing key) and the written tags: tag UID, product number (popn) and size
 * (fuds), whose concatenation is the goods barcode.
 *
 * <p>{@code POST getProduct.json} with the form fields uid, timestamp, data (tag UIDs, each followed
 * by a comma) and sign (upper-case MD5 of {@code data=..&timestamp=..&uid=..&key=<client key>}):
 * a known client with a good sign gets {@code {code: 0, list: [{uid, popn, fuds}]}} for each posted
 * UID the seed holds (case ignored); others get {@code {code: 1, msg}} and no list. Start:
 * {@code MesServer.start(0, Path.of("stubs/server/mes.json"))}, then {@code port()} and {@code stop()}.
 */
public final class MesServer {

    private final JsonObject seed;
    private HttpServer http;

    private MesServer(JsonObject seed) {
        this.seed = seed;
    }

    public static MesServer start(int port, Path seedFile) throws IOException {
        MesServer s = new MesServer(JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject());
        s.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        s.http.createContext("/blsf-mesV1-web/tblastwriteinfo/getProduct.json", s::exchange);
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
        Map<String, String> p = Server.query(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String data = p.getOrDefault("data", "");
        JsonObject reply = new JsonObject();
        if (!signed(p.get("uid"), "data=" + data + "&timestamp=" + p.get("timestamp") + "&uid=" + p.get("uid"), p.get("sign"))) {
            reply.addProperty("code", 1);
            reply.addProperty("msg", "unknown client or bad sign");
        } else {
            JsonArray list = new JsonArray();
            for (String uid : data.split(",")) {
                for (JsonElement t : seed.getAsJsonArray("tags")) {
                    if (t.getAsJsonObject().get("uid").getAsString().equalsIgnoreCase(uid.trim())) list.add(t);
                }
            }
            reply.addProperty("code", 0);
            reply.add("list", list);
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
        x.sendResponseHeaders(200, body.length);
        try (OutputStream out = x.getResponseBody()) {
            out.write(body);
        }
    }

    private boolean signed(String client, String signed, String sign) {
        for (JsonElement c : seed.getAsJsonArray("clients")) {
            JsonObject o = c.getAsJsonObject();
            if (o.get("uid").getAsString().equals(client)) {
                return md5(signed + "&key=" + o.get("key").getAsString()).equalsIgnoreCase(String.valueOf(sign));
            }
        }
        return false;
    }

    private static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, d));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
