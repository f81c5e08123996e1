/*
 * Writes SDK logs to Logcat under the tag MGPA, or under a caller's tag for d, i and e. The
 * debug-gated methods read AppDataUtil on every call, so switching debug mode takes effect at
 * once.
 */
package com.belmeno.mgpa.toolkit.util;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK log helper. print, warn and error always log; debug and printMapData only while the debug
 * mode of AppDataUtil is on.
 */
public class LogUtil {
    private static final String TAG = "MGPA";

    public static boolean isDebugLogOpen() {
        return AppDataUtil.isDebugMode();
    }

    public static void print(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        if (isDebugLogOpen()) {
            Log.d(TAG, msg);
        }
    }

    /**
     * String.format style; the message is only formatted when it is logged.
     */
    public static void debug(String fmt, Object... args) {
        if (isDebugLogOpen()) {
            Log.d(TAG, String.format(fmt, args));
        }
    }

    public static void warn(String msg) {
        Log.w(TAG, msg);
    }

    public static void error(String msg) {
        Log.e(TAG, msg);
    }

    /**
     * Same gate as debug, but with the caller's tag; i and e below always log.
     */
    public static void d(String tag, String msg) {
        if (isDebugLogOpen()) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    /**
     * One line: the title, then each entry as key=value.
     */
    public static void printMapData(String title, HashMap<String, String> data) {
        // Returns before building the string, so no work is done while debug is off; a null map
        // logs the title alone.
        if (!isDebugLogOpen()) {
            return;
        }
        StringBuilder sb = new StringBuilder(title);
        if (data != null) {
            for (Map.Entry<String, String> entry : data.entrySet()) {
                sb.append(' ').append(entry.getKey()).append('=').append(entry.getValue());
            }
        }
        Log.d(TAG, sb.toString());
    }
}
