/*
 * Stand-in for the community config server (a server outside this project): answers the two paths
 * that the SDK's ConfigApiHelperImpl calls, /v1/config and /v1/maintenance, from the apps and
 * maintenance windows registered with putApp and putMaintenance. The host starts it on a loopback
 * port and prints its URL.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public final class CommunityConfigServer {
    private static final Map<String, JSONObject> apps = new ConcurrentHashMap<>();
    private static final List<Window> windows = new CopyOnWriteArrayList<>();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static HttpServer server;

    private static final class Window {
        final String appId, target;
        final long start, end;
        final JSONObject messages;

        Window(String appId, String target, long start, long end, JSONObject messages) {
            this.appId = appId;
            this.target = target;
            this.start = start;
            this.end = end;
            this.messages = messages;
        }
    }

    /** Starts on 127.0.0.1 and the given port (0: any free one) unless it runs; answers its URL. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/v1/config", CommunityConfigServer::config);
            server.createContext("/v1/maintenance", CommunityConfigServer::maintenance);
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        apps.clear();
        windows.clear();
    }

    /**
     * Registers an app's config: community_url, customer_support_url and so on, and under "stores"
     * the values that differ per store type.
     */
    public static void putApp(String appId, String config) throws Exception {
        apps.put(appId, new JSONObject(config));
    }

    /**
     * Puts a target of an app under maintenance from fromMinutes to toMinutes after now, with
     * its notice per language ({"en": "...", "ko": "..."}).
     */
    public static void putMaintenance(String appId, String target, int fromMinutes, int toMinutes, String messages) throws Exception {
        long now = System.currentTimeMillis();
        windows.add(new Window(appId, target, now + fromMinutes * 60_000L, now + toMinutes * 60_000L, new JSONObject(messages)));
    }

    private static void config(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        JSONObject app = apps.get(query.getOrDefault("app_id", ""));
        if (app == null) {
            answer(exchange, 404, "{\"error\":\"unknown app\"}");
            return;
        }
        try {
            String store = query.getOrDefault("store_type", "ANDROID");
            JSONObject body = new JSONObject(app.toString());
            body.remove("stores");
            JSONObject overrides = app.optJSONObject("stores") == null ? null : app.optJSONObject("stores").optJSONObject(store);
            if (overrides != null) {
                for (Iterator<String> keys = overrides.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    body.put(key, overrides.get(key));
                }
            }
            body.put("app_id", query.get("app_id")).put("store_type", store);
            answer(exchange, 200, body.toString());
        } catch (Exception e) {
            answer(exchange, 500, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private static void maintenance(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange);
        String appId = query.getOrDefault("app_id", "");
        if (!apps.containsKey(appId)) {
            answer(exchange, 404, "{\"error\":\"unknown app\"}");
            return;
        }
        try {
            List<String> checks = Arrays.asList(query.getOrDefault("check_values", "").split(","));
            long now = System.currentTimeMillis();
            JSONArray targets = new JSONArray();
            Window first = null;
            long start = Long.MAX_VALUE, end = 0;
            for (Window w : windows) {
                if (!w.appId.equals(appId) || !checks.contains(w.target) || now < w.start || now >= w.end) continue;
                if (first == null) first = w;
                targets.put(w.target);
                start = Math.min(start, w.start);
                end = Math.max(end, w.end);
            }
            JSONObject body = new JSONObject().put("maintenance", first != null).put("targets", targets);
            if (first != null) {
                body.put("message", message(first.messages, query.getOrDefault("language_code", "en")));
                if ("true".equals(query.get("time_required"))) {
                    ZoneId zone = ZoneId.of(query.getOrDefault("time_zone", "Z"));
                    body.put("start_time", TIME.format(Instant.ofEpochMilli(start).atZone(zone)));
                    body.put("end_time", TIME.format(Instant.ofEpochMilli(end).atZone(zone)));
                }
            }
            answer(exchange, 200, body.toString());
        } catch (Exception e) {
            answer(exchange, 400, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    /** The notice in the language asked for ("ko_KR"), else in its language alone ("ko"), else English. */
    private static String message(JSONObject messages, String languageCode) {
        String language = languageCode.split("[_-]")[0];
        return messages.optString(languageCode, messages.optString(language, messages.optString("en")));
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> values = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) return values;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            values.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return values;
    }

    private static void answer(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
