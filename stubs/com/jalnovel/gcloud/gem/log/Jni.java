package com.jalnovel.gcloud.gem.log;

import android.util.Log;

/**
 * Stand-in for the GEM native library's log part (the vendor's native library is not part of this
 * project). Writes at or above the set level go to android.util.Log under the tag "GCloud", at the
 * matching Android priority (the event level, between warning and error, as a warning);
 * LOG_LEVEL_NONE and unknown levels write nothing.
 */
final class Jni {
    private static final String TAG = "GCloud";
    private static final int[] PRIORITIES = {Log.DEBUG, Log.INFO, Log.WARN, Log.WARN, Log.ERROR};
    private static volatile int level = GCloudLog.LOG_LEVEL_DEBUG;

    static void logWrite2(int logLevel, String msg) {
        if (logLevel >= level && logLevel >= 0 && logLevel < PRIORITIES.length) {
            Log.println(PRIORITIES[logLevel], TAG, msg);
        }
    }

    static void setLogLevel(int logLevel) {
        level = logLevel;
    }
}
