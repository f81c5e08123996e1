/*
 * RequestQueue reads the current timeout before each attempt and calls retry after a timeout or a
 * 401/403. The count and timeout live in the object, so each request needs its own instance.
 */
package com.sybenex.android.volley;

/**
 * Tries a request at most 1 + maxNumRetries times. Each retry grows the timeout by
 * timeout * backoffMultiplier, so a multiplier of 0 keeps it fixed.
 */
public class DefaultRetryPolicy implements RetryPolicy {
    private int mCurrentTimeoutMs;
    private int mCurrentRetryCount;
    private final int mMaxNumRetries;
    private final float mBackoffMultiplier;

    public DefaultRetryPolicy(int initialTimeoutMs, int maxNumRetries, float backoffMultiplier) {
        mCurrentTimeoutMs = initialTimeoutMs;
        mMaxNumRetries = maxNumRetries;
        mBackoffMultiplier = backoffMultiplier;
    }

    @Override
    public int getCurrentTimeout() {
        return mCurrentTimeoutMs;
    }

    @Override
    public int getCurrentRetryCount() {
        return mCurrentRetryCount;
    }

    @Override
    public void retry(VolleyError error) throws VolleyError {
        // Count and timeout grow before the limit check. E.g. with (2500, 1, 1f): the first try
        // uses 2500 ms; after it fails the count is 1 and the timeout 5000 ms; a second failure
        // makes the count 2 > 1, which throws.
        mCurrentRetryCount++;
        mCurrentTimeoutMs += (int) (mCurrentTimeoutMs * mBackoffMultiplier);
        if (mCurrentRetryCount > mMaxNumRetries) {
            throw error;
        }
    }
}
