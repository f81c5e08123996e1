/*
 * Its only constructor passes the response to VolleyError, which stores it as networkResponse.
 */
package com.sybenex.android.volley;

/**
 * The server answered with an error status other than 401 and 403; the response carries the
 * status, headers and error body.
 */
public class ServerError extends VolleyError {
    public ServerError(NetworkResponse response) {
        super(response);
    }
}
