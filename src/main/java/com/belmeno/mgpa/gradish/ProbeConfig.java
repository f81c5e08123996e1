/*
 * Reads the "probeRules" array into ProbeRule entries, keeping the array's order. A null array
 * gives no rules. A missing field reads as an empty string, while an element that is not an object
 * throws and so fails the whole cloud config parse.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cloud section "probeRules": per app-store channel, the content provider URIs that tell whether
 * the channel pre-downloads the game's files, where a file is and how to delete it.
 */
public class ProbeConfig {
    public final ArrayList<ProbeRule> rules = new ArrayList<>();

    public static ProbeConfig parse(JSONArray data) throws JSONException {
        ProbeConfig config = new ProbeConfig();
        // The null check sits in the loop condition, so a missing array skips the loop without an
        // extra branch.
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.getJSONObject(i);
            ProbeRule rule = new ProbeRule();
            rule.channel = item.optString("channel");
            rule.clientUri = item.optString("clientUri");
            rule.preDownloadUri = item.optString("preDownloadUri");
            rule.fileUri = item.optString("fileUri");
            rule.deleteUri = item.optString("deleteUri");
            config.rules.add(rule);
        }
        return config;
    }

    public static class ProbeRule {
        public String channel;
        public String clientUri;
        public String preDownloadUri;
        public String fileUri;
        public String deleteUri;
    }

    /**
     * Kind of a probed scene.
     */
    public static class ProbeFileInfo {
    }
}
