/*
 * Reads rom and software strings from a JSON object.
 */
package com.belmeno.mgpa.gradish;

import org.json.JSONObject;

public class VersionConfig {
    private static final String versionTag = LogConfig.TAG + "_versionPropertyConfig";
    public String software;
    public String rom;

    public VersionConfig() {
    }

    /**
     * optString does not throw on missing keys, so only null input returns false.
     */
    public boolean parse(JSONObject data) {
        if (data != null) {
            this.rom = data.optString("rom");
            this.software = data.optString("software");
            return true;
        } else {
            return false;
        }
    }
}
