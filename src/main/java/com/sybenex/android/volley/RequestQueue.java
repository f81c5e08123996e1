/*
 * add hands each request to a network thread. There, performWithRetries loops over perform until
 * it gets a 2xx answer or the retry policy gives up, and the resulting Response is posted to the
 * main Looper. perform makes one HttpURLConnection exchange and turns it into a NetworkResponse.
 * It reads the error stream for 4xx and 5xx statuses. The queue keeps no state between requests
 * beyond the thread pool and the main-thread Handler.
 */
package com.sybenex.android.volley;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.TreeMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests over HttpURLConnection on a pool of network threads and delivers each answer
 * or error on the main Looper.
 *
 * 2xx is a success; 401 and 403 give AuthFailureError and any other status ServerError, both
 * carrying the response. A timeout gives TimeoutError, a failed connection NoConnectionError and
 * a body that breaks off NetworkError. Timeouts and 401/403 are tried again while the request's
 * retry policy allows it.
 */
public class RequestQueue {
    /**
     * Up to four requests run at once; newFixedThreadPool queues the rest without bound.
     */
    private static final int NETWORK_THREAD_POOL_SIZE = 4;
    private static final String[] METHOD_NAMES = {"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE", "PATCH"};

    private final ExecutorService mNetworkThreads = Executors.newFixedThreadPool(NETWORK_THREAD_POOL_SIZE, runnable -> {
        Thread thread = new Thread(runnable, "volley-network");
        thread.setDaemon(true);
        return thread;
    });
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public <T> Request<T> add(final Request<T> request) {
        mNetworkThreads.execute(() -> {
            Response<T> response;
            try {
                // Both the exchange and parseNetworkResponse run here, off the main thread.
                response = request.parseNetworkResponse(performWithRetries(request, new URL(request.getUrl())));
            } catch (VolleyError e) {
                response = Response.error(e);
            } catch (Exception e) {
                // A bad URL or a failure in the request's own code.
                response = Response.error(new VolleyError(e));
            }
            final Response<T> delivered = response;
            // Delivery is posted, so listeners always run on the main thread whichever thread
            // called add.
            mMainHandler.post(() -> {
                if (delivered.isSuccess()) {
                    request.deliverResponse(delivered.result);
                } else {
                    request.deliverError(delivered.error);
                }
            });
        });
        return request;
    }

    private static NetworkResponse performWithRetries(Request<?> request, URL url) throws VolleyError {
        RetryPolicy retryPolicy = request.getRetryPolicy();
        while (true) {
            NetworkResponse response;
            try {
                response = perform(request, url, retryPolicy.getCurrentTimeout());
            } catch (SocketTimeoutException e) {
                // A connect or read timeout counts as a retry, with a longer timeout from the
                // policy; once the policy is spent, retry throws the TimeoutError and ends the
                // loop.
                retryPolicy.retry(new TimeoutError());
                continue;
            } catch (IOException e) {
                throw new NoConnectionError(e);
            }
            int status = response.statusCode;
            if (status >= 200 && status <= 299) {
                return response;
            }
            if (status != HttpURLConnection.HTTP_UNAUTHORIZED && status != HttpURLConnection.HTTP_FORBIDDEN) {
                // Any other non-2xx status, e.g. 404 or 500, fails at once without a retry.
                throw new ServerError(response);
            }
            // 401 and 403 are retried the same way; when the policy is spent, retry throws the
            // AuthFailureError.
            retryPolicy.retry(new AuthFailureError(response));
        }
    }

    private static NetworkResponse perform(Request<?> request, URL url, int timeoutMs) throws IOException, VolleyError {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        try {
            connection.setConnectTimeout(timeoutMs);
            connection.setReadTimeout(timeoutMs);
            connection.setUseCaches(false);
            connection.setDoInput(true);
            // getHeaders runs here on the network thread, before the method and body are set.
            for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                connection.setRequestProperty(header.getKey(), header.getValue());
            }
            int method = request.getMethod();
            connection.setRequestMethod(METHOD_NAMES[method]);
            // Only POST, PUT and PATCH may carry a body; for other methods getBody is never
            // called.
            byte[] body = (method == Request.Method.POST || method == Request.Method.PUT || method == Request.Method.PATCH)
                    ? request.getBody() : null;
            if (body != null) {
                connection.setDoOutput(true);
                // Content-Type is set only when there is a body, and it replaces any Content-Type
                // from getHeaders.
                connection.setRequestProperty("Content-Type", request.getBodyContentType());
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body);
                }
            }

            int status = connection.getResponseCode();
            // Turning the -1 into an IOException makes it a NoConnectionError in
            // performWithRetries.
            if (status == -1) {
                throw new IOException("Could not retrieve response code from HttpUrlConnection.");
            }
            // Multi-valued headers are joined with ", "; the null key, which holds the status
            // line, is skipped.
            Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
                if (field.getKey() != null) {
                    headers.put(field.getKey(), String.join(", ", field.getValue()));
                }
            }
            // For 400 and up the body is in the error stream; a null stream gives an empty array.
            try (InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream()) {
                return new NetworkResponse(status, in == null ? new byte[0] : readAll(in), headers);
            } catch (SocketTimeoutException e) {
                // Rethrown ahead of the IOException catch, since SocketTimeoutException is an
                // IOException; this way a timeout while reading the body is retried instead of
                // being reported as NetworkError.
                throw e;
            } catch (IOException e) {
                // Other read failures keep the status and headers but lose the body.
                throw new NetworkError(new NetworkResponse(status, new byte[0], headers));
            }
        } finally {
            // Releases the connection on every path, including the throws above.
            connection.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int count; (count = in.read(buffer)) != -1; ) {
            out.write(buffer, 0, count);
        }
        return out.toByteArray();
    }
}
