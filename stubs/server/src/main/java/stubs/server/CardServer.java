package stubs.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the card module's verification server (com.milerio: {@code http://<milerio.host>/hyc/api/...},
 * and {@code getProduct.json} at {@code http://<milerio.verify.host>/api/}), which is not available.
 * A JDK HttpServer on 127.0.0.1 answers the module's calls from its seed (stubs/server/card-seed.json:
 * tags by uid with their product, coupons per device, brand articles) and from what it stores
 * (registrations, unverifiable reports, feedback, shares, coupon uses, user info). The module sends
 * its values in the query string of a POST; replies carry the keys its parsers read ({@code code},
 * and for getProduct {@code errorMessage} and {@code data}, whose product keys the seed gives as
 * the parser reads them). Article pages carry the script variables the brand list reads.
 *
 * <p>Start: {@code CardServer s = CardServer.start(0, Path.of("stubs/server/card-seed.json")); s.port(); s.stop();}
 */
public final class CardServer {

	final Gson gson = new GsonBuilder().serializeNulls().create();
	final JsonObject seed;
	final Map<String, List<JsonObject>> store = new HashMap<>();
	HttpServer http;

	CardServer(JsonObject seed) {
		this.seed = seed;
	}

	public static CardServer start(int port, Path seedFile) throws IOException {
		CardServer s = new CardServer(JsonParser.parseString(Files.readString(seedFile)).getAsJsonObject());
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

	/** The records stored under {@code name}: registrations, unverifiable, feedback, shares, couponUses, userInfo. */
	public synchronized List<JsonObject> stored(String name) {
		return store.computeIfAbsent(name, k -> new ArrayList<>());
	}

	void exchange(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Map<String, String> p = Server.query(ex.getRequestURI().getRawQuery());
		String body;
		String type = "application/json;charset=UTF-8";
		int status = 200;
		synchronized (this) {
			if (path.startsWith("/hyc/article/")) {
				JsonObject a = article(path.substring("/hyc/article/".length()));
				body = a == null ? null : page(a);
				type = "text/html;charset=UTF-8";
			} else {
				JsonObject reply = reply(path.substring(path.lastIndexOf('/') + 1), p, ex);
				body = reply == null ? null : gson.toJson(reply);
			}
		}
		if (body == null) {
			status = 404;
			body = "not found";
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	JsonObject reply(String call, Map<String, String> p, HttpExchange ex) {
		String device = p.getOrDefault("device_id", "");
		switch (call) {
		case "userRegister.json":
			return keep("registrations", p, !device.isEmpty());
		case "unableVerify.json":
			return keep("unverifiable", p, !device.isEmpty());
		case "shareInfo.json":
			return keep("shares", p, !device.isEmpty() && !p.getOrDefault("sku", "").isEmpty());
		case "coupleBack.json":
			return keep("feedback", p, !p.getOrDefault("barcode", "").isEmpty()
					&& p.getOrDefault("channel", "0").matches("[1-4]"));
		case "userInfo.json":
			stored("userInfo").removeIf(o -> device.equals(o.get("device_id").getAsString()));
			return keep("userInfo", p, !device.isEmpty());
		case "useCoupon.json":
			long used = stored("couponUses").stream().filter(o -> device.equals(o.get("device_id").getAsString())).count();
			return keep("couponUses", p, !device.isEmpty() && used < seed.get("couponsPerDevice").getAsInt());
		case "getProduct.json":
			return product(p.getOrDefault("uid", ""));
		case "getBrandAD.json":
			JsonArray ads = new JsonArray();
			for (JsonElement a : seed.getAsJsonArray("articles")) {
				JsonObject ad = new JsonObject();
				ad.addProperty("url", "http://" + ex.getRequestHeaders().getFirst("Host") + "/hyc/article/"
						+ a.getAsJsonObject().get("id").getAsString());
				ads.add(ad);
			}
			JsonObject reply = code(0);
			reply.add("data", ads);
			return reply;
		default:
			return null;
		}
	}

	/** Stores the call's values under {@code name} when {@code ok}; code 0, else code 1 (refused). */
	JsonObject keep(String name, Map<String, String> p, boolean ok) {
		if (ok) {
			stored(name).add(gson.toJsonTree(p).getAsJsonObject());
		}
		return code(ok ? 0 : 1);
	}

	/** A known tag with a product: code 0 and its product; known and empty: code 30; unknown: 22. */
	JsonObject product(String uid) {
		for (JsonElement e : seed.getAsJsonArray("tags")) {
			JsonObject tag = e.getAsJsonObject();
			if (uid.equalsIgnoreCase(tag.get("uid").getAsString())) {
				JsonElement product = tag.get("product");
				JsonObject reply = code(product.isJsonNull() ? 30 : 0);
				reply.add("errorMessage", product.isJsonNull() ? gson.toJsonTree("") : null);
				reply.add("data", product);
				return reply;
			}
		}
		JsonObject reply = code(22);
		reply.addProperty("errorMessage", "not found.");
		reply.add("data", null);
		return reply;
	}

	JsonObject article(String id) {
		for (JsonElement a : seed.getAsJsonArray("articles")) {
			if (id.equals(a.getAsJsonObject().get("id").getAsString())) {
				return a.getAsJsonObject();
			}
		}
		return null;
	}

	/** An article page with the script variables the module reads: title, description, picture and link. */
	static String page(JsonObject a) {
		return "<html><head><title>" + a.get("title").getAsString() + "</title></head><body>\n<script>\n"
				+ "var msg_title = \"" + a.get("title").getAsString() + "\";\n"
				+ "var msg_desc = \"" + a.get("desc").getAsString() + "\";\n"
				+ "var msg_cdn_url = \"" + a.get("picture").getAsString() + "\";\n"
				+ "var msg_link = \"\";\n</script>\n<p>" + a.get("desc").getAsString() + "</p>\n</body></html>\n";
	}

	static JsonObject code(int code) {
		JsonObject o = new JsonObject();
		o.addProperty("code", code);
		return o;
	}

	public static void main(String[] args) throws IOException {
		CardServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 0,
				Path.of(args.length > 1 ? args[1] : "stubs/server/card-seed.json"));
		System.out.println("127.0.0.1:" + s.port());
	}
}
