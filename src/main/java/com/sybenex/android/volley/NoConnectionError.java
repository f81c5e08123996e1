/*
 * RequestQueue throws it, wrapping the IOException, for any I/O failure other than a timeout
 * before a status is read; it is never retried.
 */
package com.sybenex.android.volley;

/**
 * No connection could be made (refused, unknown host, no network). A NetworkError, so handlers
 * test for it first.
 */
public class NoConnectionError extends NetworkError {
    public NoConnectionError(Throwable cause) {
        super(cause);
    }
}
