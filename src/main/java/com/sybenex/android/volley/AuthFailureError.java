/*
 * RequestQueue creates it with the 401 or 403 response, so the error listener can read that
 * response's status, body and headers.
 */
package com.sybenex.android.volley;

/**
 * The server answered 401 or 403. Also the error a request's getHeaders or getBody may throw.
 */
public class AuthFailureError extends VolleyError {
    public AuthFailureError(NetworkResponse response) {
        super(response);
    }
}
