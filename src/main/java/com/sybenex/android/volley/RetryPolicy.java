/*
 * Lets a request read the current attempt's timeout and retry count and, after a failure, move on
 * to the next attempt.
 */
package com.sybenex.android.volley;

/**
 * Timeout of the next attempt, and whether a failed attempt is tried again.
 */
public interface RetryPolicy {
    int getCurrentTimeout();

    int getCurrentRetryCount();

    /**
     * Prepares the next attempt, or throws the error when no attempt is left.
     */
    void retry(VolleyError error) throws VolleyError;
}
