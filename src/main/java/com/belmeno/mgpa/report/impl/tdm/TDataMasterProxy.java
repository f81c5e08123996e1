/*
 * Singleton that writes every reported event as one info log line under tag "TDM". The line holds
 * the source ID, the event name, its details and the whole device-info map, plus " now" when the
 * event is marked immediate. Device info is gathered in a ConcurrentHashMap, so any thread may add
 * entries while another logs.
 */
package com.belmeno.mgpa.report.impl.tdm;

import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stands between the helpers and the data-reporting SDK of the game. That SDK is not part of the
 * helpers, so each event is written to the log (tag "TDM"), one line with the device info.
 */
public class TDataMasterProxy {
    private static final TDataMasterProxy INSTANCE = new TDataMasterProxy();
    private final ConcurrentHashMap<String, String> deviceInfo = new ConcurrentHashMap<>();

    public static TDataMasterProxy getInstance() {
        return INSTANCE;
    }

    public void setDeviceInfo(String key, String value) {
        // ConcurrentHashMap rejects null keys and values, so a null here throws
        // NullPointerException. A repeated key replaces the earlier value.
        deviceInfo.put(key, value);
    }

    public void realTimeReportEvent(int srcId, String name, HashMap<String, String> details, boolean immediately) {
        Log.i("TDM", "event " + srcId + " " + name + " " + details + " device " + deviceInfo + (immediately ? " now" : ""));
    }

    public void reportEvent(int srcId, String name, HashMap<String, String> details) {
        // The same as a real-time event that is not marked immediate.
        realTimeReportEvent(srcId, name, details, false);
    }
}
