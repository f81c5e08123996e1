/*
 * RequestQueue reads the method, URL, headers, body and retry policy on a network thread and calls
 * parseNetworkResponse there; it then calls deliverResponse or deliverError on the main thread.
 * Subclasses supply parsing and delivery and may override headers and body.
 */
package com.sybenex.android.volley;

import java.util.Collections;
import java.util.Map;

/**
 * One HTTP request: method, URL, headers and body, how the answer is parsed (on a network
 * thread) and how it is delivered (on the main thread).
 */
public abstract class Request<T> {
    public interface Method {
        /**
         * Each value is an index into RequestQueue's METHOD_NAMES, so GET 0 through PATCH 7 must
         * keep that array's order.
         */
        int DEPRECATED_GET_OR_POST = -1;
        int GET = 0;
        int POST = 1;
        int PUT = 2;
        int DELETE = 3;
        int HEAD = 4;
        int OPTIONS = 5;
        int TRACE = 6;
        int PATCH = 7;
    }

    private final int mMethod;
    private final String mUrl;
    private final Response.ErrorListener mErrorListener;
    /**
     * The default is a 2500 ms first try and one retry at a doubled timeout: 2500 ms, then 5000
     * ms.
     */
    private RetryPolicy mRetryPolicy = new DefaultRetryPolicy(2500, 1, 1f);

    public Request(int method, String url, Response.ErrorListener listener) {
        mMethod = method;
        mUrl = url;
        mErrorListener = listener;
    }

    public int getMethod() {
        return mMethod;
    }

    public String getUrl() {
        return mUrl;
    }

    public Map<String, String> getHeaders() throws AuthFailureError {
        return Collections.emptyMap();
    }

    public String getBodyContentType() {
        // Sent as Content-Type only when getBody returns a body.
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    /**
     * Sent only with POST, PUT and PATCH; null sends no body.
     */
    public byte[] getBody() throws AuthFailureError {
        return null;
    }

    /**
     * This copy keeps no cache, so every request goes to the network whatever is set here.
     */
    public final Request<?> setShouldCache(boolean shouldCache) {
        return this;
    }

    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // The policy counts its retries, so sharing one instance between requests would carry one
        // request's count into the next.
        mRetryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicy getRetryPolicy() {
        return mRetryPolicy;
    }

    /**
     * Runs on a network thread; an exception thrown here is wrapped in a VolleyError and goes to
     * deliverError.
     */
    protected abstract Response<T> parseNetworkResponse(NetworkResponse response);

    protected abstract void deliverResponse(T response);

    public void deliverError(VolleyError error) {
        // Without an error listener the error is dropped.
        if (mErrorListener != null) {
            mErrorListener.onErrorResponse(error);
        }
    }
}
