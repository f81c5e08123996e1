/*
 * Stand-in for the performance helpers' cloud config server (not part of the project): a plain
 * HTTP server on 127.0.0.1 that serves each game's stored config, GET /config?pkg=<package>, from
 * the file <package>.json in a folder (setting belmeno.config.dir, default
 * stubs/com/belmeno/cloud/configs), or 404 when none is stored. Port: setting belmeno.config.port
 * (default 18091; 0 takes a free one).
 */
package com.belmeno.cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CloudConfigServer {
    private static HttpServer server;

    /**
     * Starts the server once and returns its base URL, or why it could not start.
     */
    public static synchronized String start() {
        try {
            if (server == null) {
                int port = Integer.parseInt(System.getProperty("belmeno.config.port", "18091"));
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                s.createContext("/config", CloudConfigServer::serve);
                s.start();
                server = s;
            }
            return "http://127.0.0.1:" + server.getAddress().getPort();
        } catch (IOException e) {
            return "not started: " + e;
        }
    }

    private static void serve(HttpExchange exchange) throws IOException {
        String pkg = "";
        String query = exchange.getRequestURI().getRawQuery();
        for (String pair : query == null ? new String[0] : query.split("&")) {
            if (pair.startsWith("pkg=")) {
                pkg = URLDecoder.decode(pair.substring(4), "UTF-8");
            }
        }
        File file = new File(System.getProperty("belmeno.config.dir", "stubs/com/belmeno/cloud/configs"), pkg + ".json");
        boolean found = "GET".equals(exchange.getRequestMethod()) && pkg.matches("[A-Za-z0-9_.]+") && file.isFile();
        byte[] body = found ? Files.readAllBytes(file.toPath()) : ("no config for " + pkg).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(found ? 200 : 404, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
