/*
 * Singleton holding the parsed config in force and the raw document it came from. Readers fetch
 * config and use its sections. ConfigParser replaces the whole Config object rather than editing
 * it, so a reader that keeps one reference sees a single config throughout.
 */
package com.belmeno.mgpa.gradish;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONObject;

/**
 * The cloud config in force. configData is the last parsed config document, null until a config
 * has been parsed; config then holds its sections, and defaults before that.
 */
public class GlobalConfig {
    private static final GlobalConfig INSTANCE = new GlobalConfig();

    /**
     * Volatile, so a swap on the parser's thread is seen by readers on other threads.
     */
    public volatile JSONObject configData;
    public volatile Config config = new Config();

    public static GlobalConfig getInstance() {
        return INSTANCE;
    }

    public static class Config {
        /**
         * null when the config has no vendor section.
         */
        public VendorConfig vendorConfig;
        /**
         * Non-null by default, but its name list is null until a config names bridges.
         */
        public BridgeList bridgeList = new BridgeList(null);
        public String netLatencyOptScene;
        /**
         * null when nothing is filtered.
         */
        public Filter filter;
        /**
         * null when no scene mapping is configured.
         */
        public SceneTransformer sceneTransformer;
        public boolean biLinkFuncOpen;
        public boolean turboRxEnable;
        /**
         * An empty rule list by default, so BgPreDownloadHelper can loop over it before any config
         * arrives.
         */
        public ProbeConfig probeConfig = new ProbeConfig();
    }

    /**
     * The vendor bridge names to try, in order; null when the config names none.
     */
    public static class BridgeList {
        private final ArrayList<String> bridgeNames;

        public BridgeList(ArrayList<String> bridgeNames) {
            this.bridgeNames = bridgeNames;
        }

        /**
         * Callers must allow for null.
         */
        public ArrayList<String> getBridgeNames() {
            return bridgeNames;
        }
    }

    /**
     * Game data the vendor must not get: per key, the forbidden values, where "*" forbids every
     * value.
     */
    public static class Filter {
        private final HashMap<String, HashSet<String>> forbidden;

        public Filter(HashMap<String, HashSet<String>> forbidden) {
            this.forbidden = forbidden;
        }

        public boolean isForbidden(String key, String value) {
            HashSet<String> values = forbidden.get(key);
            // Example: for {"7":{"1"}}, ("7","1") is forbidden and ("7","2") is not. A key with no
            // entry is never forbidden.
            return values != null && (values.contains("*") || values.contains(value));
        }
    }

    /**
     * Maps a game scene ID to the one the vendor knows; null for an unmapped scene.
     */
    public static class SceneTransformer {
        private final HashMap<String, String> mapping;

        public SceneTransformer(HashMap<String, String> mapping) {
            this.mapping = mapping;
        }

        public String transform(String scene) {
            // Returns null for an unmapped scene, not the scene unchanged.
            return mapping.get(scene);
        }
    }
}
