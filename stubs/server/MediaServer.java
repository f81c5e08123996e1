/*
 * Stand-in for the live media server (a server outside this project, which relays the rooms'
 * media): keeps rooms of peers by broadcast key and relays data messages between them. Paths:
 * POST /rooms/<key>/join (one broadcaster per room; watching needs one), POST /rooms/<key>/leave,
 * GET /rooms/<key>/events (waits up to half a second for messages). send and peers are for the
 * host, as another participant. The host starts it on a loopback port and prints its URL.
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
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public final class MediaServer {
    private static final Map<String, Map<String, Peer>> rooms = new ConcurrentHashMap<>();
    private static final AtomicInteger nextPeer = new AtomicInteger(1);
    private static HttpServer server;

    private static final class Peer {
        final JSONObject settings;
        final BlockingQueue<JSONObject> events = new LinkedBlockingQueue<>();

        Peer(JSONObject settings) {
            this.settings = settings;
        }

        boolean broadcasts() {
            String kind = settings.optString("kind");
            return kind.equals("camera_broadcast") || kind.equals("screen_share");
        }
    }

    /** Starts on 127.0.0.1 and the given port (0: any free one) unless it runs; answers its URL. */
    public static synchronized String start(int port) throws IOException {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/rooms/", MediaServer::handle);
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "media server");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public static synchronized void stop() {
        if (server != null) server.stop(0);
        server = null;
        rooms.clear();
        nextPeer.set(1);
    }

    /** Another participant sends a data message to everyone else in the room; answers how many got it. */
    public static int send(String key, String from, String data) throws Exception {
        int count = 0;
        for (Map.Entry<String, Peer> e : rooms.getOrDefault(key, Map.of()).entrySet()) {
            if (e.getKey().equals(from)) continue;
            e.getValue().events.add(new JSONObject().put("type", "data").put("from", from).put("data", data));
            count++;
        }
        return count;
    }

    /** The room's peers with the settings they joined with. */
    public static String peers(String key) throws Exception {
        JSONObject peers = new JSONObject();
        for (Map.Entry<String, Peer> e : rooms.getOrDefault(key, Map.of()).entrySet()) peers.put(e.getKey(), e.getValue().settings);
        return peers.toString();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String[] parts = exchange.getRequestURI().getPath().split("/"); // "", rooms, key, action
        String key = parts.length > 2 ? URLDecoder.decode(parts[2], StandardCharsets.UTF_8) : "";
        String action = parts.length > 3 ? parts[3] : "";
        String query = exchange.getRequestURI().getQuery();
        String peerId = query != null && query.startsWith("peer=") ? query.substring(5) : "";
        try {
            if (key.isEmpty()) {
                answer(exchange, 400, new JSONObject().put("error", "no broadcast key"));
                return;
            }
            Map<String, Peer> room = rooms.computeIfAbsent(key, k -> new ConcurrentHashMap<>());
            switch (action) {
                case "join": {
                    Peer peer = new Peer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
                    synchronized (room) {
                        boolean broadcasting = room.values().stream().anyMatch(Peer::broadcasts);
                        if (peer.broadcasts() && broadcasting) {
                            answer(exchange, 409, new JSONObject().put("error", "already broadcasting"));
                            return;
                        }
                        if (peer.settings.optString("kind").equals("video_watching") && !broadcasting) {
                            answer(exchange, 404, new JSONObject().put("error", "no broadcast"));
                            return;
                        }
                        String id = "peer-" + nextPeer.getAndIncrement();
                        JSONArray others = new JSONArray(room.keySet());
                        room.put(id, peer);
                        answer(exchange, 200, new JSONObject().put("peer_id", id).put("peers", others));
                    }
                    return;
                }
                case "leave":
                    room.remove(peerId);
                    answer(exchange, 200, new JSONObject());
                    return;
                case "events": {
                    Peer peer = room.get(peerId);
                    if (peer == null) {
                        answer(exchange, 404, new JSONObject().put("error", "not in room"));
                        return;
                    }
                    JSONArray events = new JSONArray();
                    JSONObject first = peer.events.poll(500, TimeUnit.MILLISECONDS);
                    for (JSONObject e = first; e != null; e = peer.events.poll()) events.put(e);
                    answer(exchange, 200, events);
                    return;
                }
                default:
                    answer(exchange, 404, new JSONObject().put("error", "unknown path"));
            }
        } catch (Exception e) {
            answer(exchange, 400, "{\"error\":\"" + e.getMessage() + "\"}");
        }
    }

    private static void answer(HttpExchange exchange, int code, Object body) throws IOException {
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
