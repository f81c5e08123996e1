/*
 * Reads the cloud "vendor" section.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

/**
 * Cloud section "vendor": the two config strings handed to the vendor bridges, and the minimum
 * gap in ms between two thermal updates to the game.
 */
public class VendorConfig {
    private final String firstConfig;
    private final String secondConfig;
    public int govThermalInterval;

    public VendorConfig(JSONObject data) {
        // Missing config strings read as "", and a missing interval means 5000 ms. Example:
        // {"config1":"a"} gives "a", "" and 5000.
        firstConfig = data.optString("config1");
        secondConfig = data.optString("config2");
        govThermalInterval = data.optInt("govThermalInterval", 5000);
    }

    public String getFirstConfig() {
        return firstConfig;
    }

    public String getSecondConfig() {
        return secondConfig;
    }
}
