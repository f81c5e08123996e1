package com.sybenex.android.volley;

/**
 * The connection or the response took longer than the retry policy's current timeout.
 */
public class TimeoutError extends VolleyError {
}
