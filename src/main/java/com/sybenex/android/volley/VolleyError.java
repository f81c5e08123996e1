/*
 * Carries a request's failure to the error listener with either the server's response or an
 * underlying exception as cause; no constructor sets both.
 */
package com.sybenex.android.volley;

/**
 * Base of every error delivered to a Response.ErrorListener. networkResponse is set when the
 * server answered, and null otherwise.
 */
public class VolleyError extends Exception {
    public final NetworkResponse networkResponse;

    public VolleyError() {
        networkResponse = null;
    }

    public VolleyError(NetworkResponse response) {
        networkResponse = response;
    }

    public VolleyError(Throwable cause) {
        super(cause);
        networkResponse = null;
    }
}
