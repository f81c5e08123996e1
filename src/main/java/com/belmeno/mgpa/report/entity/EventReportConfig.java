/*
 * Holds the event-reporting control settings. parse fills a set of allowed report keys and a
 * key-to-engine map from a JSON object, and the getters hand out those same collections rather
 * than copies. The sampling flag is separate state, changed only through its setter; parse leaves
 * it untouched.
 */
package com.belmeno.mgpa.report.entity;

import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 事件上报管控配置
 */
public class EventReportConfig {

    public static final String KEY = "eventReportConfig";
    /**
     * Live set returned by getAllowedReportKeys; parse adds to it without clearing, so calling
     * parse twice merges both configurations.
     */
    private final HashSet<String> mAllowedReportKeys = new HashSet<>();
    private final HashMap<String, String> mKey2Engine = new HashMap<>();

    private boolean samplingEventReport = false;

    public void parse(JSONObject json) {
        try {
            JSONArray jsonKeysArr = json.optJSONArray("allowed_report_keys");
            JSONArray jsonEnginesArr = json.optJSONArray("key_map_engine");
            // 若未配置引擎映射关系就默认使用 "1"
            if (jsonKeysArr != null && jsonKeysArr.length() > 0) {
                for (int i = 0; i < jsonKeysArr.length(); i++) {
                    String key = jsonKeysArr.getString(i);
                    // Empty keys stay out of the allowed set but still get an engine entry below.
                    if (!StringUtil.isEmpty(key)) {
                        mAllowedReportKeys.add(key);
                    }

                    // Engines are matched to keys by index: keys [a, b] with engines [2] map a to
                    // 2, and b falls back to the default 1.
                    if (jsonEnginesArr != null && i < jsonEnginesArr.length()) {
                        mKey2Engine.put(key, jsonEnginesArr.getString(i));
                    } else {
                        mKey2Engine.put(key, "1");
                    }
                }
            }
        } catch (Exception e) {
            // A failure ends the loop early but keeps every entry already added.
            e.printStackTrace();
        }
    }

    public static EventReportConfig getDefault() {
        return new EventReportConfig();
    }

    public HashSet<String> getAllowedReportKeys() {
        return mAllowedReportKeys;
    }

    public HashMap<String, String> getKey2Engine() {
        return mKey2Engine;
    }

    public boolean isSamplingEventReport() {
        return samplingEventReport;
    }

    public void setSamplingEventReport(boolean samplingEventReport) {
        this.samplingEventReport = samplingEventReport;
    }
}
