package com.jalnovel.gcloud.gem.jni;

import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the GEM native library's report part (the vendor's native library is not part of
 * this project). It keeps each created report event under a handle (never 0), collects its
 * fields in the order added, and prints a reported event to android.util.Log under the tag "GEM".
 * An unknown or destroyed handle throws, as a native call on a freed event would fail.
 */
final class Jni {
    private static final String TAG = "GEM";
    private static final Map<Long, ReportEvent> events = new HashMap<>();
    private static long lastHandle;

    private static final class ReportEvent {
        final int id;
        final String name;
        final Map<String, String> fields = new LinkedHashMap<>();

        ReportEvent(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static synchronized ReportEvent event(long handle) {
        ReportEvent event = events.get(handle);
        if (event == null) throw new IllegalStateException("no report event " + handle);
        return event;
    }

    static void GSDKLogCallback(String log) {
        Log.i(TAG, log);
    }

    static synchronized void addIL(long handle, int key, long value) {
        event(handle).fields.put(String.valueOf(key), String.valueOf(value));
    }

    static synchronized void addIS(long handle, int key, String value) {
        event(handle).fields.put(String.valueOf(key), value);
    }

    static synchronized void addSS(long handle, String key, String value) {
        event(handle).fields.put(key, value);
    }

    static synchronized long createReportEvent(int id, String name) {
        events.put(++lastHandle, new ReportEvent(id, name));
        return lastHandle;
    }

    static synchronized void destroyReportEvent(long handle) {
        if (events.remove(handle) == null) throw new IllegalStateException("no report event " + handle);
    }

    static synchronized void report(long handle) {
        ReportEvent event = event(handle);
        Log.i(TAG, "report " + event.id + " " + event.name + " " + event.fields);
    }
}
