/*
 * Stand-in for the phone vendor's game service daemon (a device service, not part of the
 * project): listens on 127.0.0.1 (port: setting belmeno.vendor.port, default 18092; 0 takes a
 * free one) and speaks SocketClient's line protocol. It keeps what the game sends (game info,
 * SSP info, config slots), hands out one device ID, keeps the frame interpolation and super
 * resolution switches and the pre-download service switch, and pushes temperature levels given
 * to pushTemperature.
 */
package com.belmeno.device;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorGameService {
    private static ServerSocket server;
    private static final String uniqueId = UUID.randomUUID().toString();
    private static final Map<String, String> gameInfo = new ConcurrentHashMap<>();
    private static final Map<String, String> sspInfo = new ConcurrentHashMap<>();
    private static final Map<String, Integer> switches = new ConcurrentHashMap<>();
    private static final CopyOnWriteArrayList<Socket> clients = new CopyOnWriteArrayList<>();
    private static volatile boolean preDownloadSwitch = true;

    /**
     * Starts once; returns "127.0.0.1:port" (the vendor_socket_address setting), or why not.
     */
    public static synchronized String start() {
        try {
            if (server == null) {
                server = new ServerSocket(Integer.parseInt(System.getProperty("belmeno.vendor.port", "18092")), 5, InetAddress.getLoopbackAddress());
                Thread accept = new Thread(VendorGameService::accept, "vendor-game-service");
                accept.setDaemon(true);
                accept.start();
            }
            return "127.0.0.1:" + server.getLocalPort();
        } catch (IOException e) {
            return "not started: " + e;
        }
    }

    /** What the game has sent so far, e.g. {4=101}. */
    public static String gameInfo() {
        return new TreeMap<>(gameInfo).toString();
    }

    /** The device got warmer or cooler: every connected game hears the new level. */
    public static void pushTemperature(int level) {
        for (Socket client : clients) {
            send(client, "key", "TemperatureLevel", String.valueOf(level));
        }
    }

    private static void accept() {
        try {
            while (true) {
                Socket client = server.accept();
                clients.add(client);
                Thread t = new Thread(() -> serve(client), "vendor-game-client");
                t.setDaemon(true);
                t.start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private static void serve(Socket client) {
        send(client, "key", "UniqueId", uniqueId);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                JSONObject message = new JSONObject(line);
                String msg = message.optString("msg");
                switch (message.optInt("type")) {
                    case 1:
                        merge(gameInfo, new JSONObject(msg));
                        break;
                    case 2: {
                        JSONObject query = new JSONObject(msg);
                        String key = query.getString("key");
                        send(client, "reply", key, answer(key, query.optString("param")));
                        break;
                    }
                    case 4:
                        merge(sspInfo, new JSONObject(msg));
                        break;
                    case 11:
                        send(client, "key", "FrameInterpolation", ability("FrameInterpolation", msg));
                        break;
                    case 12:
                        send(client, "key", "SuperResolution", ability("SuperResolution", msg));
                        break;
                    default:
                        break; // config slots and anything else are taken as they are
                }
            }
        } catch (IOException | JSONException e) {
            // the game went away or sent garbage
        } finally {
            clients.remove(client);
        }
    }

    private static String answer(String key, String param) throws JSONException {
        switch (key) {
            case "UniqueId":
                return uniqueId;
            case "PreDownloadServiceSwitch": {
                JSONObject request = new JSONObject(param.isEmpty() ? "{}" : param);
                if ("setState".equals(request.optString("action"))) {
                    preDownloadSwitch = request.optBoolean("state");
                }
                return new JSONObject().put("state", preDownloadSwitch).toString();
            }
            case "SspHardware":
                return new JSONObject().put("cores", Runtime.getRuntime().availableProcessors())
                        .put("maxMemory", Runtime.getRuntime().maxMemory()).put("gameInfo", new JSONObject(sspInfo)).toString();
            case "FrameInterpolation":
            case "SuperResolution":
                return ability(key, param);
            default:
                return null;
        }
    }

    private static String ability(String name, String param) throws JSONException {
        JSONObject request = new JSONObject(param);
        int result;
        switch (request.optString("method")) {
            case "isSupported":
                result = 1;
                break;
            case "getSwitchState":
                result = switches.getOrDefault(name, 0);
                break;
            case "setSwitchState":
                switches.put(name, request.optInt("state"));
                result = 0;
                break;
            default:
                result = -1;
        }
        return new JSONObject().put("result", result).toString();
    }

    private static void merge(Map<String, String> into, JSONObject data) throws JSONException {
        for (Iterator<String> keys = data.keys(); keys.hasNext(); ) {
            String key = keys.next();
            into.put(key, data.getString(key));
        }
    }

    private static void send(Socket client, String kind, String key, String value) {
        try {
            JSONObject json = new JSONObject().put(kind, key);
            if (value != null) {
                json.put("value", value);
            }
            synchronized (client) {
                OutputStream out = client.getOutputStream();
                out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            }
        } catch (IOException | JSONException e) {
            clients.remove(client);
        }
    }
}
