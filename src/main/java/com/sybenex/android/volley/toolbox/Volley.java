/*
 * Each call builds a new RequestQueue rather than handing back a shared one.
 */
package com.sybenex.android.volley.toolbox;

import android.content.Context;

import com.sybenex.android.volley.RequestQueue;

public class Volley {
    /**
     * A new queue with its own network threads. The context is not needed, as no disk cache is
     * kept.
     */
    public static RequestQueue newRequestQueue(Context context) {
        return new RequestQueue();
    }
}
