/*
 * Keeps one connection at a time to the vendor service, in the volatile socket field. connect
 * starts a reader thread for each connection. That thread feeds query replies into a queue and
 * hands pushes to the Receiver. All writes run on one scheduled thread, so messages never
 * interleave. A reader only clears the field and reports onBroken while its socket is still the
 * current one.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.toolkit.util.CloserUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Connection to the vendor's local game service socket, at the "host:port" of the setting
 * vendor_socket_address. One JSON object a line: to the service {"type":T,"msg":"…"}, from it
 * pushes {"key":"…","value":"…"} and query replies {"reply":"key","value":"…"}.
 */
public class SocketClient {
    public static final int TYPE_GAME_INFO = 1;
    public static final int TYPE_QUERY = 2;
    public static final int TYPE_CONFIG = 3;
    public static final int TYPE_SSP_INFO = 4;
    private static final int CONNECT_TIMEOUT_MS = 1000;

    /**
     * Receives what the service pushes, on the reading thread.
     */
    public interface Receiver {
        void onPush(String key, String value);

        void onBroken();
    }

    private static final SocketClient INSTANCE = new SocketClient();
    /**
     * A single thread serializes writes. Messages due at the same time leave in the order they
     * were submitted, but a later call with a shorter delay can overtake an earlier one.
     */
    private final ScheduledExecutorService writer = Executors.newSingleThreadScheduledExecutor(
            r -> new Thread(r, ModuleNames.socket2VendorName));
    private final LinkedBlockingQueue<String[]> replies = new LinkedBlockingQueue<>();
    /**
     * Read without a lock by callers, the reader and the writer, hence volatile.
     */
    private volatile Socket socket;

    public static SocketClient getInstance() {
        return INSTANCE;
    }

    public boolean isConnected() {
        return socket != null;
    }

    /**
     * Connects, closing an earlier connection, and starts reading. false when the setting is
     * missing or the service does not answer.
     */
    public synchronized boolean connect(final Receiver receiver) {
        String address = SharedPrefUtil.get("vendor_socket_address", "");
        // The last colon splits host from port. Example: "h:9" gives host "h" and port 9, and a
        // value without a colon is rejected.
        int colon = address.lastIndexOf(':');
        if (StringUtil.isEmpty(address) || colon < 0) {
            return false;
        }
        // Closing the earlier socket makes its reader's readLine fail, which ends that thread.
        CloserUtil.close(socket);
        final Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1))), CONNECT_TIMEOUT_MS);
        } catch (IOException | NumberFormatException e) {
            CloserUtil.close(s);
            LogUtil.debug("vendor socket %s not reachable: %s", address, e.getMessage());
            return false;
        }
        socket = s;
        // Drops replies from the earlier connection, so a query cannot take a stale answer.
        replies.clear();
        new Thread(() -> read(s, receiver), ModuleNames.socket2VendorName + "_Reader").start();
        return true;
    }

    private void read(Socket s, Receiver receiver) {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                try {
                    JSONObject json = new JSONObject(line);
                    if (json.has("reply")) {
                        // A reply without "value" is queued with a null value.
                        replies.offer(new String[]{json.getString("reply"), json.optString("value", null)});
                    } else {
                        // A push without "key" throws, is logged as a bad message, and reading
                        // goes on with the next line.
                        receiver.onPush(json.getString("key"), json.optString("value"));
                    }
                } catch (JSONException e) {
                    LogUtil.error("bad message from vendor: " + line);
                }
            }
        } catch (IOException e) {
            // the connection ended
        }
        // A reader whose socket a later connect has already replaced leaves the field and the
        // receiver alone.
        if (socket == s) {
            socket = null;
            receiver.onBroken();
        }
    }

    /**
     * Sends after delayMs, in order with the other messages; dropped when not connected.
     */
    public void sendMessage(final int type, final String msg, long delayMs) {
        writer.schedule(() -> {
            // The socket is read when the task runs, not when it is scheduled, so a message
            // delayed past a disconnect is dropped.
            Socket s = socket;
            if (s == null) {
                LogUtil.debug("vendor socket closed, message %d dropped", type);
                return;
            }
            try {
                JSONObject json = new JSONObject().put("type", type).put("msg", msg);
                OutputStream out = s.getOutputStream();
                // JSONObject escapes line breaks inside msg, so each message stays on exactly one
                // line.
                out.write((json + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException | JSONException e) {
                // A failed write is logged only. The message is not retried and the connection is
                // not cleared.
                LogUtil.error("send to vendor failed: " + e.getMessage());
            }
        }, delayMs, TimeUnit.MILLISECONDS);
    }

    /**
     * Asks the service for the value of a key; null when no reply comes within timeoutMs.
     */
    public String query(String key, String param, long timeoutMs) throws InterruptedException {
        try {
            // The request is nested as a JSON string in "msg". Example: key "k" and param "p" send
            // msg {"key":"k","param":"p"}.
            sendMessage(TYPE_QUERY, new JSONObject().put("key", key).put("param", param).toString(), 0);
        } catch (JSONException e) {
            return null;
        }
        long end = System.currentTimeMillis() + timeoutMs;
        // Waits only for the time left before the deadline. A reply for another key is taken off
        // the queue and dropped. Example: with a 300 ms timeout, a foreign reply at 100 ms leaves
        // about 200 ms more to wait. A timeout of 0 or less returns null at once, though the query
        // was still sent.
        for (long left = timeoutMs; left > 0; left = end - System.currentTimeMillis()) {
            String[] reply = replies.poll(left, TimeUnit.MILLISECONDS);
            if (reply != null && reply[0].equals(key)) {
                // A matching reply without a value also returns null, the same as a timeout.
                return reply[1];
            }
        }
        return null;
    }
}
