/*
 * Turns one cloud config document into a new GlobalConfig.Config, reading every section first and
 * changing shared state only afterwards. Shared state is updated in this order: feature switches,
 * the BiLink object, the fold-screen section, the Config object, the raw document, and last the
 * DataRecorder function list. A JSONException anywhere in the reading phase returns
 * VMP_PARSE_ERROR and leaves the earlier config fully in force.
 */
package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.function.SharedConfig;
import com.belmeno.mgpa.toolkit.model.DataRecorder;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies a cloud config document:
 * {"features":{"globalSwitch":true,…}, "vendor":{"config1","config2","govThermalInterval"},
 * "bridgeList":[names], "netLatencyOptScene":"…", "filter":{"key":["value"|"*",…]},
 * "sceneTransform":{"scene":"vendor scene"}, "biLink":{"bilink_func_open","bilink_turbo_rx_enable",
 * "bilink_wifip2p_…"}, "probeRules":[…], "foldScreen":{…}}. Every section may be left out. Nothing
 * changes unless the whole document parses.
 */
public class ConfigParser {

    public ResultCode parse(String content) {
        try {
            JSONObject json = new JSONObject(content);
            // Starts from a fresh Config with defaults. A section missing from this document
            // therefore resets to its default instead of keeping the earlier config's value.
            GlobalConfig.Config config = new GlobalConfig.Config();
            JSONObject vendor = json.optJSONObject("vendor");
            if (vendor != null) {
                config.vendorConfig = new VendorConfig(vendor);
            }
            JSONArray bridges = json.optJSONArray("bridgeList");
            if (bridges != null) {
                ArrayList<String> names = new ArrayList<>();
                for (int i = 0; i < bridges.length(); i++) {
                    names.add(bridges.getString(i));
                }
                config.bridgeList = new GlobalConfig.BridgeList(names);
            }
            // A missing key gives null, not an empty string.
            config.netLatencyOptScene = json.optString("netLatencyOptScene", null);
            JSONObject filter = json.optJSONObject("filter");
            if (filter != null) {
                HashMap<String, HashSet<String>> forbidden = new HashMap<>();
                for (Iterator<String> keys = filter.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    // A value that is not an array throws and fails the whole document. Example:
                    // {"7":["*"]} forbids every value of key 7, while {"7":["1","2"]} forbids only
                    // "1" and "2".
                    JSONArray values = filter.getJSONArray(key);
                    HashSet<String> set = new HashSet<>();
                    for (int i = 0; i < values.length(); i++) {
                        set.add(values.getString(i));
                    }
                    forbidden.put(key, set);
                }
                config.filter = new GlobalConfig.Filter(forbidden);
            }
            JSONObject transform = json.optJSONObject("sceneTransform");
            if (transform != null) {
                HashMap<String, String> mapping = new HashMap<>();
                for (Iterator<String> keys = transform.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    mapping.put(key, transform.getString(key));
                }
                config.sceneTransformer = new GlobalConfig.SceneTransformer(mapping);
            }
            JSONObject biLink = json.optJSONObject("biLink");
            if (biLink != null) {
                // Keys missing from the section read as false.
                config.biLinkFuncOpen = biLink.optBoolean("bilink_func_open");
                config.turboRxEnable = biLink.optBoolean("bilink_turbo_rx_enable");
            }
            // A missing "probeRules" array gives a config with no rules, not null.
            config.probeConfig = ProbeConfig.parse(json.optJSONArray("probeRules"));

            // Everything that can throw JSONException comes before this line, so the steps below
            // only run for a fully parsed document.
            applyFeatures(json.optJSONObject("features"));
            BiLinkConfig.setConfigObj(biLink);
            // A document without "foldScreen" sets the section to null, clearing the earlier one.
            SharedConfig.INSTANCE.setFoldScreenConfig(json.optJSONObject("foldScreen"));
            GlobalConfig.getInstance().config = config;
            GlobalConfig.getInstance().configData = json;
            // Runs after the new config is in place, so the function list is built from it.
            DataRecorder.setcloudFuncOpenList();
            LogUtil.debug("cloud config applied, functions: %s", DataRecorder.getCloudFuncOpenListStr());
            return ResultCode.VMP_SUCCESS;
        } catch (JSONException e) {
            LogUtil.error("cloud config parse failed: " + e.getMessage());
            return ResultCode.VMP_PARSE_ERROR;
        }
    }

    /**
     * Sets each named DataRecorder.FeatureStatus switch; unnamed switches keep their value and
     * unknown names are skipped.
     */
    private static void applyFeatures(JSONObject features) {
        // With no "features" section, every switch keeps its current value.
        if (features == null) {
            return;
        }
        for (Iterator<String> keys = features.keys(); keys.hasNext(); ) {
            String name = keys.next();
            try {
                // getField finds only public fields. An unknown name throws NoSuchFieldException
                // and is logged and skipped.
                Field field = DataRecorder.FeatureStatus.class.getField(name);
                if (field.getType() == boolean.class) {
                    // Example: {"globalSwitch":true} sets FeatureStatus.globalSwitch. A value
                    // optBoolean cannot read as a boolean keeps the current value, and fields that
                    // are not boolean are left alone.
                    field.setBoolean(null, features.optBoolean(name, field.getBoolean(null)));
                }
            } catch (NoSuchFieldException | IllegalAccessException e) {
                LogUtil.debug("unknown feature in cloud config: %s", name);
            }
        }
    }
}
