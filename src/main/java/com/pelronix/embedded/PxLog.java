/*
 * Error logging for the embedded view code under one fixed tag.
 */
package com.pelronix.embedded;

import android.util.Log;

public class PxLog {
    private static final String TAG = "PxEmbed";

    public static void Error(String msg) {
        Log.e(TAG, msg);
    }
}
