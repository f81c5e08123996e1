/*
 * Holds the cloud "biLink" section, which ConfigParser replaces on every applied config. The field
 * is volatile, so readers on other threads see the latest object.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

/**
 * Cloud section "biLink"; an empty object until a config brings one, so readers get their
 * defaults.
 */
public class BiLinkConfig {
    private static volatile JSONObject configObj = new JSONObject();

    public static JSONObject getConfigObj() {
        return configObj;
    }

    static void setConfigObj(JSONObject obj) {
        // Mapping null to an empty object keeps getConfigObj from ever returning null, since the
        // initial value is also non-null.
        configObj = obj == null ? new JSONObject() : obj;
    }
}
