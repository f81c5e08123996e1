/*
 * An empty interface kept only as a type; Entry holds nothing.
 */
package com.sybenex.android.volley;

/**
 * Response cache. This copy keeps no cache (every request is sent with setShouldCache(false)),
 * so an Entry only travels along with a Response.
 */
public interface Cache {
    class Entry {
    }
}
