/*
 * Debug logging with an attached throwable, under the fixed GEM tag.
 */
package com.jalnovel.gcloud.gem.utils;

import android.util.Log;

public final class Logger {
    private static final String TAG = "GEM";

    public static void d(String msg, Throwable tr) {
        Log.d(TAG, msg, tr);
    }
}
