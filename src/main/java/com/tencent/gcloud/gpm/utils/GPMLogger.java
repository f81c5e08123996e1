/*
 * Writes every message to the platform log under one fixed tag, at the caller's priority.
 */
package com.tencent.gcloud.gpm.utils;

import android.util.Log;

public final class GPMLogger {
    private static final String TAG = "GPM";

    /**
     * level is an android.util.Log priority (4 info, 5 warning).
     */
    public static void dispatch(int level, String msg) {
        Log.println(level, TAG, msg);
    }
}
