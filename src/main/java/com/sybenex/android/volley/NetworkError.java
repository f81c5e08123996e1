/*
 * RequestQueue uses the response form, with an empty body and the headers, when reading a body
 * fails; NoConnectionError uses the cause form.
 */
package com.sybenex.android.volley;

/**
 * The connection failed, or broke while the response body was read.
 */
public class NetworkError extends VolleyError {
    public NetworkError(Throwable cause) {
        super(cause);
    }

    public NetworkError(NetworkResponse response) {
        super(response);
    }
}
