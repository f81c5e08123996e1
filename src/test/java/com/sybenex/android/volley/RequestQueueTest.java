/*
 * Exercises the request queue's HTTP path end to end against a loopback server started fresh for
 * each test. The echo handler answers with whatever status the path names, plus the method and
 * body it received, and the slow handler never answers within the client timeout. Each test pushes
 * requests through send, which adds them to the queue and pumps the paused main looper until a
 * response or an error arrives. The assertions pin body encoding, which methods carry a body, how
 * 401 and 500 map to error types with the response attached, and how timeouts and refused
 * connections show up.
 */
package com.sybenex.android.volley;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sybenex.android.volley.toolbox.StringRequest;
import com.sybenex.android.volley.toolbox.Volley;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.LooperMode;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** The HTTP copy against a loopback server: bodies, status mapping, timeouts with retries. */
@RunWith(RobolectricTestRunner.class)
@LooperMode(LooperMode.Mode.PAUSED)
public class RequestQueueTest {
    private HttpServer server;
    private String base;
    private final AtomicInteger slowHits = new AtomicInteger();
    /**
     * Built per test instance from the Robolectric application, so each test gets its own queue.
     */
    private final RequestQueue queue = Volley.newRequestQueue(RuntimeEnvironment.getApplication());

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back into base after start.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        // /echo/<status> answers with that status and "<method> <body>" (no charset named).
        server.createContext("/echo/", exchange -> {
            byte[] in = exchange.getRequestBody().readAllBytes();
            byte[] out = (exchange.getRequestMethod() + " " + new String(in, UTF_8)).getBytes(UTF_8);
            exchange.getResponseHeaders().add("X-Envoy-Overloaded", "true");
            // substring(6) drops the six characters of "/echo/", so "/echo/401" answers with
            // status 401. The content length is the exact byte count of the UTF-8 reply.
            exchange.sendResponseHeaders(Integer.parseInt(exchange.getRequestURI().getPath().substring(6)), out.length);
            try (OutputStream body = exchange.getResponseBody()) {
                body.write(out);
            }
        });
        server.createContext("/slow", exchange -> {
            slowHits.incrementAndGet();
            try {
                // Sleeps far past the 300 ms timeout used below and then closes without sending
                // headers, so every attempt ends in a timeout and is counted in slowHits.
                Thread.sleep(1500);
            } catch (InterruptedException ignored) {
            }
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Sends one request and runs the main looper until its answer (a String or a VolleyError) is delivered. */
    private Object send(int method, String url, String body, RetryPolicy retryPolicy) throws Exception {
        AtomicReference<Object> answer = new AtomicReference<>();
        // Both the success and error listeners store into one reference, so the caller tells a
        // String from a VolleyError by its class. getBody always returns the given body, which
        // leaves it to the request code whether the body is sent.
        StringRequest request = new StringRequest(method, url, answer::set, answer::set) {
            @Override
            public byte[] getBody() {
                return body.getBytes(UTF_8);
            }
        };
        request.setRetryPolicy(retryPolicy);
        queue.add(request);
        // With the looper paused, delivered answers only run when the main looper is idled, so the
        // loop polls every 5 ms. After 10 s it gives up and send returns null.
        for (long end = System.currentTimeMillis() + 10000; answer.get() == null && System.currentTimeMillis() < end; ) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return answer.get();
    }

    @Test
    public void successDeliversUtf8BodyAndSendsBodyOnlyWithPostAndPut() throws Exception {
        RetryPolicy policy = new DefaultRetryPolicy(5000, 0, 0f);
        // The Korean text checks that the body is sent and decoded as UTF-8 even though the reply
        // names no charset.
        assertEquals("POST {\"name\":\"한글\"}", send(Request.Method.POST, base + "/echo/200", "{\"name\":\"한글\"}", policy));
        // The GET carries the overridden body "dropped", but the server receives none, so only the
        // method and the space come back.
        assertEquals("GET ", send(Request.Method.GET, base + "/echo/200", "dropped", policy));
    }

    @Test
    public void errorStatusesMapToAuthFailureAndServerErrorWithTheResponse() throws Exception {
        RetryPolicy policy = new DefaultRetryPolicy(5000, 0, 0f);
        VolleyError serverError = (VolleyError) send(Request.Method.POST, base + "/echo/500", "{\"error\":3325}", policy);
        assertEquals(ServerError.class, serverError.getClass());
        assertEquals(500, serverError.networkResponse.statusCode);
        assertEquals("POST {\"error\":3325}", new String(serverError.networkResponse.data, UTF_8));
        // The header was sent in mixed case and is found under its lower-case name.
        assertEquals("true", serverError.networkResponse.headers.get("x-envoy-overloaded"));

        VolleyError authError = (VolleyError) send(Request.Method.GET, base + "/echo/401", "", policy);
        assertEquals(AuthFailureError.class, authError.getClass());
        assertEquals(401, authError.networkResponse.statusCode);
    }

    @Test
    public void timeoutIsRetriedByThePolicyAndRefusedConnectionIsNoConnectionError() throws Exception {
        // One retry with a backoff multiplier of 0 keeps both attempts at 300 ms, which gives two
        // server hits. The policy's count reaches 2 once the second timeout uses up the one
        // allowed retry.
        DefaultRetryPolicy policy = new DefaultRetryPolicy(300, 1, 0f);
        assertEquals(TimeoutError.class, send(Request.Method.GET, base + "/slow", "", policy).getClass());
        assertEquals(2, slowHits.get());
        assertEquals(2, policy.getCurrentRetryCount());

        int closedPort;
        // Binding port 0 and closing the socket at once leaves a port on which nothing listens, so
        // the connection is refused instead of timing out.
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Object refused = send(Request.Method.GET, "http://127.0.0.1:" + closedPort + "/", "", new DefaultRetryPolicy(2000, 0, 0f));
        assertTrue(String.valueOf(refused), refused instanceof NoConnectionError);
    }
}
